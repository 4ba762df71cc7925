/*
 * Draws a ten-bar chart with a date label under each bar. In plain mode each entry is one bar
 * scaled by its percentage; when drawStacked is set, each entry becomes a column of equal
 * segments, one per unit of its value. onLayout derives all geometry from the view size, and
 * onDraw then paints the background, the labels and the bars. Every draw pass reads entries 0 to
 * 9, from the set data or, while none is set, from generated placeholder data. The largest entry
 * is drawn in its own color (by percentage in plain mode, by value in stacked mode), and in plain
 * mode it also gets a rotated value label.
 */
package weldatro.com.view.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import weldatro.com.view.charts.Data.BarData;
import weldatro.com.view.charts.Utilities.DUV;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class WeldatroChartBar extends View {
    private final String TAG = getClass ().getSimpleName ();
    /**
     * log writes to Logcat only while this is true.
     */
    boolean DEBUG = false;



    Paint paintText;
    Paint paintBackground;
    Paint paintBar;
    Paint paintBarBiggest;
    Paint paintBarSmall;

    /**
     * Size in sp; init converts it to pixels with the display metrics.
     */
    int textSize = 9;


    /**
     * Pixel geometry, computed in onLayout and read by the draw methods.
     */
    int barPaddingLeft;
    int barPaddingTop;
    int barPadding;
    int textPadding;
    int barWidth;
    int barPositionBottom;
    int barPositionTop;

    int textWidth;
    int bottomTextPosition;

    boolean isAlredyDrawn = false;

    /**
     * Null until setDataSet is called; each draw method then falls back to getFakeData.
     */
    ArrayList<BarData> dataSet;


    /**
     * Scratch rectangle reused for every text measurement instead of allocating one per label.
     */
    Rect textBounds = new Rect ();
    boolean drawStacked;



    public WeldatroChartBar (Context context) {
        super (context);
        log ("constructor");
        init ();
    }

    public WeldatroChartBar (Context context, AttributeSet attrs) {
        super (context, attrs);
        log ("constructor  - AttributeSet - START");
        // init runs first because it resets drawStacked to false, so the XML attribute read next
        // wins.
        init ();
        TypedArray a = context.obtainStyledAttributes (
                attrs,
                R.styleable.WeldatroChartBar , 0, 0);

        drawStacked = a.getBoolean (R.styleable.WeldatroChartBar_drawStacked, false);
        a.recycle ();

        log ("constructor  - AttributeSet - END " + drawStacked);

    }

    public WeldatroChartBar (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        init ();
        log ("constructor STYLABLE");
        TypedArray a = context.obtainStyledAttributes (
                attrs,
                R.styleable.WeldatroChartBar , defStyle, 0);

        drawStacked = a.getBoolean (R.styleable.WeldatroChartBar_drawStacked, false);

        a.recycle ();
    }


    private void log (String s) {
        if (DEBUG) {
            Log.d(TAG,s );
        }
    }

    public void init () {
        log ("init");
        drawStacked = false;

        paintText = new Paint ();
        paintText.setColor (getResources ().getColor (R.color.app_dark_grey));
        paintText.setTextSize (TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP, textSize, getResources ().getDisplayMetrics ()));
        paintText.setAntiAlias (true);

        paintBackground = new Paint ();
        paintBackground.setColor (getResources ().getColor (android.R.color.transparent));

        paintBar = new Paint ();
        paintBar.setColor (getResources ().getColor (R.color.app_blue));

        paintBarBiggest = new Paint ();
        paintBarBiggest.setColor (getResources ().getColor (R.color.app_green));

        paintBarSmall = new Paint ();
        paintBarSmall.setColor (getResources ().getColor(R.color.app_red));
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout (changed, left, top, right, bottom);
        log ("onLayout - START");
        // Worked example at a density of 1, 320x200 px: barPadding 1, textPadding 3, barPaddingTop
        // 20, barWidth 27, barPositionBottom 160, bottomTextPosition 180.
        barPadding = dpToPx (1);
        textPadding = dpToPx (3);

        // Both operands pass through dpToPx, so this is roughly height / 10: 200 / 10 = 20 at a
        // density of 1.
        barPaddingTop = dpToPx (getHeight ()) / dpToPx (10);
        barPaddingLeft = barPaddingTop;

        // Space left after both side paddings and ten bar gaps, split into ten slots: (320 - 40 -
        // 10) / 10 = 27.
        barWidth = dpToPx (getWidth () - (barPaddingLeft + barPaddingLeft + (barPadding * 10))) / dpToPx (10);
        // Leaves a tenth of the height plus 20 dp below the bars for the labels: 200 - 20 - 20 =
        // 160.
        barPositionBottom = getHeight () - (getHeight () / 10) - dpToPx (20);

        textWidth = dpToPx (getWidth ()) / dpToPx (10);
        // The two steps reduce to barPositionBottom + barPaddingTop: 200 - 160 - 20 = 20, then 200
        // - 20 = 180.
        bottomTextPosition = getHeight () - barPositionBottom - barPaddingTop;
        bottomTextPosition = getHeight () - bottomTextPosition;
        log ("textWidth        : " + textWidth);
        log ("bottomTextPosition        : " + textWidth);
        log (" ");
        log ("barWidth         : " + barWidth);
        log ("barPositionBottom: " + barPositionBottom);
        log ("barPaddingTop   : " + barPaddingTop);
        log ("barPaddingLeft   : " + barPaddingLeft);
        log ("barPadding       : " + barPadding);
        log ("onLayout - END");

    }

    /**
     * Converts through DUV.dpToPx using this view's context.
     */
    public int dpToPx (int dp) {
        return DUV.dpToPx (dp, getContext ());
    }

    @Override
    protected void onDraw (Canvas canvas) {
        log ("onDraw - START");

        // Labels are drawn before the bars, and the bars are drawn on top.
        drawBackground (canvas);
        drawScaleHorizontal (canvas);
        if (drawStacked) {
            drawBarsStacked (canvas);
        } else {
            drawBars (canvas);
        }
        isAlredyDrawn = true;
        log ("onDraw - END");
    }

    private void drawBackground (Canvas canvas) {
        canvas.drawRect (0, 0, getWidth (), getHeight (), paintBackground);
    }

    private void drawScaleHorizontal (Canvas canvas) {
        log ("onDraw - drawScaleHorizontal - START");
        ArrayList<BarData> tmp;

        // The placeholder is rebuilt on every pass while no data is set.
        if (dataSet == null) {
            tmp = getFakeData ();
        } else {
            tmp = dataSet;
        }


        // Fixed at ten, so the list must hold at least ten entries.
        for (int i = 0; i < 10; i++) {


            String text = tmp.get (i).getDate ();
            int currentPosition = (barWidth + barPadding) * i + barPaddingLeft;

            paintText.getTextBounds (text, 0, text.length (), textBounds);
            // Centers the label under its bar: the offset is half the bar width minus the text's
            // center. With barWidth 27, the offset is 13 minus half the text width.
            float tmpPadding = textBounds.exactCenterX ();
            tmpPadding = barWidth / 2 - tmpPadding;
            canvas.drawText (text, currentPosition + tmpPadding, bottomTextPosition, paintText);
        }
        log ("onDraw - drawScaleHorizontal - END");
    }

    private void drawBars (Canvas canvas) {
        log ("onDraw - drawBars - START");
        ArrayList<BarData> tmp;

        if (dataSet == null) {
            tmp = getFakeData ();
        } else {
            tmp = dataSet;
        }

        // Index of the first entry with the highest percentage, which gets the highlight color.
        int tmpBiggestPosition = getBiggestPositionPercentage (tmp);
        boolean isDataZero = isAllZero (tmp);

        for (int i = 0; i < 10; i++) {


            double currentPercentage = tmp.get (i).getPercentage ();

            // A zero percentage is raised to 0.01, so top is still just above bottom and the bar
            // is drawn with a minimal height.
            if (currentPercentage == 0) {
                currentPercentage = 0.01;//for normaly drawing bar - there has to be minimum height greater than 0 hight and positiontop greater when postionBuutom
            }

            // Scales the usable height from barPaddingTop down to barPositionBottom. Example: 160
            // - (160 - 20) * 50 / 100 = 90. With 0.01%, 160 - 0.014 truncates to 159, giving a
            // one-pixel bar.
            int tmpPositionTop = (int) (barPositionBottom - (barPositionBottom - barPaddingTop) * currentPercentage / 100);
            int currentPosition = (barWidth + barPadding) * i + barPaddingLeft;
            RectF r = new RectF (currentPosition + barPadding,
                    tmpPositionTop,
                    currentPosition + barWidth,
                    barPositionBottom);


            log ("r: " + i + "   - " + r.toString ());
            // The highlight is skipped when every value is zero. The red check uses the original
            // percentage, not the 0.01 substitute.
            if (i == tmpBiggestPosition && !isDataZero) {
                canvas.drawRoundRect (r, 0, 0, paintBarBiggest);
                drawBiggestText (canvas, r, tmp.get (i));
            } else if (tmp.get (i).getPercentage () == 0) {
                canvas.drawRoundRect (r, 0, 0, paintBarSmall);
            } else {
                canvas.drawRoundRect (r, 0, 0, paintBar);
            }


        }

        log ("onDraw - drawBars - END");
    }

    private void drawBarsStacked (Canvas canvas) {
        log ("onDraw - drawBarsStacked - START");
        ArrayList<BarData> tmp;

        if (dataSet == null) {
            tmp = getFakeData ();
        } else {
            tmp = dataSet;
        }

        int tmpBiggestPosition = getBiggestPositionValue (tmp);
        boolean isZero = isAllZero (tmp);

        // Height of one segment: the span divided by the largest value, minus a gap, rounded.
        // Example: span 160 and largest value 15 give round(160 / 15 - 1) = round(9.67) = 10 px.
        double stackedBarHeight = ((double) (barPositionBottom - barPositionTop) / tmp.get (tmpBiggestPosition).getValue ()) - barPadding;
        stackedBarHeight = Math.round (stackedBarHeight);


        log ("SinglebarHeight: " + stackedBarHeight + "   " +
                "barPositionTop: " + barPositionTop +
                " barPositionBottom: " + barPositionBottom +
                "   value: " + tmp.get (tmpBiggestPosition).getValue ());
        for (int i = 0; i < 10; i++) {

            double currentPercentage = tmp.get (i).getPercentage ();
            double currentValue = tmp.get (i).getValue ();

            log ("ENTERING BAR: " + i + "   there should be this many bars inside: " + currentValue);


            int currentPosition = (barWidth + barPadding) * i + barPaddingLeft;

            int tmpPositionTop = barPositionTop;
            int tmpPositionBottom = barPositionBottom;

            int jCount = 0;


            // do-while, so every entry gets at least one segment, including entries with value 0.
            do {

                int tmpBottomPosition;
                int tmpTopPosition;

                log ("STACKED BAR: " + jCount);

                // A zero value draws a single sliver that is barPadding high at the baseline.
                if (currentValue == 0) {
                    tmpBottomPosition = (int) (barPositionBottom - jCount * stackedBarHeight);
                    tmpTopPosition = barPositionBottom - barPadding;
                } else {
                    // The first segment sits on the baseline; later ones start barPadding above
                    // the previous top, leaving a gap. With bottom 160 and h 10: j0 spans 150..160
                    // and j1 spans 140..149.
                    if (jCount == 0) {
                        tmpBottomPosition = (int) (barPositionBottom - jCount * stackedBarHeight);
                        tmpTopPosition = (int) ((int) (barPositionBottom - jCount * stackedBarHeight ) - stackedBarHeight);
                    } else {
                        tmpBottomPosition = (int) (barPositionBottom - barPadding - jCount * stackedBarHeight);
                        tmpTopPosition = (int) ((int) (barPositionBottom - jCount * stackedBarHeight) - stackedBarHeight);
                    }
                }

                log ("j * singleHeight: " + jCount * stackedBarHeight + "   " +
                        "barPositionTop: " + tmpTopPosition +
                        " barPositionBottom: " + tmpBottomPosition);

                RectF r = new RectF (currentPosition + barPadding,
                        tmpTopPosition,
                        currentPosition + barWidth,
                        tmpBottomPosition);

                log ("r: " + i + "   - " + r.toString ());

                if (i == tmpBiggestPosition && !isZero) {
                    canvas.drawRoundRect (r, 0, 0, paintBarBiggest);
                } else if (tmp.get (i).getValue () == 0) {
                    canvas.drawRoundRect (r, 0, 0, paintBarSmall);
                } else {
                    canvas.drawRoundRect (r, 0, 0, paintBar);
                }
                jCount++;

                // Stops after ceil(value) segments: a value of 3 draws 3 segments, and 2.5 also
                // draws 3.
                if (jCount >= currentValue) {
                    break;
                }
            } while (true);
        }

        log ("onDraw - drawBarsStacked - END");
    }

    private void drawBiggestText (Canvas canvas, RectF rectF, BarData barData) {
        log ("drawBiggestText - START");
        log ("drawBiggestText drawing possition: x:" + rectF.centerX () + "   y:" + rectF.centerY ());
        String textToDraw = barData.getValue () + " KM";

        // save/restore keeps the rotation from affecting the bars and labels drawn after this
        // call.
        canvas.save ();
        // Rotates -90 degrees about the bar's center, so the label reads upward along the bar.
        canvas.rotate (-90f, rectF.centerX (), rectF.centerY ());


        paintText.getTextBounds (textToDraw, 0, textToDraw.length (), textBounds);
        float tmpPadding = textBounds.exactCenterY ();
        tmpPadding = barWidth / 2 - tmpPadding;
        // Subtracting the text bounds' center places the middle of the text on the bar's center.
        canvas.drawText (textToDraw, rectF.centerX () - textBounds.exactCenterX (), rectF.centerY () - textBounds.exactCenterY (), paintText);


        canvas.restore ();
        log ("drawBiggestText - END");

    }

    /**
     * Returns the first index holding the maximum, so ties go to the earliest entry.
     * Collections.max throws on an empty list.
     */
    private int getBiggestPositionPercentage (ArrayList<BarData> data) {
        ArrayList<Double> tmp = new ArrayList<Double> (10);
        for (int i = 0; i < data.size (); i++) {
            tmp.add (data.get (i).getPercentage ());
        }

        double biggestNumber = Collections.max (tmp).doubleValue ();


        for (int i = 0; i < tmp.size (); i++) {

            if (tmp.get (i).doubleValue () == biggestNumber) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same as the percentage version but compares values; stacked mode uses it for the highlight
     * and the segment height.
     */
    private int getBiggestPositionValue (ArrayList<BarData> data) {
        ArrayList<Double> tmp = new ArrayList<Double> (10);
        for (int i = 0; i < data.size (); i++) {
            tmp.add (data.get (i).getValue ());
        }

        double biggestNumber = Collections.max (tmp).doubleValue ();


        for (int i = 0; i < tmp.size (); i++) {

            if (tmp.get (i).doubleValue () == biggestNumber) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Counts entries whose value is 0 in both modes, and is true only when all of them are.
     */
    private boolean isAllZero (ArrayList<BarData> data) {
        int tmpNumber = 0;
        for (int i = 0; i < data.size (); i++) {

            if (data.get (i).getValue () == 0 || data.get (i).getValue () == 0) {
                tmpNumber++;
            }

        }
        return tmpNumber == data.size ();
    }


    /**
     * Ten placeholder entries dated from nine weeks ago to this week. The stacked set uses small
     * whole first arguments so that segment counts stay low.
     */
    public ArrayList<BarData> getFakeData () {
        ArrayList<BarData> tmp = new ArrayList<BarData> ();

        if (isDrawStacked ()) {
            tmp.add (new BarData (5d, 0d, getPreviousWeek (-9)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-8)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-7)));
            tmp.add (new BarData (3d, 0d, getPreviousWeek (-6)));
            tmp.add (new BarData (15d, 0d, getPreviousWeek (-5)));
            tmp.add (new BarData (2d, 0d, getPreviousWeek (-4)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-3)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-2)));
            tmp.add (new BarData (3d, 0d, getPreviousWeek (-1)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (0)));
        } else {
            tmp.add (new BarData (54d, 100d, getPreviousWeek (-9)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-8)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-7)));
            tmp.add (new BarData (9d, 16.66d, getPreviousWeek (-6)));
            tmp.add (new BarData (2d, 3.7d, getPreviousWeek (-5)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-4)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-3)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-2)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (-1)));
            tmp.add (new BarData (0d, 0d, getPreviousWeek (0)));
        }

        for (int i = tmp.size () - 1; i == 0; i++) {
            tmp.get (i).setDate (getPreviousWeek (-i));
        }

        return tmp;
    }

    /**
     * Monday of the current week shifted by i weeks, formatted as dd/MM. For example, -1 gives the
     * previous week's Monday. Which week counts as current follows the default locale's first day
     * of the week.
     */
    protected String getPreviousWeek (int i) {
        Calendar c = Calendar.getInstance ();

        c.set (Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.add (Calendar.DATE, i * 7); // number of days to add
        DateFormat df = new SimpleDateFormat ("dd/MM", Locale.ENGLISH);
        return df.format (c.getTime ());
    }

    public ArrayList<BarData> getDataSet () {
        return dataSet;
    }

    /**
     * Keeps the caller's list rather than a copy, then overwrites the dates of entries 0 to 9 with
     * the week labels, so the list needs at least ten entries. invalidate schedules a redraw with
     * the new data.
     */
    public void setDataSet (ArrayList<BarData> dataSet) {
        this.dataSet = dataSet;
        dataSet.get (0).setDate (getPreviousWeek (-9));
        dataSet.get (1).setDate (getPreviousWeek (-8));
        dataSet.get (2).setDate (getPreviousWeek (-7));
        dataSet.get (3).setDate (getPreviousWeek (-6));
        dataSet.get (4).setDate (getPreviousWeek (-5));
        dataSet.get (5).setDate (getPreviousWeek (-4));
        dataSet.get (6).setDate (getPreviousWeek (-3));
        dataSet.get (7).setDate (getPreviousWeek (-2));
        dataSet.get (8).setDate (getPreviousWeek (-1));
        dataSet.get (9).setDate (getPreviousWeek (0));

        invalidate ();
    }

    public boolean isDrawStacked () {
        return drawStacked;
    }

    /**
     * Takes effect on the next draw; this method does not call invalidate.
     */
    public void setDrawStacked (boolean drawStacked) {
        this.drawStacked = drawStacked;
    }
}
