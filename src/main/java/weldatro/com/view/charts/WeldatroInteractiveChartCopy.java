/*
 * A custom View that draws a speed line chart: a grey background, two axes, ten dashed gridlines
 * with value labels, numbered marks along the bottom, the speed polyline and a dashed average
 * line. onLayout derives the padding and plot sizes from the view height and width, and every draw
 * step in onDraw reads those fields. The vertical scale (scaleMaxValue) is computed when the view
 * is built and again in setDataSpeed. Both the scale and the drawing read the samples through
 * getDataSpeed, which also recomputes averageSpeed as a side effect.
 */
package weldatro.com.view.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import weldatro.com.view.charts.Data.BarDataSpeed;
import weldatro.com.view.charts.Utilities.DUV;

import java.util.ArrayList;
import java.util.Collections;

public class WeldatroInteractiveChartCopy extends View {
    private final String TAG = getClass().getSimpleName();
    boolean DEBUG = true;
    int padding;
    /**
     * Top value of the vertical scale. It is always 100, 150, 200 or a larger whole number, and it
     * divides the y mapping in drawDataSpeed.
     */
    int scaleMaxValue;
    int paddingLeft;
    int barPaddingHorizontal;
    int barThickness;
    int barHeight;
    int barWidth;
    /**
     * Null until setDataSpeed is called. getDataSpeed replaces null with fake data.
     */
    ArrayList<BarDataSpeed> dataSpeed;
    /**
     * Written only by getDataSpeed, so it reflects whichever list was current at that method's
     * last call.
     */
    float averageSpeed;
    Rect textBounds = new Rect();

    // divisor of the bar width giving the spacing of the horizontal axis marks
    float distance = 2.74f;

    public WeldatroInteractiveChartCopy(Context context) {
        super(context);
        log("constructor");
        init();
    }

    public WeldatroInteractiveChartCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
        log("constructor  - AttributeSet - START");
        init();
    }

    /**
     * Field initializers run before the constructor body, so textSize is already 9 when it is read
     * here; the size is converted from sp to pixels for the current display metrics.
     */
    private void init() {
        paintText = new Paint();
        paintText.setColor(
                getResources().getColor(R.color.app_dark_grey)
        );
        paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        paintText.setAntiAlias(true);

        // SETUP PAINT FOR TEXT NEXT TO SCALE
        paintTextVertical = new Paint();
        paintTextVertical.setColor(
                getResources().getColor(R.color.app_dark_grey)
        );
        paintTextVertical.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        paintTextVertical.setAntiAlias(true);
        paintTextVertical.setTextAlign(Paint.Align.LEFT);

        // SETUP PAINT FOR BACKGROUND
        paintBackground = new Paint();
        paintBackground.setColor(getResources().getColor(R.color.app_light_grey));

        // SETUP PAINT FOR BAR CHART
        paintBar = new Paint();
        paintBar.setColor(getResources().getColor(R.color.app_blue));
        paintBar.setAntiAlias(true);

        // SETUP PAINT FOR SCALE AXIS VERTICAL
        // Setup paint for drawing dashes on skale - DASH PATH EFFECT
        float[] intervalsVertical = new float[]{dpToPx(3), dpToPx(2)};
        float phaseVertical = 0;
        DashPathEffect dashPathEffectBarsVertical = new DashPathEffect(intervalsVertical, phaseVertical);
        // setup paint
        paintBarVertical = new Paint();
        paintBarVertical.setPathEffect(dashPathEffectBarsVertical);
        paintBarVertical.setColor(getResources().getColor(R.color.app_dark_grey));
        paintBarVertical.setStyle(Paint.Style.STROKE);
        paintBarVertical.setStrokeWidth(dpToPx(1));
        paintBarVertical.setAntiAlias(true);


        // SETUP PAINT FOR DRAWING SPEED
        paintSpeed = new Paint();
        paintSpeed.setColor(getResources().getColor(R.color.app_blue));
        paintSpeed.setStyle(Paint.Style.STROKE);
        paintSpeed.setStrokeWidth(dpToPx(1));
        paintSpeed.setAntiAlias(true);

        // SETUP PAINT FOR DRAWING SPEED AVERGE
        // setup dash effect
        float[] intervals = new float[]{dpToPx(3), dpToPx(2)};
        float phase = 0;
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, phase);
        // setup paint
        paintSpeedAverge = new Paint();
        paintSpeedAverge.setPathEffect(dashPathEffect);
        paintSpeedAverge.setColor(getResources().getColor(R.color.app_blue));
        paintSpeedAverge.setStyle(Paint.Style.STROKE);
        paintSpeedAverge.setStrokeWidth(dpToPx(2));
        paintSpeedAverge.setAntiAlias(true);

        // The scale is set here from whatever getDataSpeed returns during construction, and
        // setDataSpeed reruns it.
        calculateMaxScale();
    }

    Paint paintSpeed;
    Paint paintSpeedAverge;

    /**
     * Integer pixel values set here drive all drawing, so onDraw relies on onLayout having run
     * first.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        log("onLayout - START");
        // Integer quotient of two dpToPx conversions, so any remainder is dropped.
        padding = dpToPx(getHeight()) / dpToPx(10);
        paddingLeft = padding * 2;
        // Equals barHeight / 10 truncated, so after ten steps the top gridline can sit up to 9 px
        // below the top padding.
        barPaddingHorizontal = (getHeight() - padding * 2) / 10;

        barHeight = getHeight() - padding * 2;
        barWidth = getWidth() - padding * 2;
        barThickness = dpToPx(1);

        log("padding              : " + padding);
        log("paddingLeft          : " + paddingLeft);
        log("barPaddingHorizontal : " + barPaddingHorizontal);

        log("barThickness         : " + barThickness);
        log("barWidth             : " + barWidth);
        log("barHeight            : " + barHeight);
        log("onLayout - END");
    }

    Paint paintBar;
    Paint paintBarVertical;
    Paint paintTextVertical;
    Paint paintText;
    Paint paintBackground;

    int textSize = 9;

    /**
     * Order matters: the background is painted first because each later step draws over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        log("onDraw - START");

        drawBackground(canvas);
        drawScale(canvas);

        drawScaleTextHorizontal(canvas);
        drawDataSpeed(canvas);
        log("onDraw - END");
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintBackground);
    }

    private void drawScale(Canvas canvas) {
        log("drawScale - START");

        // vertical bar
        canvas.drawLine(paddingLeft, padding, paddingLeft + barThickness, padding + barHeight, paintBar);

        // horizontal bar
        canvas.drawLine(padding, padding + barHeight, padding + barWidth, padding + barHeight + barThickness, paintBar);

        int currentBarPosition = padding + barHeight;

        // 0 value in vertical case - default value
        drawScaleTextVertical(canvas, 0, currentBarPosition);

        Path p = new Path();

        // Gridlines 1 to 10 are drawn upward from the horizontal axis, one barPaddingHorizontal
        // apart, and each one gets the label for its step.
        for (int i = 1; i < 11; i++) {
            currentBarPosition = padding + (barHeight - (barPaddingHorizontal * i));
            float startX = padding;
            float stopX = padding + barWidth;
            float startY = currentBarPosition;
            float stopY = currentBarPosition + barThickness;

            p.moveTo(startX, startY);
            p.lineTo(stopX, stopY);
            p.close();
            canvas.drawPath(p, paintBarVertical);
            // The path is reused, so it is reset to keep earlier lines out of the next drawPath.
            p.reset();
            drawScaleTextVertical(canvas, i, currentBarPosition);
        }
        log("drawScale - END");
    }

    private void drawScaleTextHorizontal(Canvas canvas) {
        log("drawScale - START");
        // With the divisor of 2.74, a barWidth of 548 gives 200 px; a barWidth under 3 gives 0,
        // and the integer division below then throws ArithmeticException.
        int distanceBetweenMarks = (int)(barWidth / distance);
        log("distanceBetweenMarks: " + distanceBetweenMarks);

        // liczba odstepow pionowych
        int numberOfDistances = barWidth / distanceBetweenMarks;

        log("numberOfDistances: " + numberOfDistances);

        // For barWidth 548 and 200 px spacing, two marks are drawn: "1" at 200 and "2" at 400,
        // both offset by paddingLeft.
        for (int i = 0; i < numberOfDistances; i++) {
            drawScaleTextHorizontal(canvas, i + 1, (i + 1) * distanceBetweenMarks);
        }
        log("drawScale - END");
    }


    private void drawScaleTextVertical(Canvas canvas, int iteration, int currentBarPosition) {
        // Integer division before multiplying: a scale of 150 gives labels 0, 15, ..., 150, and a
        // scale of 255 gives steps of 25, so the top label reads 250.
        int value = scaleMaxValue / 10;
        value = value * iteration;
        String valueString = value + "";
        paintTextVertical.getTextBounds(valueString, 0, valueString.length(), textBounds);
        // Subtracting the bounds' centre puts the label's middle on the left padding and on the
        // gridline; textBounds is shared, so it is overwritten on each call.
        canvas.drawText(valueString, padding - textBounds.exactCenterX(), currentBarPosition - textBounds.exactCenterY(), paintTextVertical);
    }


    private void drawScaleTextHorizontal(Canvas canvas, int iteration, int currentBarPosition) {
        String valueString = iteration + "";
        paintTextVertical.getTextBounds(valueString, 0, valueString.length(), textBounds);
        // Labels sit centred on the bottom axis line, shifted right by paddingLeft.
        canvas.drawText(valueString, paddingLeft + currentBarPosition - textBounds.exactCenterX(), barHeight + padding - textBounds.exactCenterY(), paintTextVertical);
    }


    private void drawDataSpeed(Canvas canvas) {
        log("drawDataSpeed - START");

        // calculate width of start and end
        float startX = paddingLeft;
        float endX = paddingLeft + barWidth - padding;

        // An empty list makes this a division by zero, giving an infinite float width.
        float widthOfOnePoint = (float)(endX - startX) / getDataSpeed().size();

        log("getDataSpeed().size(): " + getDataSpeed().size());

        log("startX: " + startX);
        log("endX: " + endX);
        log("widthOfOnePointSpeed: " + widthOfOnePoint);

        Path p = new Path();

        for (int i = 0; i < getDataSpeed().size(); i++) {
            // Points start one width to the right of paddingLeft, so the last sample lands exactly
            // on endX.
            startX = paddingLeft + (i * widthOfOnePoint) + widthOfOnePoint;
            // The speed maps to y on the 0 to scaleMaxValue scale drawn over barHeight.
            float tmpY = getDataSpeed().get(i).getSpeed() * barHeight / scaleMaxValue;
            float startY = padding + barHeight - tmpY;

            log("drawingSpeed speed: " + tmpY + "  startX: " + startX + "  startY: " + startY);

            // The first sample only positions the path; the lineTo that follows draws a
            // zero-length segment there.
            if (i == 0) {
                p.moveTo(startX, startY);
            }
            p.lineTo(startX, startY);
        }

        // This moveTo opens a new contour, so close() acts on that single point and the speed
        // polyline stays open.
        p.moveTo(padding + barWidth, padding + barHeight);
        p.close();
        canvas.drawPath(p, paintSpeed);
        p.reset();

        // The average is truncated before scaling, so 42.8 is drawn as 42.
        int avg = (int) averageSpeed;
        // Integer arithmetic: an average of 42 with barHeight 200 and scale 150 gives 8400 / 150 =
        // 56 px.
        avg = avg * barHeight / scaleMaxValue;

        log("DRAWING AVERAGE SPEED PATCH: " + avg);
        // DRAW AVERAGE SPEED LINE
        p.moveTo(paddingLeft, padding + (barHeight - avg));
        p.lineTo(padding + barWidth, padding + (barHeight - avg));
        p.close();
        canvas.drawPath(p, paintSpeedAverge);

        log("drawDataSpeed - END");
    }


    private void calculateMaxScale() {
        String tmp = getMaxScaleSpeed().toString();
        // The Long is passed through its string form; a value outside the int range makes
        // Integer.valueOf throw NumberFormatException.
        scaleMaxValue = Integer.valueOf(tmp);
    }


    private Long getMaxScaleSpeed() {
        log("getMaxScaleSpeed()");
        ArrayList<Double> tmp = new ArrayList<Double>(getDataSpeed().size());
        for (int i = 0; i < getDataSpeed().size(); i++) {
            // Each speed is floored to two decimals before the maximum is taken, so 123.456 counts
            // as 123.45.
            tmp.add(Math.floor(getDataSpeed().get(i).getSpeed() * 100.0f) / 100.0);
        }
        // Throws NoSuchElementException when the list is empty.
        double tmpReturnetValue = Collections.max(tmp);

        log("tmpReturnetValue(): " + (long) tmpReturnetValue);

        // The maximum is rounded up to the next of 100, 150 or 200; from 200 upward it is
        // truncated, so 123.45 gives 150 and 250.7 gives 250.
        return tmpReturnetValue < 100 ? 100L : tmpReturnetValue < 150 ? 150L : tmpReturnetValue < 200 ? 200L : (long) tmpReturnetValue;
    }


    /////////// GETTERS & SETTERS ////////

    public ArrayList<BarDataSpeed> getDataSpeed() {
        // Lazy fallback, so the chart has data even before setDataSpeed is called or after it is
        // given null.
        if (dataSpeed == null) {
            dataSpeed = BarDataSpeed.getFakeBarData();
        }

        averageSpeed = 0;
        for (int i = 0; i < dataSpeed.size(); i++) {
            averageSpeed += dataSpeed.get(i).getSpeed();
        }
        // Recomputed on every call; for an empty list this is 0 / 0 and averageSpeed becomes NaN.
        averageSpeed /= dataSpeed.size();

        return dataSpeed;
    }

    public void setDataSpeed(ArrayList<BarDataSpeed> dataSpeed) {
        this.dataSpeed = dataSpeed;
        // The scale must be recomputed before invalidate so that the redraw maps values against
        // the new maximum.
        calculateMaxScale();
        invalidate();
    }


    /////////////////   UTILITIES  //////////////////////
    private void log(String s) {
        // DEBUG starts true, so every draw step and every plotted point is logged.
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    public int dpToPx(int dp) {
        // Pixel conversion is left to DUV, using this view's context.
        return DUV.dpToPx(dp, getContext());
    }

}
