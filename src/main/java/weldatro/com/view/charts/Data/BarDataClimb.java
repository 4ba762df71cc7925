/*
 * Stores one bar of an elevation chart as an elevation value, an optional time and an optional
 * PointF path point, and supplies a fixed series of such bars for drawing on a canvas. The
 * constructor sets only the elevation, so time starts at 0 and pathPoint at null until their
 * setters are called. getFakeBarData builds a new list on each call, and no entry in it has its
 * time or path point set, so those stay at the defaults.
 */
package weldatro.com.view.charts.Data;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A plain mutable holder: no setter checks its argument, so any float, long or PointF reference,
 * including null, is stored as given and returned unchanged by the matching getter.
 */
public class BarDataClimb {

    /**
     * Bar value in whatever unit the caller uses; the fixed series below holds whole numbers from
     * 99 up to 160, stored as floats.
     */
    float elevation;
    /**
     * Stays 0 unless setTime is called, because the constructor does not touch it; every bar from
     * getFakeBarData keeps this 0.
     */
    long time;
    /**
     * Null until setPathPoint is called, so code reading getPathPoint on a freshly built bar must
     * expect null.
     */
    PointF pathPoint;

    /**
     * Sets only the elevation, which leaves time at 0 and pathPoint at null; this is the only
     * constructor, so every bar starts with an elevation.
     */
    public BarDataClimb(float elevation) {
        this.elevation = elevation;
    }

    public float getElevation() {
        return elevation;
    }

    /**
     * The parameter named speed is the new elevation value; it replaces the stored one with no
     * range check, so negative or NaN values are kept as they are.
     */
    public void setElevation(float speed) {
        this.elevation = speed;
    }

    public long getTime() {
        return time;
    }

    /**
     * Overwrites any earlier time; there is no check that times grow from bar to bar.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public PointF getPathPoint() {
        return pathPoint;
    }

    /**
     * Keeps the reference itself, not a copy, because PointF is a mutable object passed by
     * reference: moving the passed point later also changes what getPathPoint returns, and passing
     * null resets the bar to having no path point.
     */
    public void setPathPoint(PointF pathPoint) {
        this.pathPoint = pathPoint;
    }

