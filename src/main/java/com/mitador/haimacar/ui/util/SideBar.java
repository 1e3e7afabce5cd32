/*
 * Draws 27 index characters, A to Z and then #, stacked evenly down the view, and highlights the
 * one under the finger. dispatchTouchEvent maps the touch Y to an index. When that index changes,
 * it notifies the listener and updates the optional TextView. On lift or cancel it clears the
 * highlight, the background and the TextView. Every event is consumed and triggers a redraw.
 */
package com.mitador.haimacar.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：按下或滑动到某个字母时通知监听器，并在 TextView 中显示该字母
 */
public class SideBar extends View {
	private static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * A value of -1 means nothing is touched, so no letter is highlighted and the next letter
	 * touched always counts as a change.
	 */
	private int choose = -1;// 当前触摸的字母
	private Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal slice; for example, a 540px view gives 20px per letter.
		float singleHeight = (float) getHeight() / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1E6FD9") : Color.parseColor("#666666"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			// Adding a third of the text size to the slice middle roughly centres the glyph.
			// Letter 0 in a 20px slice with 36px text gets baseline 10 + 12 = 22.
			float y = singleHeight * i + singleHeight / 2 + paint.getTextSize() / 3;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch at y=250 on a 540px view gives (int)(250/540*27) = 12, which is M. Touches above
		// or below the view give indexes that the range check rejects.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(Color.parseColor("#22000000"));
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[c]);
				}
				if (textView != null) {
					textView.setText(letters[c]);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		return true;
	}
}
