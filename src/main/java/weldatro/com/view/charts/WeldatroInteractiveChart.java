package weldatro.com.view.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import weldatro.com.view.charts.Data.BarDataClimb;
import weldatro.com.view.charts.Data.BarDataHeart;
import weldatro.com.view.charts.Data.BarDataSpeed;
import weldatro.com.view.charts.Utilities.DUV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Chart view that plots speed as a line, climb as a filled area and heart rate as a line against
 * distance. Each series is scaled to its own range. A touch selector interpolates between
 * neighbouring points and reports the values to the listener.
 */
public class WeldatroInteractiveChart extends View {

	// LOG
	private final String TAG = this.getClass().getSimpleName();
	boolean DEBUG = true;

	// INTERFACE
	public interface WeldatroInteractiveChartInterface {
		void onDrawingSpeed(boolean isDrawing);

		void onDrawingClimb(boolean isDrawing);

		void onDrawingPulse(boolean isDrawing);
		
		/**
		 * Values arrive floored to whole numbers. A hidden series reports -1, and all three are -1
		 * when the touch ends.
		 */
		void onSelectorDataChanged(double speed, double climb, double heart);
	}

	private WeldatroInteractiveChartInterface mInterface;

	// Padding
	int padding;

	// Chart dimensions
	float barWidth, barHeight;

	// Spacing between scale lines and left padding for indicators
	int barPaddingHorizontal;
	int paddingLeft;

	// Painters
	Paint paintBackground;
	Paint paintText;
	Paint paintTextVertical;
	Paint paintBar;
	Paint paintBarVertical;
	Paint paintScale;
	Paint paintElevation;
	Paint paintGreen;
	Paint paintRed;
	Paint paintSpeed;

	// Paths
	Path pathClimb;
	Path pathHeart;
	Path pathScale;
	Path pathScaleTextHorizontal;
	Path pathSpeed;
	Path pathSpeedAverge;
	Path pathHeartAverage;

	/**
	 * -1 means not yet computed; drawScale computes it lazily.
	 */
	int scaleMaxValue;

	// Thickness of bar
	int barThickness;

	float widthOfOnePointHeart;
	float widthOfOnePointClimb;
	float widthOfOnePointSpeed;
	float widthOfOnePoint;

	// Text size in sp
	int textSize = 9;

	// Booleans to tell if we should draw speed, climb and pulse
	boolean boolDrawSpeed = true;
	boolean boolDrawClimb = true;
	boolean boolDrawPulse = true;

	// Percentage of the distance at the current position
	float tmpDistancePercentage;
	float calculatedDistance;

	// Temporary Path we use to draw selector line
	Path pathSelector = new Path();

	// Paint for selector line
	Paint paintSelector;

	// Paint for selector text
	Paint paintSelectorText;

	// Rectangle we use to measure text
	Rect textBounds = new Rect();

	// Tmp starting points for drawing bars
	float ddsStartX = paddingLeft;
	float ddsStartY;
	float ddsEmpY;

	// Tmp ending points for drawing bars
	float ddsEndX = paddingLeft + barWidth - padding;
	float ddsEndY;

	// Number of points that fit on the screen and number of points above it
	int pdsNumOfPointsAbove, pdsNumOfPoints;

	int pdcNumOfPointsAbove, pdcNumOfPoints;

	// Data for speed, climb and heart rate
	ArrayList<BarDataSpeed> dataSpeed;
	ArrayList<BarDataClimb> dataClimb;
	ArrayList<BarDataHeart> dataHeart;

	ArrayList<Float> dataSpeedX;
	ArrayList<Float> dataClimbX;
	ArrayList<Float> dataHeartX;

	// Scale for climb and speed
	float scaleSpeed;
	float scaleClimb;

	// Heart rate scale, maximum and average
	float scaleHeart;
	float maxHeartValue;
	float averageHeart;

	// Random number generator
	Random random;

	// Number we use to track current number of bars drawn
	int currentNumber = 0;

	// Current bar position that we draw (Y)
	int dsCurrentBarPosition;

	// Temporary start and stop points for the line in scale
	float dsStartX, dsStartY, dsStopX, dsStopY;

	// Distance between marks
	float dsthDistanceBetweenMarks;

	// Number of distances
	int dsthNumberOfDistances;

	// Distance between small marks
	float dsthTmpCalculatedDistance;

	// Temporary float which shows wich position we are currently
	float dsthTmpCurrentPos;

	// Temporary number of marks
	int dsthTmpNumberOfMarks;

	// Flag holding indication if touch is in progress
	boolean isTouchInProgress = false;

	// Position of potential closests point
	int closestPositionSpeed;
	int closestPositionClimb;
	int closestPositionHeart;

	// Average speed
	float averageSpeed;

	// Total distance shown on the chart
	float distance = 2.74f;

	// Temporary x position were touch was last time
	float tmpX;

	// Hold screen touch coordinates
	float touchX, touchY;

	// Maximum values for speed and climb
	float maxSpeedValue;
	float maxClimbValue;

	// Y positions of the selector circle for speed/climb/heart rate
	float interpolatedYSpeed;
	float interpolatedYClimb;
	float interpolatedYHeart;

	float interpolatedSpeed;
	float interpolatedClimb;
	float interpolatedHeart;
	
	// Selector texts and their widths
	String selectorText, selectorText2;
	int selectorTextWidth;
	int selectorTextWidth2;

	// X value to which we draw selector circle
	float selectorX;

	float[] pos = new float[2];

	float[] tan = new float[2];

	float percent = -100;

	float interpolatedX = 10;

	int pdsRandomNumber;

	PathMeasure pathMeasureSpeed;

	// Touch movement deltas
	float dx, dy;

	// Direction of touch moving 0,-1,1
	static final int DIRECTION_NOT_SET = 0;
	static final int DIRECTION_LEFT = -1;
	static final int DIRECTION_RIGHT = 1;
	/**
	 * Stays DIRECTION_NOT_SET until the first horizontal move, and no circle is drawn while it is
	 * unset.
	 */
	int touchDirection;

	// Draw or not no data message
	boolean boolDrawNoData;

	// Spacing between selector text and selector line
	int selectorTextPadding = dpToPx(5);

	// Long value we return from the method
	long scaleToReturn;

	// Values passed to the listener for the selected position
	Double dtS;

	// Target to which we interpolate for climb
	BarDataClimb targetClimb = null;
	BarDataClimb previousClimb = null;

	// Target to which we interpolate for speed
	BarDataSpeed targetSpeed = null;
	BarDataSpeed previousSpeed = null;

	// Target to which we interpolate for Heart
	BarDataHeart targetHeart = null;
	BarDataHeart previousHeart = null;

	Paint paintCircleBlue, paintCircleGreen, paintCircleRed, paintHeartAverage,
			paintSpeedAverge;

	// Distances used to interpolate between two points
	float entireDistance;
	float selectorDistance;

	Double dtH;
	Double dtC;

	long duration;

	int previusPosition;
	int tmpWidth;
	String valueString1;
	String valueString12;

	public WeldatroInteractiveChart(Context context) {
		super(context);
		log("constructor");
		init();
	}

