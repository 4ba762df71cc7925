/*
 * Turns a workout's recorded path and heart-rate samples into bar values for speed, elevation and
 * heart-rate charts, plus cumulative-distance labels for the x axis. Path entries are arrays read
 * as [lat, lon, time, elevation]. Speed and elevation can be smoothed by one shared exponential
 * low-pass filter, seeded with each series' first value. The elevation and heart methods also
 * write their results to the debug log as Java source lines.
 */
package com.velralia.util;

import android.location.Location;
import android.util.Log;

import com.velralia.model.Hr;
import com.velralia.model.Workout;

import weldatro.com.view.charts.Data.BarDataClimb;
import weldatro.com.view.charts.Data.BarDataHeart;
import weldatro.com.view.charts.Data.BarDataSpeed;

import java.util.ArrayList;

public class ChartUtils {
    private static final String TAG = "ChartUtils";


    /**
     * Exponential smoothing that moves oldVal 15% of the way toward val, e.g. old 10 and new 20
     * give 10 + 0.15 * 10 = 11.5.
     */
    private static float lowPass(float val, float oldVal) {
        float ALPHA = 0.15f; // smoothing factor
        return oldVal + ALPHA * (val - oldVal);
    }

    /**
     * Path entries are read as [lat, lon, time in ms, elevation]. The result holds one km/h value
     * per consecutive pair whose times differ, so it can be shorter than the path.
     */
    public static ArrayList<BarDataSpeed> prepareSpeedData(Workout w, boolean lowPass) {
        float oldVal = 0;
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < w.getPath().size(); i++) {
            xVals.add(i + "");
        }
        ArrayList<BarDataSpeed> yVals = new ArrayList<BarDataSpeed>();
        for (int i = 0; i < w.getPath().size() - 1; i++) {
            double[] start = w.getPath().get(i);
            double[] end = w.getPath().get(i + 1);
            Location locationA = new Location("");
            Location locationB = new Location("");
            locationA.setLatitude(start[0]);
            locationA.setLongitude(start[1]);
            locationB.setLatitude(end[0]);
            locationB.setLongitude(end[1]);
            // The millisecond gap is divided to seconds and truncated, so points under one second
            // apart give 0 and are skipped, which also avoids a division by zero.
            long elapsedSeconds = (long) ((end[2] - start[2]) / 1000);
            if (elapsedSeconds != 0) {
                float distanceInMeters = locationA.distanceTo(locationB);
                // climb holds metres per second; multiplying by 3.6 gives km/h, e.g. 50 m over 10
                // s is 5 m/s, shown as 18 km/h.
                float climb = distanceInMeters / elapsedSeconds;
                if (lowPass) {
                    // The first value actually added seeds the filter unsmoothed; yVals being
                    // empty decides this rather than i, since skipped pairs add nothing.
                    if (yVals.isEmpty()) {
                        oldVal = (climb * 3.6f);
                        yVals.add(new BarDataSpeed(climb * 3.6f));
                    } else {
                        oldVal = lowPass(climb * 3.6f, oldVal);
                        yVals.add(new BarDataSpeed(oldVal));
                    }
                } else {
                    yVals.add(new BarDataSpeed((float) (climb * 3.6f)));
                }
            }

        }

        return yVals;
    }

    /**
     * Returns one elevation bar per path point from index 3, so an empty path gives an empty list;
     * with lowPass the first point is kept raw and seeds the filter.
     */
    public static ArrayList<BarDataClimb> prepareClimbData(Workout w, boolean lowPass) {
        ArrayList<BarDataClimb> yVals = new ArrayList<BarDataClimb>();
        float oldVal = 0;
        for (int i = 0; i < w.getPath().size(); i++) {
            if (lowPass) {
                if (i == 0) {
                    oldVal = (float) (w.getPath().get(i)[3]);
                    yVals.add(new BarDataClimb((float) (w.getPath().get(i)[3])));
                } else {
                    oldVal = lowPass((float) (w.getPath().get(i)[3]), oldVal);
                    yVals.add(new BarDataClimb(oldVal));
                }
            } else {
                yVals.add(new BarDataClimb((float) (w.getPath().get(i)[3])));
            }
        }
        // Each value is logged as a ready-to-paste BarDataClimb constructor line.
        Log.d(TAG, "CLIMB DATA - START");
        for (int i = 0; i < yVals.size(); i++) {
            Log.d(TAG, "   dataClimb.add(new BarDataClimb(" + yVals.get(i).getElevation() + "f));");
        }
        Log.d(TAG, "CLIMB DATA - END");
        return yVals;
    }

    /**
     * One bar per heart-rate sample.
     */
    public static ArrayList<BarDataHeart> prepareHeartData(Workout w, boolean lowPass) {
        // Builds one bar per heart-rate sample from its bpm and time, in sample order.
        ArrayList<Hr> hr = w.getHrStats();
        ArrayList<BarDataHeart> yVals = new ArrayList<BarDataHeart>();
        for (int i = 0; i < hr.size(); i++) {
            yVals.add(new BarDataHeart(hr.get(i).getBpm(),
                    hr.get(i).getTime()));
        }
        Log.d(TAG, "CLIMB DATA - START");
        for (int i = 0; i < yVals.size(); i++) {
            String out = "dataClimb.add(new BarDataHeart(" + yVals.get(i).getHeart() +
                    "," + yVals.get(i).getTime() +
                    ");";
            Log.d(TAG, out);
        }
        Log.d(TAG, "CLIMB DATA - END");
        return yVals;
    }

    /**
     * Label i is the distance from the first point to point i in km; the path needs at least one
     * point, since with none the array has length 0 and writing labels[0] throws.
     */
    public static String[] prepareXAxisLabels(Workout w) {
        String[] labels = new String[w.getPath().size()];
        labels[0] = "0";
        float distanceInMeters = 0;
        for (int i = 0; i < w.getPath().size() - 1; i++) {
            double[] start = w.getPath().get(i);
            double[] end = w.getPath().get(i + 1);
            Location locationA = new Location("");
            Location locationB = new Location("");
            locationA.setLatitude(start[0]);
            locationA.setLongitude(start[1]);
            locationB.setLatitude(end[0]);
            locationB.setLongitude(end[1]);
            distanceInMeters += locationA.distanceTo(locationB);
            // Divides the running total by 1000, e.g. 1234.5 m becomes 1.2345 before formatting.
            labels[i + 1] = Tools.formatDoubleTo2Decimals(distanceInMeters / 1000f);
        }
        return labels;
    }

    /**
     * Walks forward from startPoint while each point's time is closer to hrTime / 1000 than the
     * best so far, and returns the index of the first point that is not closer.
     */
    private static int findNearestPathPoint(Workout w, Hr hrPoint, int startPoint) {
        long hrTime = hrPoint.getTime();
        long diff = Math.abs((long) w.getPath().get(startPoint)[2] - (hrTime / 1000));

        for (int i = startPoint + 1; i < w.getPath().size(); i++) {
            long time = (long) w.getPath().get(i)[2];
            long tmpDiff = Math.abs(time - (hrTime / 1000));
            if (tmpDiff < diff) {
                diff = tmpDiff;
                continue;
            } else {
                return i;
            }
        }
        // Reached only when every later point kept getting closer, and then 0 is returned rather
        // than the last index.
        return 0;

    }

}
