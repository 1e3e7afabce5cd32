/*
 * Draws a horizontal scale whose labels are multiples of 5000 km and lets the user drag or fling
 * it to choose one. Finger and fling movement build up in mMove. changeMoveAndValue turns each
 * full step of mLineDivider times density pixels into a change of mValue, clamped to 1..mMaxValue,
 * and countMoveEnd snaps to the nearest step when a gesture or fling stops. mBitMove feeds
 * drawWheel, which scrolls a tiled background along with the drag. In MOD_TYPE_HALF the listener
 * receives mValue times 5000 on snaps and clamps.
 */
package com.mitador.haimacar.ui.details.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.mitador.haimacar.R;

/**
 * 左右滑动的标尺
 */
public class CarLengthWheel extends View {

    /**
     * 数字类型
     */
    public final static int MOD_TYPE_ONE = 10;
    /**
     * 数字类型（刻度值翻倍）
     */
    public final static int MOD_TYPE_HALF = 2;

    /**
     * 当前刻度值
     */
    private int mValue = 1;

    /**
     * 最大刻度值
     */
    private int mMaxValue = 36;

    /**
     * 当前刻度值的改变监听器
     */
    private OnValueChangeListener mListener;

    /**
     * 刻度值类型
     */
    private int mModType = MOD_TYPE_HALF;

    /**
     * 每个刻度线的间距
     */
    private int mLineDivider = ITEM_HALF_DIVIDER;

    // generic parameters
    /**
     * 刻度线间距
     */
    private static final int ITEM_HALF_DIVIDER = 90;
    /**
     * Step widths are in density-independent units: 90 per step in MOD_TYPE_HALF and 10 in
     * MOD_TYPE_ONE, multiplied by mDensity to get pixels.
     */
    private static final int ITEM_ONE_DIVIDER = 10;
    private static final int ITEM_MAX_HEIGHT = 50;
    private static final int ITEM_MIN_HEIGHT = 20;
    /**
     * Label text size, multiplied by mDensity in drawScaleLine.
     */
    private static final int TEXT_SIZE = 14;


    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    /**
     * Cached in onLayout; drawScaleLine uses mWidth to find the centre and to bound the label
     * loop.
     */
    private int mHeight;
    private int mWidth;

    /**
     * mLastX is the previous x of the finger or of the scroller. mMove is the pixel offset not yet
     * turned into whole steps, and it is positive when the scale has moved toward larger values.
     */
    private int mLastX;
    private int mMove;

    private float mDensity;
    private int mMinVelocity;

    /**
     * mBitMove is the drag distance of the current gesture, lastBitMove is the part of it already
     * applied, and mBitMoveAll is the total background shift that drawWheel wraps by the bitmap
     * width.
     */
    int mBitMoveAll = 0;
    int lastBitMove = 0;
    int mBitMove = 0;

    float xLastPosiotn = 0.0f;
    float xConPosition = 0.0f;


    public interface OnValueChangeListener {
        /**
         * 刻度值改变时被调用
         *
         * @param newVal
         *            选中的值
         */
        void onValueChange(float newVal);
    }

    public CarLengthWheel(Context context) {
        this(context, null);
    }