    /**
     * Fixed sample elevation values [FAKE]
     *
     * @return array of Charts bar for canvas drawing
     */
    public static ArrayList<BarDataClimb> getFakeBarData() {

        // A new list is built on every call, so a caller may sort, trim or change its bars without
        // affecting the list that any other call returns.
        ArrayList<BarDataClimb> dataClimb = new ArrayList<>();

        // Each int literal is widened to float by the constructor, so 128 is stored as 128.0f;
        // list order follows the order of these calls, so index 0 holds 128.
        dataClimb.add(new BarDataClimb(128));
        dataClimb.add(new BarDataClimb(139));
        dataClimb.add(new BarDataClimb(139));
        dataClimb.add(new BarDataClimb(143));
        dataClimb.add(new BarDataClimb(144));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(143));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(144));
        dataClimb.add(new BarDataClimb(143));
        dataClimb.add(new BarDataClimb(141));
        dataClimb.add(new BarDataClimb(143));
        dataClimb.add(new BarDataClimb(147));
        dataClimb.add(new BarDataClimb(147));
        dataClimb.add(new BarDataClimb(146));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(147));
        dataClimb.add(new BarDataClimb(147));
        dataClimb.add(new BarDataClimb(148));
        dataClimb.add(new BarDataClimb(148));
        dataClimb.add(new BarDataClimb(148));
        dataClimb.add(new BarDataClimb(150));
        dataClimb.add(new BarDataClimb(150));
        dataClimb.add(new BarDataClimb(150));
        dataClimb.add(new BarDataClimb(150));
        // Start of the highest stretch: values climb from 150 through 154, 152, 156, 158 and 159
        // to the peak of 160 two lines below.
        dataClimb.add(new BarDataClimb(154));
        dataClimb.add(new BarDataClimb(152));
        dataClimb.add(new BarDataClimb(156));
        dataClimb.add(new BarDataClimb(158));
        dataClimb.add(new BarDataClimb(159));
        // 160 here and on the next line is the largest value in the whole series.
        dataClimb.add(new BarDataClimb(160));
        dataClimb.add(new BarDataClimb(160));
        dataClimb.add(new BarDataClimb(159));
        dataClimb.add(new BarDataClimb(158));
        dataClimb.add(new BarDataClimb(158));
        dataClimb.add(new BarDataClimb(159));
        dataClimb.add(new BarDataClimb(159));
        dataClimb.add(new BarDataClimb(159));
        dataClimb.add(new BarDataClimb(157));
        dataClimb.add(new BarDataClimb(156));
        // From here values fall steadily, from 150 down to 129, which then repeats five times in a
        // row.
        dataClimb.add(new BarDataClimb(150));
        dataClimb.add(new BarDataClimb(148));
        dataClimb.add(new BarDataClimb(145));
        dataClimb.add(new BarDataClimb(143));
        dataClimb.add(new BarDataClimb(141));
        dataClimb.add(new BarDataClimb(137));
        dataClimb.add(new BarDataClimb(134));
        dataClimb.add(new BarDataClimb(132));
        dataClimb.add(new BarDataClimb(130));
        dataClimb.add(new BarDataClimb(129));
        dataClimb.add(new BarDataClimb(129));
        dataClimb.add(new BarDataClimb(129));
        dataClimb.add(new BarDataClimb(129));
        dataClimb.add(new BarDataClimb(129));
        dataClimb.add(new BarDataClimb(130));
        dataClimb.add(new BarDataClimb(133));
        // A short spike to 140 before the sharpest fall in the series: from 131 to 120 in one
        // step.
        dataClimb.add(new BarDataClimb(140));
        dataClimb.add(new BarDataClimb(139));
        dataClimb.add(new BarDataClimb(138));
        dataClimb.add(new BarDataClimb(131));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(118));
        dataClimb.add(new BarDataClimb(113));
        dataClimb.add(new BarDataClimb(115));
        dataClimb.add(new BarDataClimb(117));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(118));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(123));
        dataClimb.add(new BarDataClimb(125));
        dataClimb.add(new BarDataClimb(125));
        dataClimb.add(new BarDataClimb(123));
        dataClimb.add(new BarDataClimb(125));
        dataClimb.add(new BarDataClimb(126));
        dataClimb.add(new BarDataClimb(126));
        dataClimb.add(new BarDataClimb(123));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(118));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(115));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(118));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(114));
        dataClimb.add(new BarDataClimb(112));
        dataClimb.add(new BarDataClimb(113));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(118));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(117));
        dataClimb.add(new BarDataClimb(115));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(116));
        // A drop of 9 from the previous 116, after which the values settle in the low 100s.
        dataClimb.add(new BarDataClimb(107));
        dataClimb.add(new BarDataClimb(107));
        dataClimb.add(new BarDataClimb(106));
        dataClimb.add(new BarDataClimb(104));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(102));
        dataClimb.add(new BarDataClimb(102));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(102));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(105));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(104));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(102));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(102));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(101));
        // 99 is the smallest value in the series and the only one below 100.
        dataClimb.add(new BarDataClimb(99));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(100));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(100));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(101));
        dataClimb.add(new BarDataClimb(102));
        dataClimb.add(new BarDataClimb(103));
        dataClimb.add(new BarDataClimb(107));
        dataClimb.add(new BarDataClimb(107));
        dataClimb.add(new BarDataClimb(106));
        dataClimb.add(new BarDataClimb(106));
        dataClimb.add(new BarDataClimb(105));
        dataClimb.add(new BarDataClimb(104));
        dataClimb.add(new BarDataClimb(105));
        dataClimb.add(new BarDataClimb(105));
        dataClimb.add(new BarDataClimb(108));
        dataClimb.add(new BarDataClimb(107));
        dataClimb.add(new BarDataClimb(107));
        // Values rise again from here, passing 117, 121 and 122, before a local peak of 132 a few
        // dozen entries later.
        dataClimb.add(new BarDataClimb(112));
        dataClimb.add(new BarDataClimb(112));
        dataClimb.add(new BarDataClimb(117));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(115));
        dataClimb.add(new BarDataClimb(114));
        dataClimb.add(new BarDataClimb(113));
        dataClimb.add(new BarDataClimb(112));
        dataClimb.add(new BarDataClimb(113));
        dataClimb.add(new BarDataClimb(118));
        dataClimb.add(new BarDataClimb(117));
        dataClimb.add(new BarDataClimb(113));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(121));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(124));
        dataClimb.add(new BarDataClimb(125));
        // 132 is the last local peak; the values after it fall back to 116 and end at 122.
        dataClimb.add(new BarDataClimb(132));
        dataClimb.add(new BarDataClimb(124));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(119));
        dataClimb.add(new BarDataClimb(116));
        dataClimb.add(new BarDataClimb(120));
        dataClimb.add(new BarDataClimb(122));
        dataClimb.add(new BarDataClimb(122));
        // The returned list holds one bar per add call above, 204 in all, so its last index is 203
        // and that entry holds 122.
        return dataClimb;
    }

}
