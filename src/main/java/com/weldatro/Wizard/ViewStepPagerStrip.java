/*
 * Draws mPageCount equal bars side by side with a fixed gap between them, and colors each bar by
 * comparing its index with mCurrentPage. A tap maps its x position back to a bar index for the
 * listener. The setters only store the value and invalidate, so the view redraws on the next
 * frame.
 */
package com.weldatro.Wizard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velralia.R;

/**
 * A row of step bars for the wizard: passed steps half-tinted, the current step in app blue,
 * the steps ahead in grey. Tapping a bar reports its position.
 */
public class ViewStepPagerStrip extends View {

    private final Paint mPaint = new Paint();
    private final float mGap;
    private final int mBarHeight;
    private int mPageCount;
    private int mCurrentPage;
    private OnPageSelectedListener mOnPageSelectedListener;

    public ViewStepPagerStrip(Context context) {
        this(context, null);
    }

    public ViewStepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Gap of 4dp and bar height of 8dp, converted to pixels once with the screen density.
        mGap = 4 * density;
        mBarHeight = (int) (8 * density);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        mOnPageSelectedListener = listener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes what the parent offers; the height asks for one bar plus the vertical
        // padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mBarHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount == 0) {
            return;
        }
        int blue = getResources().getColor(R.color.app_blue);
        // Example: width 300px, no padding, four pages and a gap of 8px at density 2 give (300 - 3
        // * 8) / 4 = 69px bars starting at 0, 77, 154 and 231.
        float barWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (mPageCount - 1) * mGap) / mPageCount;
        for (int i = 0; i < mPageCount; i++) {
            if (i < mCurrentPage) {
                // Passed steps keep the blue but take alpha 0x80, which is half opacity.
                mPaint.setColor((blue & 0x00FFFFFF) | 0x80000000);
            } else if (i == mCurrentPage) {
                mPaint.setColor(blue);
            } else {
                mPaint.setColor(Color.LTGRAY);
            }
            float left = getPaddingLeft() + i * (barWidth + mGap);
            canvas.drawRect(left, getPaddingTop(), left + barWidth, getHeight() - getPaddingBottom(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without pages the touch is not consumed.
        if (mPageCount == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnPageSelectedListener != null) {
            // Taps split the width into equal slices without gaps. At 300px and four pages, a tap
            // at x = 160 gives 160 / 75 = 2. The clamp assigns taps in the padding to the first or
            // last bar.
            float stepWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mPageCount;
            int position = (int) ((event.getX() - getPaddingLeft()) / stepWidth);
            mOnPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(mPageCount - 1, position)));
        }
        // Consuming ACTION_DOWN is what lets this view receive the later ACTION_UP.
        return true;
    }

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }
}