    public CarLengthWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up the fling scroller, the screen density and the system minimum fling speed that touch
     * handling relies on; the other constructors come here.
     */
    public CarLengthWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();
        // Uses the same drawable that getBitmap decodes for drawWheel.
        this.setBackgroundResource(R.drawable.bg_serverdetails);
    }

    /**
     * Builds a horizontal grey-white-grey gradient with rounded corners and a 4 dp stroke. As a
     * side effect it pads the view on the left, top and right by the stroke width.
     */
    private GradientDrawable createBackground() {
        float strokeWidth = 4.0f * mDensity;
        float roundRadius = 6.0f * mDensity;
        int strokeColor = Color.parseColor("#FF666666");
        int bgColor = 0XFF999999;
        setPadding((int) strokeWidth, (int) strokeWidth, (int) strokeWidth, 0);
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        bgColor, 0XFFFFFFFF, bgColor
                }
        );
        bgDrawable.setCornerRadius(roundRadius);
        bgDrawable.setStroke((int) strokeWidth, strokeColor);
        return bgDrawable;
    }

    /**
     * In MOD_TYPE_HALF both values are doubled before they are stored: value 3 and maxValue 18
     * give mValue 6 and mMaxValue 36, so the centre label reads 30000km. An unknown modValue keeps
     * the previous mode and values. Either way the pending drag offset is cleared and the listener
     * is told the current value.
     */
    public void initViewParam(int value, int maxValue,
                              int modValue) {

        switch (modValue) {
            case MOD_TYPE_HALF:
                mModType = MOD_TYPE_HALF;
                mLineDivider = ITEM_HALF_DIVIDER;

                mValue = value * MOD_TYPE_HALF;
                mMaxValue = maxValue * MOD_TYPE_HALF;
                break;
            case MOD_TYPE_ONE:
                mModType = MOD_TYPE_ONE;
                mLineDivider = ITEM_ONE_DIVIDER;

                mValue = value;
                mMaxValue = maxValue;
                break;
            default:
                break;
        }
        invalidate();

        mLastX = 0;
        mMove = 0;

        notifyValueChange();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
        // The listener is called at once with the current value, so the initial default of 1
        // reports 5000.
        mListener.onValueChange(mValue * 5000);
    }

    /**
     * Returns the internal step, which in MOD_TYPE_HALF is twice the value given to initViewParam.
     */
    public float getValue() {
        return mValue;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWheel(canvas);
        drawScaleLine(canvas);
    }

    /**
     * Only the part of mBitMove not yet counted is added, because mBitMove grows over a whole
     * gesture while this runs once per frame. lastBitMove is reset when mBitMove is zero, so a new
     * gesture starts from nothing.
     */
    private void drawWheel(Canvas canvas) {
        canvas.save();
        Paint p = new Paint();
        if (mBitMove == 0) {
            lastBitMove = 0;
        } else {
            mBitMoveAll = mBitMoveAll + (mBitMove - lastBitMove);
            lastBitMove = mBitMove;
        }
        // Java's remainder keeps the sign, so with a 300-pixel bitmap a shift of 650 becomes 50
        // and -650 becomes -50. This keeps the shift strictly between minus one and plus one
        // width.
        if (mBitMoveAll >= getBitmap().getWidth()) {
            mBitMoveAll = mBitMoveAll % getBitmap().getWidth();
        }
        if (mBitMoveAll <= -getBitmap().getWidth()) {
            mBitMoveAll = mBitMoveAll % getBitmap().getWidth();
        }
        // Three copies are drawn one width to the left, in place, and one width to the right, all
        // moved by the shift, so the tiled background leaves no gap for any shift in that range.
        canvas.drawBitmap(getBitmap(), -getBitmap().getWidth() - mBitMoveAll, 0, p);
        canvas.drawBitmap(getBitmap(), -mBitMoveAll, 0, p);
        canvas.drawBitmap(getBitmap(), getBitmap().getWidth() - mBitMoveAll, 0, p);
        canvas.restore();
    }

    private Bitmap getBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.bg_serverdetails);
    }

    /**
     * 绘制标尺上的数字
     *
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE * mDensity);

        // The width of a "0" minus 5 pixels does two jobs: it is the per-character width estimate
        // used to place labels, and the distance of the label baseline above the bottom edge.
        float numStartX = Layout.getDesiredWidth("0", textPaint) - 5;


        // Each pass draws step mValue+i to the right of centre and mValue-i to the left, i steps
        // away. j grows by two step widths per pass and the loop ends once it passes four view
        // widths, so a width of 720 with 180-pixel steps gives passes for i from 0 through 8.
        for (int i = 0, j = 0; j <= mWidth * 4; ++i, j += 2 * mLineDivider * mDensity) {
            int strLength = String.valueOf(mValue + i).length();
            //绘制数字
            float xPosition = mWidth / 2 - mMove + mLineDivider * i * mDensity;
            // Right-hand labels are skipped once they would sit more than one step past the right
            // edge or exceed mMaxValue.
            if (xPosition + getPaddingRight() < mWidth + mLineDivider && (mValue + i) <= mMaxValue) {
                switch (mModType) {
                    case MOD_TYPE_HALF: {
                        xConPosition = xPosition;
                        // Only the step-1 label lacks the prefix character, which matches the
                        // width estimate in countLeftStart.
                        if (mValue + i == 1) {
                            canvas.drawText(String.valueOf((mValue + i) * 5000) + "km",
                                    countLeftStart(mValue + i, xPosition, numStartX),
                                    (getHeight() - numStartX),
                                    textPaint
                            );
                        } else {
                            canvas.drawText("\u2264" + String.valueOf((mValue + i) * 5000) + "km",
                                    countLeftStart(mValue + i, xPosition, numStartX),
                                    (getHeight() - numStartX),
                                    textPaint
                            );
                        }

                        break;
                    }
                    case MOD_TYPE_ONE: {
                        //画数字
                        canvas.drawText(String.valueOf((mValue + i) * 5000),
                                xPosition - strLength * numStartX / 2.0f,
                                (getHeight() - numStartX),
                                textPaint
                        );
                        break;
                    }
                    default:
                        break;
                }
            }

            xPosition = mWidth / 2 - mMove - mLineDivider * i * mDensity;
            // Left-hand labels stop once they would sit more than one step past the left padding,
            // and they never go below step 1.
            if (xPosition > getPaddingLeft() - mLineDivider && mValue - i >= 1) {
                switch (mModType) {
                    case MOD_TYPE_HALF: {
                        xConPosition = xPosition;
                        //画数字

                        if (mValue - i == 1) {
                            canvas.drawText(String.valueOf((mValue - i) * 5000) + "km",
                                countLeftStart(mValue - i, xPosition, numStartX),
                                    getHeight() - numStartX,
                                    textPaint
                            );
                        } else {
                            canvas.drawText("\u2264" + String.valueOf((mValue - i) * 5000) + "km",
                                countLeftStart(mValue - i, xPosition, numStartX),
                                    getHeight() - numStartX,
                                    textPaint
                            );
                        }

                        break;
                    }
                    case MOD_TYPE_ONE: {
                        //画数字
                        canvas.drawText(String.valueOf((mValue - i) * 5000),
                                xPosition - String.valueOf(mValue - i).length() * numStartX / 2.0f,
                                (getHeight() - numStartX),
                                textPaint
                        );
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        canvas.restore();
    }

    /**
     * Returns a left edge that puts the label's end about 10 pixels right of xPosition, using the
     * full estimated width. Step 2 gives an 8-character string (the prefix plus 10000km), so the
     * result is x minus 8 times numStartX plus 10.
     */
    private float countLeftStart(int value, float xPosition, float numStartX) {
        String str = null;
        if (value == 1) {
            str = String.valueOf(value * 5000) + "km";
        } else {
            str = "\u2264" + value * 5000 + "km";
        }
        int strLength = str.length();
        return xPosition - strLength * numStartX / 1.0f + 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int iEventX = (int) event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            // A down event stops any running fling and starts a fresh gesture with no pending
            // offset.
            case MotionEvent.ACTION_DOWN: {
                mScroller.forceFinished(true);
                mLastX = iEventX;
                mMove = 0;
                mBitMove = 0;
                Log.e("tag", "DOWN!!" + mBitMove);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moving the finger left makes mLastX minus x positive, so the scale advances
                // toward larger values.
                mMove += (mLastX - iEventX);
                mBitMove += (mLastX - iEventX);
                changeMoveAndValue();
                Log.e("tag", "MOVE!!" + mBitMove);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Snapping first sets mLastX to 0, and returning here skips the mLastX update
                // below. A fling started next from x 0 is therefore measured from the same origin
                // in computeScroll.
                countMoveEnd();
                countVelocityTracker(event);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                Log.e("tag", "UP!!" + mBitMove);
                return false;
            }
            default:
                break;
        }

        mLastX = iEventX;
        return true;
    }

    /**
     * 计算滑动速度，以便我们可以模拟手指释放后惯性滑动的效果
     *
     * @param event
     */
    private void countVelocityTracker(MotionEvent event) {
        // Velocity is in pixels per second. Below the system minimum fling speed no fling starts
        // and the snap stands.
        mVelocityTracker.computeCurrentVelocity(1000);// 初始化速率的单位
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * 当手指滑动或滑动惯性使刻度超过或等于一个单位时， 调整当前刻度值(
     * mValue)和距离上次刻度之前的距离(mMove)
     */
    private void changeMoveAndValue() {
        // mMove divided by one step in pixels, truncated toward zero. A divider of 90 at density 2
        // is 180 pixels, so mMove 400 gives 2 steps and leaves 40.
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(tValue) > 0) {
            mValue += tValue;
            mMove -= tValue * mLineDivider * mDensity;
        }

        // Past either end the value is pinned, the offset and background drag are dropped, any
        // fling is stopped, and the listener is told.
        if ((mValue <= 1 && mMove < 0)
                || (mValue >= mMaxValue && mMove > 0)) {
            mValue = mValue <= 1 ? 1 : mMaxValue;
            mMove = 0;

            mBitMove = 0;
            mScroller.forceFinished(true);

            notifyValueChange();
        }
        postInvalidate();
    }

    /**
     * 手指抬起时，校正标尺位置至刚好某个刻度居中
     */
    private void countMoveEnd() {
        // Rounds the leftover offset to the nearest step, so 100 of 180 pixels adds one step. It
        // then clamps to 1..mMaxValue and clears all movement state.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue = mValue + roundMove;
        mValue = mValue > 1 ? mValue : 1;
        mValue = mValue >= mMaxValue ? mMaxValue : mValue;
        mLastX = 0;
        mMove = 0;
        mBitMove = 0;

        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            if (mModType == MOD_TYPE_HALF) {
                mListener.onValueChange(mValue * 5000);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the fling runs, each frame applies the scroller's change in x just like a finger
        // move, and reaching the final x counts as the end and snaps. A positive velocity raises
        // currX and so lowers the value, which matches a rightward drag.
        if (mScroller.computeScrollOffset()) {
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                // 这个时候认为滚动结束
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                mMove += (mLastX - xPosition);
                mBitMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }
}
