/*
 * A gray full ring is drawn first and a blue arc over it, both inside a square the size of the
 * view's shorter side and centered in the view. setRadius stores the arc's angle and calls
 * invalidate, so the next onDraw shows it.
 */
package com.velralia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velralia.R;

/**
 * A ring with an arc from the top, clockwise, for the share of value in max.
 */
public class CircleProgressView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mSweep;

	public CircleProgressView(Context context) {
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows value out of max, e.g. (100, 75) draws three quarters of the ring.
	 */
	public void setRadius(int max, int value) {
		// A max of zero or less gives an empty arc instead of a division by zero. The clamp sends
		// values above max to a full ring and negative values to nothing, so (50, 80) gives 360
		// degrees.
		float part = max > 0 ? (float) value / max : 0;
		mSweep = 360 * Math.max(0, Math.min(1, part));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is 6 dp in pixels. The oval is inset by half the stroke so the whole stroke
		// stays inside the square.
		float stroke = 6 * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth(), getHeight());
		mOval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		// Centers the square in a view that isn't square; in a 200 by 100 px view, the 100 px
		// square moves 50 px right.
		mOval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(getResources().getColor(R.color.gray_background));
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(getResources().getColor(R.color.app_blue));
		// Angle 0 is three o'clock and angles grow clockwise, so -90 starts the arc at the top.
		canvas.drawArc(mOval, -90, mSweep, false, mPaint);
	}
}
