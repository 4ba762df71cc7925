/*
 * Draws a gauge as the top half of a ring. A thick gray band is shaded by a radial gradient that
 * adds a darker transparent stripe, and a thin orange arc on top grows from the left end to show
 * progress. setProgress stores the sweep angle and calls invalidate, and each onDraw recomputes
 * the stroke widths from screen density before painting the band and then the arc.
 */
package com.velralia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.velralia.R;

public class ArcCounterView extends View {

	private static final String TAG = ArcCounterView.class.getSimpleName();

	private Paint mBgPaint = new Paint();
	private Paint mOrangePaint = new Paint();

	private RectF mBackgroundOval = new RectF();
	private RectF mOrangeOval = new RectF();

	private int ARC_WIDHT;
	private int ORANGE_ARC_WIDHT;

	private float mSweep;

	public ArcCounterView(Context context) {
		super(context);
	}

	public ArcCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float scale = getResources().getDisplayMetrics().density;
		// Both widths are converted from dp to pixels; at density 2 the band is 100 px wide and
		// the orange line is 2 px.
		ARC_WIDHT = (int) (50 * scale);
		ORANGE_ARC_WIDHT = (int) (1 * scale);
		setupBackgroundArc(canvas);
		setupOrangeArc(canvas);
	}

	private void setupOrangeArc(Canvas canvas) {
		final int offset = ARC_WIDHT / 3;
		// Width is used for both dimensions, so the arc is fitted to a square that is as tall as
		// the view is wide.
		mOrangeOval.set(offset, offset, getWidth() - offset, getWidth() - offset);
		mOrangePaint.setAntiAlias(true);
		mOrangePaint.setStyle(Paint.Style.STROKE);
		mOrangePaint.setStrokeWidth(ORANGE_ARC_WIDHT);
		mOrangePaint.setColor(getResources().getColor(R.color.orange));
		canvas.drawArc(mOrangeOval, 180, mSweep, false, mOrangePaint);

	}

	private void setupBackgroundArc(Canvas canvas) {
		final int colorBackgroundGray = getResources().getColor(R.color.gray_background);
		final int colorTransparentGray = getResources().getColor(R.color.gray_dark_transparent_arc);
		// The stroke is centred on an oval inset by half its width, so the band runs from radius
		// minus ARC_WIDHT out to the view's edge.
		final int offset = ARC_WIDHT / 2;
		mBackgroundOval.set(offset, offset, getWidth() - offset, getWidth() - offset);

		final float radius = (getWidth() / 2);
		final float arcRadius = radius - ARC_WIDHT;
		// Example with width 400 and density 1: radius 200, arcRadius 150, gradientWidth 16
		// (integer division), relativeWidth 0.08, and the stops fall at 0.83, 0.91 and 0.99. The
		// stripe therefore lies between 166 and 182 px from the centre, inside the band.
		final float gradientWidth = (ARC_WIDHT / 3);
		final float relativeWidth = gradientWidth / radius;
		final float boldStart1 = arcRadius / radius + relativeWidth;
		final float boldEnd1 = boldStart1 + relativeWidth;
		final float boldStart2 = boldEnd1 + relativeWidth;

		final int colors[] = new int[4];
		final float positions[] = new float[4];

		RadialGradient radialGradient;
		colors[0] = colorBackgroundGray;
		colors[1] = colorBackgroundGray;
		colors[2] = colorTransparentGray;
		colors[3] = colorBackgroundGray;

		positions[0] = 0;
		positions[1] = boldStart1;
		positions[2] = boldEnd1;
		positions[3] = boldStart2;

		radialGradient = new RadialGradient(getWidth() / 2, getWidth() / 2, getWidth() / 2, colors, positions,
				Shader.TileMode.REPEAT);

		mBgPaint.setShader(radialGradient);
		mBgPaint.setAntiAlias(true);
		mBgPaint.setStrokeWidth(ARC_WIDHT);
		mBgPaint.setStyle(Paint.Style.STROKE);

		// The arc starts at 180 degrees (the left side) and sweeps 180 degrees clockwise through
		// the top.
		canvas.drawArc(mBackgroundOval, 180, 180, false, mBgPaint);
	}

	public void setProgress(double distance_travelled){
		// Progress wraps every 1000 units: 2350 gives 350, then 35 percent, so the sweep is 63
		// degrees. A value of 1000 wraps back to 0, and 100 percent would give the full 180
		// degrees.
		int percentage_traveled = (int) ((distance_travelled%1000)/10);
		mSweep = 1.8F * percentage_traveled;
		invalidate();
	}

}