	public WeldatroInteractiveChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		log("constructor  - AttributeSet - START");
		init();
	}

	public void setmInterface(WeldatroInteractiveChartInterface mInterface) {
		this.mInterface = mInterface;
	}

	private void init() {
		random = new Random();
		isTouchInProgress = false;

		// width of one point = 2 dp
		widthOfOnePoint = dpToPx(2);

		boolDrawSpeed = true;
		boolDrawClimb = true;
		boolDrawPulse = true;
		scaleMaxValue = -1;
		// Text paint for horizontal text text
		paintText = new Paint();
		paintText.setColor(getResources().getColor(R.color.app_dark_grey));
		paintText.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
						.getDisplayMetrics()));
		paintText.setAntiAlias(true);

		// Text paint for Vertical text
		paintTextVertical = new Paint();
		paintTextVertical.setColor(getResources().getColor(
				R.color.app_dark_grey));
		paintTextVertical.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
						.getDisplayMetrics()));
		paintTextVertical.setAntiAlias(true);
		paintTextVertical.setTextAlign(Paint.Align.LEFT);


		// Paint for background
		paintBackground = new Paint();
		paintBackground.setColor(getResources().getColor(R.color.app_light_grey));

		// Paint for actual bar
		paintBar = new Paint();
		paintBar.setColor(getResources().getColor(R.color.app_blue));
		paintBar.setAntiAlias(true);

		// Dash Path effect for the paths we draw
		float intervalsVertical[] = { dpToPx(3), dpToPx(2) };
		float phaseVertical = 0;
		DashPathEffect dashPathEffectBarsVertical = new DashPathEffect(
				intervalsVertical, phaseVertical);

		// Paint for average bar
		paintBarVertical = new Paint();
		paintBarVertical.setPathEffect(dashPathEffectBarsVertical);
		paintBarVertical.setColor(getResources().getColor(R.color.app_chart_gray));
		paintBarVertical.setStyle(Paint.Style.STROKE);
		paintBarVertical.setStrokeWidth(dpToPx(0.5f));
		paintBarVertical.setAntiAlias(true);

		// Paint for scale bar
		// Dash Path effect for the paths we draw
		float intervalsVertical2[] = { dpToPx(3), dpToPx(3) };
		DashPathEffect dashPathEffectBarsVertical2 = new DashPathEffect(
				intervalsVertical2, phaseVertical);
		paintScale = new Paint();
		paintScale.setPathEffect(dashPathEffectBarsVertical2);
		paintScale.setColor(getResources().getColor(R.color.app_dark_grey));
		paintScale.setStyle(Paint.Style.STROKE);
		paintScale.setStrokeWidth(dpToPx(0.5f));
		paintScale.setAntiAlias(true);

		// Elevation paint for
		paintElevation = new Paint();
		paintElevation.setColor(getResources().getColor(R.color.app_green));
		paintElevation.setStyle(Paint.Style.FILL);
		paintElevation.setStrokeWidth(dpToPx(1));
		paintElevation.setAntiAlias(true);

		// Speed paint for speed
		paintSpeed = new Paint();
		paintSpeed.setColor(getResources().getColor(R.color.app_blue));
		paintSpeed.setStyle(Paint.Style.STROKE);
		paintSpeed.setStrokeWidth(dpToPx(1));
		paintSpeed.setAntiAlias(true);

		// Dash Path effect for the paths we draw
		float intervals[] = { dpToPx(3), dpToPx(2) };
		float phase = 0;
		DashPathEffect dashPathEffect = new DashPathEffect(intervals, phase);

		paintSpeedAverge = new Paint();
		paintSpeedAverge.setPathEffect(dashPathEffect);
		paintSpeedAverge.setColor(getResources().getColor(R.color.app_blue));
		paintSpeedAverge.setStyle(Paint.Style.STROKE);
		paintSpeedAverge.setStrokeWidth(dpToPx(2));
		paintSpeedAverge.setAntiAlias(true);

		// Heart rate paint
		paintHeartAverage = new Paint();
		paintHeartAverage.setPathEffect(dashPathEffect);
		paintHeartAverage.setColor(getResources().getColor(R.color.app_red));
		paintHeartAverage.setStyle(Paint.Style.STROKE);
		paintHeartAverage.setStrokeWidth(dpToPx(2));
		paintHeartAverage.setAntiAlias(true);

		// Selector Paint and properties
		paintSelector = new Paint();
		paintSelector.setColor(getResources().getColor(R.color.app_blue));
		paintSelector.setStyle(Paint.Style.STROKE);
		paintSelector.setStrokeWidth(dpToPx(2));
		paintSelector.setAntiAlias(true);

		// Selection text paint
		paintSelectorText = new Paint();
		paintSelectorText.setColor(getResources().getColor(android.R.color.black));
		paintSelectorText.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textSize, getResources()
						.getDisplayMetrics()));
		paintSelectorText.setStyle(Paint.Style.STROKE);
		paintSelectorText.setAntiAlias(true);

		paintRed = new Paint();
		paintRed.setColor(getResources().getColor(R.color.app_red));
		paintRed.setStyle(Paint.Style.STROKE);
		paintRed.setStrokeWidth(dpToPx(2));
		paintRed.setAntiAlias(true);

		paintGreen = new Paint();
		paintGreen.setPathEffect(dashPathEffect);
		paintGreen.setColor(getResources().getColor(R.color.app_green));
		paintGreen.setStyle(Paint.Style.STROKE);
		paintGreen.setStrokeWidth(dpToPx(2));
		paintGreen.setAntiAlias(true);

		// Write paint green and blue for selector circle on line
		paintCircleGreen = new Paint();
		paintCircleGreen.setPathEffect(dashPathEffect);
		paintCircleGreen.setColor(getResources().getColor(R.color.app_green));
		paintCircleGreen.setStyle(Paint.Style.STROKE);
		paintCircleGreen.setStrokeWidth(dpToPx(2));
		paintCircleGreen.setAntiAlias(true);

		paintCircleBlue = new Paint();
		paintCircleBlue.setColor(getResources().getColor(R.color.app_blue));
		paintCircleBlue.setStyle(Paint.Style.FILL);
		paintCircleBlue.setStrokeWidth(dpToPx(2));
		paintCircleBlue.setAntiAlias(true);

		paintCircleRed = new Paint();
		paintCircleRed.setColor(getResources().getColor(R.color.app_red));
		paintCircleRed.setStyle(Paint.Style.FILL);
		paintCircleRed.setStrokeWidth(dpToPx(2));
		paintCircleRed.setAntiAlias(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		log("onLayout - START");

		// Calculate padding
		padding = dpToPx(getHeight()) / dpToPx(10);
		// Left padding is twice the regular padding
		paddingLeft = padding * 2;

		// Ten gaps for the eleven scale lines. Example: 400 px tall with padding 40 gives (400 -
		// 80 - 40) / 10 = 28. barHeight is then 320, and the top line lands at 320 - 280 = 40,
		// which equals padding.
		barPaddingHorizontal = (getHeight() - paddingLeft - padding) / 10;

		barHeight = getHeight() - paddingLeft;
		barWidth = getWidth() - paddingLeft;

		barThickness = dpToPx(1);

		log("padding              : " + padding);
		log("paddingLeft          : " + paddingLeft);
		log("barPaddingHorizontal : " + barPaddingHorizontal);
		log("barThickness         : " + barThickness);
		log("barWidth             : " + barWidth);
		log("barHeight            : " + barHeight);
		log("widthOfOnePointSpeed      : " + widthOfOnePointSpeed);

		log("onLayout - END");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		log("onDraw - START");

		if (boolDrawNoData) {
			// We have no data, tell the user - Highest priority
			drawNoData(canvas);
		} else {
			// We have data, draw scale
			drawScale(canvas);

			// Draw elevation
			if (boolDrawClimb)
				drawDataClimb(canvas);

			// Draw speed
			if (boolDrawSpeed)
				drawDataSpeed(canvas);

			if (boolDrawPulse)
				drawDataHeart(canvas);
			
			// Runs after the data paths so each visible item's path point is already set. The
			// selector reads these points.
			if (isTouchInProgress) {
				drawSelectorLine(canvas);
				drawSelectorCircle(canvas);
			} else {
				// Request garbage collection while idle
				System.gc();
			}

			log("onDraw - END");
		}

	}

	private void drawBackground(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), paintBackground);
	}

	/**
	 * Draws scale lines
	 * 
	 * @param canvas
	 */
	private void drawScale(Canvas canvas) {
		log("drawScale - START");

		if (scaleMaxValue == -1)
			calculateMaxScale();

		// Start at the base line
		dsCurrentBarPosition = (int) (Math.round(barHeight));

		drawScaleTextVertical(canvas, 0, dsCurrentBarPosition);
		if (pathScale == null)
			pathScale = new Path();

		// Eleven lines: the base line plus ten steps of barPaddingHorizontal.
		for (int i = 0; i < 11; i++) {
			// Set starting and stopping points for the line

			// Reset Y axis
			dsCurrentBarPosition = (int) (barHeight - (barPaddingHorizontal * i));

			dsStartX = paddingLeft;
			dsStopX = (float) (padding + barWidth);

			dsStartY = dsCurrentBarPosition;
			dsStopY = dsCurrentBarPosition + barThickness;

			pathScale.moveTo(dsStartX, dsStartY);
			pathScale.lineTo(dsStopX, dsStopY);

			pathScale.close();

			// The base line uses the darker paintScale; the other ten use the lighter
			// paintBarVertical.
			if (i == 0) {
				// Draw first bar ( base bar)
				canvas.drawPath(pathScale, paintScale);

			} else {
				canvas.drawPath(pathScale, paintBarVertical);
			}

			pathScale.reset();

			// Draw text beneath line
			drawScaleTextVertical(canvas, i, dsCurrentBarPosition);
		}

		pathScale.reset();

		drawScaleTextHorizontal(canvas);

		log("drawScale - END");
	}

	private void drawScaleTextHorizontal(Canvas canvas) {

		// Above 4 units the axis gets four evenly spaced labels. Otherwise there is one label per
		// whole unit, and the spacing is truncated to whole pixels.
		if (distance > 4) {
			dsthDistanceBetweenMarks = (barWidth - padding) / (float) 4;
		} else {
			dsthDistanceBetweenMarks = (int) ((barWidth - padding) / (float) distance);
		}

		// Example: 600 px of width and distance 2.74 give a spacing of 218 and 2 labels, at 218
		// and 436, reading "1.00" and "1.99". A distance below 1 makes the spacing exceed the
		// width, so no labels are drawn.
		dsthNumberOfDistances = (int) ((barWidth - padding) / dsthDistanceBetweenMarks);

		if (distance > 4) {
			for (int i = 0; i < dsthNumberOfDistances; i++) {
				drawScaleTextHorizontal(canvas, i, (i + 1)
						* dsthDistanceBetweenMarks);
			}
		} else {
			for (int i = 0; i < dsthNumberOfDistances; i++) {
				drawScaleTextHorizontal(canvas, i, (i + 1)
						* dsthDistanceBetweenMarks);
			}
		}
		// Small ticks fall at a fifth of the label spacing.
		dsthTmpCalculatedDistance = dsthDistanceBetweenMarks / 5;
		dsthTmpNumberOfMarks = Math.round(barWidth
				/ dsthTmpCalculatedDistance);

		if (pathScaleTextHorizontal == null)
			pathScaleTextHorizontal = new Path();

		dsthTmpCurrentPos = 0;
		currentNumber = 0;
		// Draw small lines on scale text horizontal
		for (int i = 1; i < dsthTmpNumberOfMarks; i++) {
			dsthTmpCurrentPos = paddingLeft + (dsthTmpCalculatedDistance * i);
			// Move to bar line
			pathScaleTextHorizontal.moveTo(dsthTmpCurrentPos, barHeight);
			pathScaleTextHorizontal.lineTo(dsthTmpCurrentPos, barHeight + padding
					/ 3);

			pathScaleTextHorizontal.close();

			canvas.drawPath(pathScaleTextHorizontal, paintScale);
			pathScaleTextHorizontal.reset();
			currentNumber++;

			// Draw tall bar when we reach 5
			if (currentNumber == 5) {
				// Every fifth tick sits under a label, so the tall dashed line lines up with it.
				pathScaleTextHorizontal.moveTo(dsthTmpCurrentPos, barHeight
						+ padding / 3);
				pathScaleTextHorizontal.lineTo(dsthTmpCurrentPos, padding);
				pathScaleTextHorizontal.close();

				canvas.drawPath(pathScaleTextHorizontal, paintBarVertical);
				pathScaleTextHorizontal.reset();
				currentNumber = 0;
			}
		}

		log("drawScaleTextHorizontal - END");
	}

	private void drawScaleTextVertical(Canvas canvas, int iteration,
			int currentBarPosition) {
		// Draw number and calculate bar value
		int value = scaleMaxValue;
		// The multiply happens before the integer division. Example: scaleMaxValue 75 gives
		// labels 0, 7, 15, ... 75.
		value = value * iteration / 10;
		String valueString = value + "";

		// Measure the text first in order to center it
		paintTextVertical.getTextBounds(valueString, 0, valueString.length(),
				textBounds);

		// Draw text
		canvas.drawText(valueString,
				padding - textBounds.exactCenterX(), currentBarPosition
						- textBounds.exactCenterY(), paintTextVertical);

	}

	private void drawScaleTextHorizontal(Canvas canvas, int iteration,
			float currentBarPosition) {
		// Calculate percentage value
		tmpDistancePercentage = (currentBarPosition / (barWidth - padding)) * 100;
		// Maps the x offset to a share of the total distance. Example: 218 of 600 px is 36.3%,
		// which gives 0.995 of 2.74.
		calculatedDistance = (distance * tmpDistancePercentage) / 100;

		selectorText2 = String.format("%.02f", calculatedDistance);

		String valueString = selectorText2 + "";

		// Measure the text first in order to center it
		paintTextVertical.getTextBounds(valueString, 0, valueString.length(),
				textBounds);

		// Draw text
		canvas.drawText(valueString, paddingLeft + currentBarPosition
				- textBounds.exactCenterX(), barHeight + padding
				- textBounds.exactCenterY(), paintTextVertical);
	}

	private void drawDataHeart(Canvas canvas) {
		log("drawDataHeart - START");

		if (getDataHeart() == null) {
			log("drawDataHeart - RETURNING -  drawDataHeart() == null");
			return;
		}

		float startX = paddingLeft;
		float endX = (barWidth + paddingLeft) - padding;

		// Create heart rate path on first draw only
		if (pathHeart == null) {
			// Paths are built once, with the scale and point width current at that moment. Only
			// the data setters clear the cache; the toggles recompute the scale but keep the
			// cached path.
			pathHeart = new Path();
			dataHeartX = new ArrayList<Float>();

			float tmpY;
			float startY;
			// Create Path along which we will move alond with moving selector
			for (int i = 0; i < getDataHeart().size(); i++) {
				// Data is already in the right positions
				startX = (paddingLeft + (widthOfOnePointHeart * (i)));
				tmpY = getDataHeart().get(i).getHeart() * scaleHeart;
				startY = barHeight - tmpY;
				log("drawingDataHeart: " + tmpY + "  startX: " + startX
						+ "  startY: " + startY + "  tmpY: " + tmpY
						+ "heart value:" + getDataHeart().get(i).getHeart());

				// The area starts on the base line at the left edge, so the outline rises to the
				// first value.
				if (i == 0)
					pathHeart.moveTo(paddingLeft, barHeight);

				// The selector circle interpolates between these stored screen positions.
				getDataHeart().get(i)
						.setPathPoint(new PointF(startX, startY));
				dataHeartX.add(startX);
				pathHeart.lineTo(startX, startY);
			}

			// Go back down to the base line
			pathHeart.lineTo(startX, barHeight);
			pathHeart.moveTo(startX, barHeight);

			// The moveTo above starts a new, empty contour, so this close leaves the heart outline
			// open. The average line is built here too and is likewise cached.
			pathHeart.close();

			float avg = averageHeart * scaleHeart;
			pathHeartAverage = new Path();

			pathHeartAverage.moveTo(paddingLeft, barHeight - avg);
			pathHeartAverage.lineTo(padding + barWidth, barHeight - avg);
			pathHeartAverage.close();
		}

		canvas.drawPath(pathHeart, paintRed);
		canvas.drawPath(pathHeartAverage, paintHeartAverage);

		log("drawDataHeart - END");
	}

	private void drawDataClimb(Canvas canvas) {
		log("drawDataClimb - START");

		if (getDataClimb() == null) {
			log("drawDataClimb - RETURNING -  getDataClimb() == null");
			return;
		}

		// Get starting and ending points where we will draw line
		float startX = paddingLeft;
		float endX = (barWidth + paddingLeft) - padding;

		// Create climb path on first draw only
		if (pathClimb == null) {
			pathClimb = new Path();
			dataClimbX = new ArrayList<Float>();

			float tmpY;
			float startY;
			// Create Path along which we will move alond with moving selector
			for (int i = 0; i < getDataClimb().size(); i++) {
				// Data is already in the right positions
				startX = (paddingLeft + (widthOfOnePointClimb * (i)));

				tmpY = getDataClimb().get(i).getElevation() * scaleClimb;
				startY = barHeight - tmpY;

				log("drawingClimb: scaleClimb: " + scaleClimb + " tmpY: "
						+ tmpY + "  startX: " + startX + "  startY: "
						+ startY + "climb vlaue:"
						+ getDataClimb().get(i).getElevation());

				if (i == 0)
					pathClimb.moveTo(paddingLeft, barHeight);

				getDataClimb().get(i)
						.setPathPoint(new PointF(startX, startY));
				dataClimbX.add(startX);
				pathClimb.lineTo(startX, startY);
			}

			// Go back down to the base line
			pathClimb.lineTo(startX, barHeight);
			pathClimb.moveTo(startX, barHeight);

			pathClimb.close();
		}

		// paintElevation fills, and filling closes the shape implicitly, so the climb area reaches
		// back to the base line.
		canvas.drawPath(pathClimb, paintElevation);

		log("drawDataClimb - END");
	}

	private void drawDataSpeed(Canvas canvas) {
		log("drawDataSpeed - START");

		// Create speed path on first draw only
		if (pathSpeed == null) {
			pathSpeed = new Path();
			pathSpeedAverge = new Path();

			dataSpeedX = new ArrayList<Float>();

			// Create Path along which we will move alond with moving selector
			for (int i = 0; i < getDataSpeed().size(); i++) {
				// Data is already in the right positions
				ddsStartX = (paddingLeft + (widthOfOnePointSpeed * (i)));
				ddsEmpY = getDataSpeed().get(i).getSpeed() * scaleSpeed;
				ddsStartY = barHeight - ddsEmpY;

				log("drawingSpeed speed: " + ddsEmpY + "  startX: " + ddsStartX
						+ "  startY: " + ddsStartY);

				// Unlike climb and heart, the speed line starts at the first value, not at the
				// base line.
				if (i == 0)
					pathSpeed.moveTo(ddsStartX, ddsStartY);

				getDataSpeed().get(i).setPathPoint(new PointF(ddsStartX, ddsStartY));
				dataSpeedX.add(ddsStartX);
				pathSpeed.lineTo(ddsStartX, ddsStartY);

				if (i == getDataSpeed().size() - 1) {
					// Calculate percentage for drawing text
					float pert = ((ddsStartX - (padding * 2)) / (barWidth - padding)) * 100;
					String selectorText = "km ";
					float calculatedDistance = (distance * pert) / 100;
					selectorText += String.format("%.02f", calculatedDistance);
					log("DRAWING LAST SPEED POINT: " + "s:"
							+ getDataSpeed().get(getDataSpeed().size() - 1)
									.getSpeed() + "  ddsStartX: " + ddsStartX
							+ "  ddsStartY: " + ddsStartY + "  DISTANCE: "
							+ calculatedDistance);

					log("TMP " + getDataSpeed());
				}
			}

			// The moveTo starts a new contour, so close() never draws a segment back to the first
			// point.
			pathSpeed.moveTo(padding + barWidth, padding + barHeight);
			pathSpeed.close();

			float avg = averageSpeed * scaleSpeed;
			pathSpeedAverge.moveTo(paddingLeft, barHeight - avg);
			pathSpeedAverge.lineTo(padding + barWidth, barHeight - avg);
			pathSpeedAverge.close();
		}

		canvas.drawPath(pathSpeed, paintSpeed);
		canvas.drawPath(pathSpeedAverge, paintSpeedAverge);

		log("drawDataSpeed - END");
	}

	/**
	 * draw selector line
	 * 
	 * @param canvas
	 */
	private void drawSelectorLine(Canvas canvas) {
		/**
		 * Draw line where the user is touching the screen
		 */

		// Check if user has exceeded limits of view area
		if (touchX < paddingLeft) {
			// The selector line is clamped to the plot's horizontal range.
			tmpX = paddingLeft;
		} else if (touchX > (barWidth + padding)) {
			tmpX = padding + barWidth;
		} else {
			tmpX = touchX;
		}

		// Draw line
		pathSelector.moveTo(tmpX, barHeight);
		pathSelector.lineTo(tmpX, padding);
		// Close path
		pathSelector.close();

		canvas.drawPath(pathSelector, paintSelector);
		pathSelector.reset();

		// Calculate percentage
		selectorX = tmpX;
		// padding * 2 equals paddingLeft, so this is the offset into the plot area. Example:
		// paddingLeft 80, width 600 and selectorX 380 give 50%, which shows as 1.37 for distance
		// 2.74.
		tmpDistancePercentage = ((selectorX - (padding * 2)) / (barWidth - padding)) * 100;

		// Draw text on top
		drawSelectorText(canvas, tmpX);

		log("drawSelectorLine - END");
	}

	private void drawSelectorText(Canvas canvas, float x) {
		selectorText = "km";
		calculatedDistance = (distance * tmpDistancePercentage) / 100;
		selectorText2 = String.format("%.02f", calculatedDistance);

		paintTextVertical.getTextBounds(selectorText2, 0, selectorText2.length(),
				textBounds);
		selectorTextWidth2 = textBounds.width();

		paintTextVertical.getTextBounds(selectorText, 0, selectorText.length(),
				textBounds);
		selectorTextWidth = textBounds.width();

		// If drawing selector is about to end beyond max drawing area we cut it
		// off
		if (x >= (barWidth - padding)) {
			// Sets x to barWidth - padding so text starting there stays inside the view.
			x = x - (x - (barWidth - padding));
		}

		// Draw text
		canvas.drawText(selectorText2, selectorTextPadding + x, padding
				- selectorTextPadding, paintSelectorText);
		// The unit label is drawn at a fixed offset after the number.
		canvas.drawText(selectorText, dpToPx(27) + x, padding - selectorTextPadding,
				paintSelectorText);
	}

	/**
	 * selector circle
	 * 
	 * @param canvas
	 */
	private void drawSelectorCircle(Canvas canvas) {
		log("drawSelectorCircle - START");

		// if there is no data sets return
		if (dataSpeedX == null && dataHeartX == null && dataClimbX == null) {
			log("drawSelectorCircle: - returning no data!");
			return;
		}

		// Find the closest point
		closestPositionSpeed = 0;
		closestPositionClimb = 0;
		closestPositionHeart = 0;

		// -1 marks a series that is hidden and so not interpolated.
		dtS = -1.0;
		dtC = -1.0;
		dtH = -1.0;

		if (boolDrawSpeed) {
			// findClosestPosition is 1-based, so subtracting 1 gives a list index. An empty list
			// gives -1, and a hidden series keeps index 0.
			closestPositionSpeed = findClosestPosition(selectorX, dataSpeedX) - 1;
		}

		if (boolDrawClimb) {
			closestPositionClimb = findClosestPosition(selectorX, dataClimbX) - 1;
		}

		if (boolDrawPulse) {
			closestPositionHeart = findClosestPosition(selectorX, dataHeartX) - 1;
		}

		// Stop at the last point of any data set
		if (dataSpeedX != null
				&& closestPositionSpeed + 1 == dataSpeedX.size()
				|| dataClimbX != null
				&& closestPositionClimb + 1 == dataClimbX.size() || dataHeartX != null
				&& closestPositionHeart + 1 == dataHeartX.size()) {
			// Reached when the nearest point of any non-null set is its last point, because the
			// interpolation below reads the point after it. && binds tighter than ||. A hidden set
			// keeps index 0, so it triggers this only when it has exactly one point.
			log("RETURNING EARLY END OF POINTS");
			return;
		}

		if (dataSpeed != null && boolDrawSpeed)
			targetSpeed = dataSpeed.get(closestPositionSpeed);
		if (dataClimb != null && boolDrawClimb)
			targetClimb = dataClimb.get(closestPositionClimb);
		if (dataHeart != null && boolDrawPulse)
			targetHeart = dataHeart.get(closestPositionHeart);



		// Moving left, the point to the left of the selector becomes the target and the one to its
		// right becomes previous. The circle is then interpolated from previous toward target.
		if (touchDirection == DIRECTION_LEFT) {

			/**
			 * CLIMB
			 */
			if (dataClimb != null && boolDrawClimb) {
				if (selectorX < targetClimb.getPathPoint().x) {
					previousClimb = targetClimb;
					targetClimb = dataClimb.get(closestPositionClimb - 1);
				} else {
					previousClimb = dataClimb.get(closestPositionClimb + 1);
				}

				// Example: previous.x 100, target.x 90, selectorX 97 gives 3 / 10, so percent is
				// 30 and lerp lands 30% of the way from previous toward target.
				selectorDistance = previousClimb.getPathPoint().x - selectorX;
				entireDistance = previousClimb.getPathPoint().x
						- targetClimb.getPathPoint().x;
			}

			/**
			 * SPEED
			 */
			if (dataSpeed != null && boolDrawSpeed) {
				if (selectorX < targetSpeed.getPathPoint().x) {
					previousSpeed = targetSpeed;
					targetSpeed = dataSpeed.get(closestPositionSpeed - 1);
				} else {
					previousSpeed = dataSpeed.get(closestPositionSpeed + 1);
				}

				selectorDistance = previousSpeed.getPathPoint().x - selectorX;
				entireDistance = previousSpeed.getPathPoint().x
						- targetSpeed.getPathPoint().x;
			}
			/**
			 * HEART
			 */
			if (dataHeart != null && boolDrawPulse) {
				if (selectorX < targetHeart.getPathPoint().x) {
					previousHeart = targetHeart;
					targetHeart = dataHeart.get(closestPositionHeart - 1);
				} else {
					previousHeart = dataHeart.get(closestPositionHeart + 1);
				}

				selectorDistance = previousHeart.getPathPoint().x - selectorX;
				entireDistance = previousHeart.getPathPoint().x
						- targetHeart.getPathPoint().x;
			}

			// selectorDistance and entireDistance are overwritten by each enabled block, so each
			// series below recomputes the fraction from its own neighbouring points.
			percent = (selectorDistance / entireDistance) * 100;

			if (boolDrawSpeed) {
				percent = percentBetween(previousSpeed.getPathPoint(), targetSpeed.getPathPoint(), selectorX);
				interpolatedYSpeed = lerp(previousSpeed.getPathPoint().y,
						targetSpeed.getPathPoint().y, percent / 100);
				interpolatedSpeed = lerp(previousSpeed.getSpeed(),
						targetSpeed.getSpeed(), percent / 100);
				dtS = Math.floor(interpolatedSpeed);
			}

			if (boolDrawClimb) {
				percent = percentBetween(previousClimb.getPathPoint(), targetClimb.getPathPoint(), selectorX);
				interpolatedYClimb = lerp(previousClimb.getPathPoint().y,
						targetClimb.getPathPoint().y, percent / 100);
				interpolatedClimb = lerp(previousClimb.getElevation(),
						targetClimb.getElevation(), percent / 100);
				dtC = Math.floor(interpolatedClimb);
			}

			if (boolDrawPulse) {
				percent = percentBetween(previousHeart.getPathPoint(), targetHeart.getPathPoint(), selectorX);
				interpolatedYHeart = lerp(previousHeart.getPathPoint().y,
						targetHeart.getPathPoint().y, percent / 100);
				interpolatedHeart = lerp(previousHeart.getHeart(),
						targetHeart.getHeart(), percent / 100);
				dtH = Math.floor(interpolatedHeart);
			}

			// Only one circle is drawn: on the heart line if shown, else on speed, else on climb.
			if (boolDrawPulse) {
				// Draw circle on path
				canvas.drawCircle(selectorX, interpolatedYHeart,
						dpToPx(4), paintCircleBlue);
			} else if (boolDrawSpeed) {
				// Draw circle on path
				canvas.drawCircle(selectorX, interpolatedYSpeed,
						dpToPx(4), paintCircleBlue);
			} else if (boolDrawClimb) {
				// Draw circle on path
				canvas.drawCircle(selectorX, interpolatedYClimb,
						dpToPx(4), paintCircleBlue);
			}

			// Notify listener about the selected values
			if (mInterface != null)
				mInterface.onSelectorDataChanged(dtS, dtC, dtH);

			log("DRAWING CIRCLE AT: selectorX: " + selectorX
					+ " interpolatedYSpeed: " + interpolatedYSpeed);

		} else if (touchDirection == DIRECTION_RIGHT) {
			/**
			 * CLIMB
			 */
			if (dataClimb != null && boolDrawClimb) {
				// Mirror of the left case, so previous is the left point and target the right one.
				// Both distances come out negative, and their ratio is still 0..1. Example:
				// previous 90, target 100, selector 93 gives -3 / -10, so percent is 30.
				if (selectorX > targetClimb.getPathPoint().x) {
					previousClimb = targetClimb;
					targetClimb = dataClimb.get(closestPositionClimb + 1);
				} else {
					// At the first point with the selector left of it there is no neighbour. The
					// method returns without drawing a circle or notifying the listener.
					if (closestPositionClimb - 1 < 0) {
						previousClimb = dataClimb.get(closestPositionClimb);
						return;
					} else {
						previousClimb = dataClimb.get(closestPositionClimb - 1);
					}
				}

				selectorDistance = previousClimb.getPathPoint().x - selectorX;
				entireDistance = previousClimb.getPathPoint().x
						- targetClimb.getPathPoint().x;
			}
			/**
			 * SPEED
			 */
			if (dataSpeed != null && boolDrawSpeed) {
				if (selectorX > targetSpeed.getPathPoint().x) {
					previousSpeed = targetSpeed;
					targetSpeed = dataSpeed.get(closestPositionSpeed + 1);
				} else {
					if (closestPositionSpeed - 1 < 0) {
						previousSpeed = dataSpeed.get(closestPositionSpeed);
						return;
					} else {
						previousSpeed = dataSpeed.get(closestPositionSpeed - 1);
					}
				}

				selectorDistance = previousSpeed.getPathPoint().x - selectorX;
				entireDistance = previousSpeed.getPathPoint().x
						- targetSpeed.getPathPoint().x;
			}
			/**
			 * HEART
			 */
			if (dataHeart != null && boolDrawPulse) {
				if (selectorX > targetHeart.getPathPoint().x) {
					previousHeart = targetHeart;
					targetHeart = dataHeart.get(closestPositionHeart + 1);
				} else {
					if (closestPositionHeart - 1 < 0) {
						previousHeart = dataHeart.get(closestPositionHeart);
						return;
					} else {
						previousHeart = dataHeart.get(closestPositionHeart - 1);
					}
				}

				selectorDistance = previousHeart.getPathPoint().x - selectorX;
				entireDistance = previousHeart.getPathPoint().x
						- targetHeart.getPathPoint().x;
			}

			percent = (selectorDistance / entireDistance) * 100;

			if (boolDrawSpeed) {
				percent = percentBetween(previousSpeed.getPathPoint(), targetSpeed.getPathPoint(), selectorX);
				interpolatedYSpeed = lerp(previousSpeed.getPathPoint().y,
						targetSpeed.getPathPoint().y, percent / 100);
				interpolatedSpeed = lerp(previousSpeed.getSpeed(),
						targetSpeed.getSpeed(), percent / 100);
				dtS = Math.floor(interpolatedSpeed);
			}

			if (boolDrawClimb) {
				percent = percentBetween(previousClimb.getPathPoint(), targetClimb.getPathPoint(), selectorX);
				interpolatedYClimb = lerp(previousClimb.getPathPoint().y,
						targetClimb.getPathPoint().y, percent / 100);
				interpolatedClimb = lerp(previousClimb.getElevation(),
						targetClimb.getElevation(), percent / 100);
				dtC = Math.floor(interpolatedClimb);
			}

			if (boolDrawPulse) {
				percent = percentBetween(previousHeart.getPathPoint(), targetHeart.getPathPoint(), selectorX);
				interpolatedYHeart = lerp(previousHeart.getPathPoint().y,
						targetHeart.getPathPoint().y, percent / 100);
				interpolatedHeart = lerp(previousHeart.getHeart(),
						targetHeart.getHeart(), percent / 100);
				dtH = Math.floor(interpolatedHeart);
			}

			if (mInterface != null)
				mInterface.onSelectorDataChanged(dtS, dtC, dtH);

			if (boolDrawPulse) {
				// Draw circle on path
				canvas.drawCircle(selectorX, interpolatedYHeart,
						dpToPx(4), paintCircleBlue);
			} else if (boolDrawSpeed) {
				// Draw circle on path
				canvas.drawCircle(selectorX, interpolatedYSpeed,
						dpToPx(4), paintCircleBlue);
			} else if (boolDrawClimb) {
				// Draw circle on path
				canvas.drawCircle(selectorX, interpolatedYClimb,
						dpToPx(4), paintCircleBlue);
			}
		} else {
			log("DIRECTION IS 0 - NOT DRAWING");
		}

		log("drawSelectorCircle - END");
	}

	private void drawNoData(Canvas canvas) {
		// This covers the whole view. The message is drawn roughly at its centre.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paintBackground);
		
		String noDataText = getContext().getResources().getString(
				R.string.no_data);

		// Measure the text first in order to center it
		paintSelectorText.getTextBounds(noDataText, 0, noDataText.length(),
				textBounds);
		textBounds.width();

		// Draw text
		canvas.drawText(noDataText, (getWidth() / 2) - textBounds.width() / 2,
				(getHeight() / 2) - textBounds.height() / 2, paintSelectorText);
	}

	// Previous touch coordinates, used to find the direction of movement
	float touchXprevious = -1;

	float touchYprevious = -1;

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		touchX = e.getX();
		touchY = e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			log("MotionEvent.ACTION_DOWN");
			isTouchInProgress = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			log("MotionEvent.ACTION_UP");
			isTouchInProgress = false;
			invalidate();
			
			if (mInterface != null) {
				mInterface.onSelectorDataChanged(-1,-1,-1);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			log("MotionEvent.ACTION_MOVE");

			// A positive dx means the finger moved left. Example: 200 to 190 gives dx 10, so the
			// direction is left.
			dx = touchXprevious - touchX;
			dy = touchYprevious - touchY;

			// Direction changes only when horizontal movement dominates. It is not reset on
			// ACTION_UP, so the next gesture starts with the last direction.
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					touchDirection = DIRECTION_LEFT;
				} else {
					touchDirection = DIRECTION_RIGHT;
				}
			}
			isTouchInProgress = true;
			invalidate();

			break;
		// Any other action, including cancel and unmasked multi-touch pointer actions, ends the
		// selection like ACTION_UP.
		default:
			log("MotionEvent.ACTION_UP");
			isTouchInProgress = false;
			invalidate();
			
			if (mInterface != null) {
				mInterface.onSelectorDataChanged(-1,-1,-1);
			}
			break;
		}

		// Updated on every event, so the first ACTION_MOVE compares against the ACTION_DOWN
		// position.
		touchXprevious = touchX;
		touchYprevious = touchY;

		// Consuming every event keeps the MOVE and UP events coming to this view.
		return true;
	}

	private void calculateMaxScale() {
		String tmp = getMaxScale().toString();

		// The long goes through its string form into an int, so a maximum above Integer.MAX_VALUE
		// would throw NumberFormatException.
		scaleMaxValue = Integer.valueOf(tmp);
		log("scaleMaxValue: " + scaleMaxValue);
	}

	private Long getMaxScale() {
		log("getMaxScale()");

		ArrayList<Float> tmp = null;

		// The getters fill any series that was never set with its getFakeBarData.
		if (boolDrawSpeed) {
			tmp = new ArrayList<Float>(getDataSpeed().size());
			for (int i = 0; i < getDataSpeed().size(); i++) {
				tmp.add(getDataSpeed().get(i).getSpeed());
			}
		}

		ArrayList<Float> tmp2 = null;
		if (boolDrawClimb) {
			tmp2 = new ArrayList<Float>(getDataClimb().size());
			for (int i = 0; i < getDataClimb().size(); i++) {
				tmp2.add(getDataClimb().get(i).getElevation());
			}
		}

		ArrayList<Float> tmp3 = null;
		if (boolDrawPulse) {
			tmp3 = new ArrayList<Float>(getDataHeart().size());
			for (int i = 0; i < getDataHeart().size(); i++) {
				tmp3.add(getDataHeart().get(i).getHeart());
			}
		}

		scaleClimb = 0;
		scaleHeart = 0;
		scaleSpeed = 0;

		// A hidden or empty series keeps 1, which getComputeScale rounds up to 50.
		maxSpeedValue = 1;
		maxClimbValue = 1;
		maxHeartValue = 1;
		if (tmp != null && tmp.size() > 0)
			maxSpeedValue = Collections.max(tmp);

		if (tmp2 != null && tmp2.size() > 0)
			maxClimbValue = Collections.max(tmp2);

		if (tmp3 != null && tmp3.size() > 0)
			maxHeartValue = Collections.max(tmp3);

		float maxValue;

		// Speed wins ties for the greatest. Otherwise, when climb is not strictly greatest,
		// heart's maximum is used.
		if (maxSpeedValue >= maxClimbValue && maxSpeedValue >= maxHeartValue) {
			maxValue = maxSpeedValue;
		} else if (maxClimbValue > maxSpeedValue
				&& maxClimbValue > maxHeartValue) {
			log("maxClimbValue > maxSpeedValue " + maxClimbValue + " >"
					+ maxSpeedValue);
			maxValue = maxClimbValue;
		} else {
			log("maxHeartValue > maxSpeedValue " + maxHeartValue + " >"
					+ maxSpeedValue);
			maxValue = maxHeartValue;
		}

		log("tmpReturnetValue(): " + (long) (maxSpeedValue));

		scaleToReturn = getComputeScale(maxValue);

		// Value of one scale step and the top of the tenth scale bar
		long lowerNumber = scaleToReturn / 10;
		float topBoundsARea = barHeight - (barPaddingHorizontal * 10);

		// Each series gets its own pixels-per-unit factor from its own nominal scale, while the
		// axis labels follow the combined maximum. Example: barPaddingHorizontal 28 and max speed
		// 45 give a scale of 75, so 7.5 units per step and 28 / 7.5 ≈ 3.73 px per unit.
		scaleSpeed = barPaddingHorizontal / (getComputeScale(maxSpeedValue) / (float) 10);
		scaleClimb = barPaddingHorizontal / (getComputeScale(maxClimbValue) / (float) 10);
		scaleHeart = barPaddingHorizontal / (getComputeScale(maxHeartValue) / (float) 10);

		log("maxSpeedValue: " + maxSpeedValue);
		log("scaleSpeed   : " + scaleSpeed);
		log("maxClimbValue: " + maxClimbValue);
		log("scaleClimb   : " + scaleClimb);
		log("maxHeartValue: " + maxHeartValue);
		log("scaleHeart   : " + scaleHeart);

		return scaleToReturn;
	}

	/**
	 * Rounds a maximum up to the next band of 50. Values in the top 10 of a band get 25 extra
	 * headroom. Examples: 30 gives 50, 45 gives 75, 95 gives 120, 280 gives 300. Above 300 the
	 * value itself is used, truncated, so 301.7 gives 301. Anything at or below 40, negatives
	 * included, gives 50.
	 */
	private long getComputeScale(float maxSpeedValue) {
		long scaleToReturn;
		if (maxSpeedValue <= 50) {
			if (maxSpeedValue == 50 || maxSpeedValue > 40) {
				scaleToReturn = 75;
			} else {
				scaleToReturn = 50;
			}
		} else if (maxSpeedValue <= 100) {
			if (maxSpeedValue == 100 || maxSpeedValue > 90) {
				scaleToReturn = 120;
			} else {
				scaleToReturn = 100;
			}
		} else if (maxSpeedValue <= 150) {
			if (maxSpeedValue == 150 || maxSpeedValue > 140) {
				scaleToReturn = 175;
			} else {
				scaleToReturn = 150;
			}
		} else if (maxSpeedValue <= 200) {
			if (maxSpeedValue == 200 || maxSpeedValue > 190) {
				scaleToReturn = 225;
			} else {
				scaleToReturn = 200;
			}
		} else if (maxSpeedValue <= 250) {
			if (maxSpeedValue == 250 || maxSpeedValue > 240) {
				scaleToReturn = 275;
			} else {
				scaleToReturn = 250;
			}
		} else if (maxSpeedValue <= 300) {
			scaleToReturn = 300;
		} else {
			scaleToReturn = (long) maxSpeedValue;
		}
		log("returned computedScale: for " + maxSpeedValue + "   >  "
				+ scaleToReturn);
		return scaleToReturn;
	}

	/**
	 * Finds closest position to our selector
	 * 
	 * @param of
	 *            x position of the selector
	 * @param in
	 *            x positions of the data points
	 * @return 1-based index of the closest point, 0 if there are no points
	 */
	private int findClosestPosition(float of, ArrayList<Float> in) {
		// Find closest position to selector line to find corresponding
		// position on bar chart
		int closesPosition = 0;

		float currentDiff;
		// Starts above any realistic pixel distance, so the first point always wins. On a tie the
		// earlier point is kept, and an empty list returns 0.
		float closest = Integer.MAX_VALUE;

		// Calculate closest distance
		int iterationNumber = 0;
		for (Float value : in) {
			iterationNumber++;
			currentDiff = Math.abs(value - of);
			if (currentDiff < closest) {
				closest = currentDiff;
				closesPosition = iterationNumber;
			}
		}
		return closesPosition;
	}

	/**
	 * f = 0 returns a and f = 1 returns b; values outside 0..1 extrapolate.
	 */
	private float lerp(float a, float b, float f) {
		return (b - a) * f + a;
	}

	/**
	 * Share, in percent, of the way from previous to target at which x lies.
	 */
	private float percentBetween(PointF previous, PointF target, float x) {
		return ((previous.x - x) / (previous.x - target.x)) * 100;
	}

	/**
	 * Get averaged data
	 * 
	 * @param dataToParse
	 */
	private ArrayList<BarDataSpeed> prepareDataSpeed(
			ArrayList<BarDataSpeed> dataToParse) {
		// Reads barWidth, so it must run after onLayout. With barWidth 0 and a non-empty list,
		// numOfPoints is 0, no bucket ever fills, and the result is empty.
		log("prepareDataSpeed - START");

		// Number of points that fit into the drawing area
		int numOfPoints = (int) (barWidth / widthOfOnePoint);
		// Only as many points as fit at widthOfOnePoint spacing are kept.
		pdsNumOfPoints = numOfPoints;
		pdsNumOfPointsAbove = dataToParse.size() - pdsNumOfPoints;
		log("widthOfOnePointSpeed    : " + widthOfOnePoint);
		log("dataToParse.size() : " + dataToParse.size());
		log("numOfPointsThatFit : " + pdsNumOfPoints);
		log("numOfPointsAbove   : " + pdsNumOfPointsAbove);

		// If data we get doesnt exceed the number of points that fit return it right away
		if (dataToParse.size() <= pdsNumOfPoints) {
			log("prepareDataSpeed - END - RETURNING EARLY");
			// Spreads the points over the drawable width. An empty list divides by zero and gives
			// an infinite width with no points.
			widthOfOnePointSpeed = (float) (barWidth - padding)
					/ dataToParse.size();
			return dataToParse;
		}

		// Data to return
		ArrayList<BarDataSpeed> dataToReturn = new ArrayList<BarDataSpeed>(
				numOfPoints);

		int currentPoint = 0;
		float avergeValue = 0;
		// Samples per output point. A bucket is emitted once its count reaches this ratio, so
		// buckets hold ceil(ratio) samples and a trailing partial bucket is dropped. Example: 160
		// slots and 1000 samples give a ratio of 6.25 and buckets of 7, so 142 points come from
		// 994 samples and the last 6 are dropped.
		double pdsNumberWitchToShrink = (double) dataToParse.size()
				/ (double) numOfPoints;
		log("pdsNumberWitchToShrink: " + pdsNumberWitchToShrink);
		for (int i = 0; i < dataToParse.size(); i++) {
			currentPoint++;
			avergeValue += dataToParse.get(i).getSpeed();
			// The same rule applies in the climb and heart versions.
			if (currentPoint >= pdsNumberWitchToShrink) {
				dataToReturn.add(new BarDataSpeed(avergeValue / currentPoint));

				currentPoint = 0;
				avergeValue = 0;
			}
		}

		widthOfOnePointSpeed = (float) (barWidth - padding)
				/ dataToReturn.size();

		log("numOfPoints AFTER     : " + dataToReturn.size());

		log("prepareDataSpeed - END");
		return dataToReturn;
	}

	private ArrayList<BarDataClimb> prepareDataClimb(
			ArrayList<BarDataClimb> dataToParse) {
		log("prepareDataClimb - START");
		ArrayList<BarDataClimb> dataToReturn = new ArrayList<BarDataClimb>();

		// Number of points that fit into the drawing area
		int numOfPoints = (int) (barWidth / widthOfOnePoint);
		pdsNumOfPoints = numOfPoints;
		pdsNumOfPointsAbove = dataToParse.size() - pdsNumOfPoints;
		log("widthOfOnePointSpeed    : " + widthOfOnePoint);
		log("dataToParse.size() : " + dataToParse.size());
		log("numOfPointsThatFit : " + pdsNumOfPoints);
		log("numOfPointsAbove   : " + pdsNumOfPointsAbove);

		// If data we get doesnt exceed the number of points that fit return it right away
		if (dataToParse.size() <= pdsNumOfPoints) {
			log("prepareDataSpeed - END - RETURNING EARLY");
			widthOfOnePointClimb = (float) (barWidth - padding)
					/ dataToParse.size();
			return dataToParse;
		}

		// Data to return
		dataToReturn = new ArrayList<BarDataClimb>(numOfPoints);

		int currentPoint = 0;
		float averageValue = 0;
		double pdsNumberWitchToShrink = (double) dataToParse.size()
				/ (double) numOfPoints;
		log("pdsNumberWitchToShrink: " + pdsNumberWitchToShrink);
		for (int i = 0; i < dataToParse.size(); i++) {
			currentPoint++;
			averageValue += dataToParse.get(i).getElevation();
			if (currentPoint >= pdsNumberWitchToShrink) {
				dataToReturn.add(new BarDataClimb(averageValue / currentPoint));

				currentPoint = 0;
				averageValue = 0;
			}
		}

		widthOfOnePointClimb = (float) (barWidth - padding)
				/ dataToReturn.size();

		// If the points do not fill the whole width, spread the remaining
		// space between them
		log("widthOfOnePointClimb: " + widthOfOnePointClimb);
		// widthOfOnePointClimb times the count equals barWidth - padding apart from float
		// rounding, so this adds at most that residue.
		float tmp = (widthOfOnePointClimb * dataToReturn.size());
		if (tmp < (barWidth - padding)) {
			log("tmp: " + tmp);
			tmp = (barWidth - padding) - tmp;
			log("tmp2: " + tmp);
			tmp = tmp / (float) dataToReturn.size();
			log("tmp3: " + tmp);
			widthOfOnePointClimb += tmp;
			log("widthOfOnePointClimb: " + widthOfOnePointClimb);
		}

		log("prepareDataClimb - END");
		return dataToReturn;
	}

	private ArrayList<BarDataHeart> prepareDataHeart(
			ArrayList<BarDataHeart> dataToParse) {
		log("prepareDataHeart - START");
		ArrayList<BarDataHeart> dataToReturn = new ArrayList<BarDataHeart>();

		// Number of points that fit into the drawing area
		int numOfPoints = (int) (barWidth / widthOfOnePoint);
		pdsNumOfPoints = numOfPoints;
		pdsNumOfPointsAbove = dataToParse.size() - pdsNumOfPoints;
		log("widthOfOnePointSpeed    : " + widthOfOnePoint);
		log("dataToParse.size() : " + dataToParse.size());
		log("numOfPointsThatFit : " + pdsNumOfPoints);
		log("numOfPointsAbove   : " + pdsNumOfPointsAbove);

		// If data we get doesnt exceed the number of points that fit return it right away
		if (dataToParse.size() <= pdsNumOfPoints) {
			log("prepareDataSpeed - END - RETURNING EARLY");
			widthOfOnePointHeart = (float) (barWidth - padding)
					/ dataToParse.size();
			return dataToParse;
		}

		// Data to return
		dataToReturn = new ArrayList<BarDataHeart>(numOfPoints);

		int currentPoint = 0;
		float averageValue = 0;
		double pdsNumberWitchToShrink = (double) dataToParse.size()
				/ (double) numOfPoints;
		log("pdsNumberWitchToShrink: " + pdsNumberWitchToShrink);
		for (int i = 0; i < dataToParse.size(); i++) {
			currentPoint++;
			averageValue += dataToParse.get(i).getHeart();
			if (currentPoint >= pdsNumberWitchToShrink) {
				// Each averaged heart point keeps the time of the last sample in its bucket.
				dataToReturn.add(new BarDataHeart(averageValue / currentPoint,
						dataToParse.get(i).getTime()));
				currentPoint = 0;
				averageValue = 0;
			}
		}

		widthOfOnePointHeart = (float) (barWidth - padding)
				/ dataToReturn.size();

		log("prepareDataHeart - END");
		return dataToReturn;
	}

	private void calculateSpeedClimbScale() {

	}

	public void drawNoData(boolean bool) {
		boolDrawNoData = bool;
		invalidate();
	}

	public ArrayList<BarDataClimb> getDataClimb() {

		if (dataClimb == null) {
			// prepareDataClimb reads barWidth, so a first call before layout prepares against zero
			// width.
			dataClimb = prepareDataClimb(BarDataClimb.getFakeBarData());
		}

		return dataClimb;
	}

	/**
	 * Clearing pathClimb makes the next draw rebuild the path and the stored path points.
	 */
	public void setDataClimb(ArrayList<BarDataClimb> data) {
		dataClimb = prepareDataClimb(data);
		pathClimb = null;
	}

	public ArrayList<BarDataHeart> getDataHeart() {

		if (dataHeart == null) {
			dataHeart = prepareDataHeart(BarDataHeart.getFakeBarData());
			// Calculate average
			float average = 0f;

			for (int i = 0; i < dataHeart.size(); i++) {
				average += dataHeart.get(i).getHeart();
			}

			// Only this fallback path and setDataHeart compute the average. An empty list gives
			// NaN.
			averageHeart = (float) average / (float) dataHeart.size();
		}

		return dataHeart;
	}

	public void setDataHeart(ArrayList<BarDataHeart> data) {
		dataHeart = prepareDataHeart(data);

		// Calculate average
		float average = 0f;

		for (int i = 0; i < dataHeart.size(); i++) {
			average += dataHeart.get(i).getHeart();
		}

		// An empty list makes this 0 / 0, which is NaN.
		averageHeart = (float) average / (float) dataHeart.size();
		pathHeart = null;
		pathHeartAverage = null;
	}

	public ArrayList<BarDataSpeed> getDataSpeed() {
		if (dataSpeed == null) {
			dataSpeed = prepareDataSpeed(BarDataSpeed.getFakeBarData());
		}

		return dataSpeed;
	}

	public void setDataSpeed(ArrayList<BarDataSpeed> data) {
		dataSpeed = prepareDataSpeed(data);
		pathSpeed = null;
		pathSpeedAverge = null;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setMultipleData(ArrayList<BarDataSpeed> dataSpeed,
			ArrayList<BarDataClimb> dataClimb, float distance,
			float averageSpeed) {
		log("setMultipleData = start");

		setDataSpeed(dataSpeed);
		setDataClimb(dataClimb);
		this.distance = distance;
		this.averageSpeed = averageSpeed;

		log("width of one point: " + widthOfOnePoint);

		// Find biggest of the arrays
		if (dataSpeed.size() >= dataClimb.size()
				&& dataHeart != null
				&& dataSpeed.size() >= dataHeart.size()) {

		} else if (dataClimb.size() >= dataSpeed.size()
				&& dataHeart != null
				&& dataClimb.size() >= dataHeart.size()) {

		} else if (dataHeart != null
				&& dataHeart.size() >= dataSpeed.size()
				&& dataHeart != null
				&& dataHeart.size() >= dataClimb.size()){

		} else {

		}

		drawNoData(false);
		// All flags are cleared first so each toggle below flips its series on. Each toggle
		// recomputes the scale, invalidates and notifies the listener.
		boolDrawSpeed = false;
		boolDrawClimb = false;
		boolDrawPulse = false;
		// Heart is not toggled here, so it stays hidden after this overload.
		toggleSpeed();
		toggleClimb();
		log("setMultipleData = END");
	}

	public void setMultipleData(ArrayList<BarDataSpeed> dataSpeed,
			ArrayList<BarDataClimb> dataClimb,
			ArrayList<BarDataHeart> dataHeart, float distance,
			float averageSpeed, long duration) {
		log("setMultipleData = start");

		setDataSpeed(dataSpeed);
		setDataClimb(dataClimb);
		setDataHeart(dataHeart);
		this.distance = distance;
		this.averageSpeed = averageSpeed;
		this.duration = duration;

		log("width of one point: " + widthOfOnePointSpeed);

		// Find biggest of the arrays
		if (dataSpeed.size() >= dataClimb.size()
				&& dataSpeed.size() >= dataHeart.size()) {

		} else if (dataClimb.size() >= dataSpeed.size()
				&& dataClimb.size() >= dataHeart.size()) {

		} else if (dataHeart.size() >= dataSpeed.size()
				&& dataHeart.size() >= dataClimb.size()) {

		}

		drawNoData(false);
		boolDrawSpeed = false;
		boolDrawClimb = false;
		boolDrawPulse = false;
		toggleSpeed();
		toggleClimb();
		togglePulse();
		log("setMultipleData = END");
	}

	public boolean toggleSpeed() {
		if (boolDrawSpeed) {
			boolDrawSpeed = false;
		} else {
			boolDrawSpeed = true;
		}

		// The scale depends on which series are shown, so it is recomputed on every toggle.
		calculateMaxScale();

		invalidate();

		if (mInterface != null)
			mInterface.onDrawingSpeed(boolDrawSpeed);

		return boolDrawSpeed;
	}

	public boolean toggleClimb() {
		if (boolDrawClimb) {
			boolDrawClimb = false;
		} else {
			boolDrawClimb = true;
		}

		calculateMaxScale();

		invalidate();

		if (mInterface != null)
			mInterface.onDrawingClimb(boolDrawClimb);

		return boolDrawClimb;
	}

	public boolean togglePulse() {
		if (boolDrawPulse) {
			boolDrawPulse = false;
		} else {
			boolDrawPulse = true;
		}

		calculateMaxScale();

		invalidate();

		if (mInterface != null)
			mInterface.onDrawingPulse(boolDrawPulse);

		return boolDrawPulse;
	}

	private void log(String s) {
		if (DEBUG) {
			Log.d(TAG, s);
		}
	}

	public int dpToPx(int dp) {
		return DUV.dpToPx(dp, getContext());
	}

	public float dpToPx(float dp) {
		return DUV.dpToPx(dp, getContext());
	}

}
