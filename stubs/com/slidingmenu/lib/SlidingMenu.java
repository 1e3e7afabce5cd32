// Stand-in for the SlidingMenu library's SlidingMenu: a left menu (the behind view) under the content (the
// above view). Showing the menu moves the content right, leaving the behind offset of it in view; a tap on
// that part or a swipe left closes the menu, a swipe right on the content opens it (full-screen touch mode).
// The menu opens and closes at once, without a slide, so scroll scale and fade degree are only kept.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private boolean showing;
	private boolean slidingEnabled = true;
	/**
	 * Starts at 0, which the library calls TOUCHMODE_MARGIN and uses to open the menu on a swipe
	 * from the left edge; in this stub any mode but fullscreen keeps a swipe from opening it.
	 */
	private int touchModeAbove;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float behindScrollScale = 0.33f;
	private float fadeDegree = 0.33f;
	private float downX;
	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(int res) {
		setContent(LayoutInflater.from(getContext()).inflate(res, above, false));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, behind, false));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/**
	 * The library's SlidingMenu also takes RIGHT and LEFT_RIGHT menus, while this stub accepts
	 * only LEFT and throws IllegalArgumentException for any other mode.
	 */
	public void setMode(int mode) {
		if (mode != LEFT)
			throw new IllegalArgumentException("only a LEFT menu is supported");
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
		if (showing)
			above.setTranslationX(openX());
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		showing = true;
		behind.setVisibility(VISIBLE);
		above.setTranslationX(openX());
		invalidate();
	}

	public void showContent() {
		showing = false;
		behind.setVisibility(INVISIBLE);
		above.setTranslationX(0);
		invalidate();
	}

	public void toggle() {
		if (showing)
			showContent();
		else
			showMenu();
	}

	private int openX() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (showing)
			above.setTranslationX(openX());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return showing && ev.getX() >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY))
				return false;
			return showing ? dx < 0 : dx > 0 && touchModeAbove == TOUCHMODE_FULLSCREEN;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (showing)
				showContent();
			else if (ev.getX() - downX > touchSlop && touchModeAbove == TOUCHMODE_FULLSCREEN)
				showMenu();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showing && shadow != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
