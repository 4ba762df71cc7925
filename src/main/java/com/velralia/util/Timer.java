/*
 * Holds one workout in progress and persists it through ORMLite to the activeworkouts table, with
 * @Expose fields also marked for Gson serialization. Time comes from tick(), which turns
 * wall-clock milliseconds into duration seconds after subtracting pauseTime; pauses run from
 * startPauseTime() to endPauseTime(), and recoverFromCrash() rebuilds pauseTime after a restart.
 * GPS fixes go through calculateSpeed() and newDistance() into path, whose rows are [latitude,
 * longitude, time ms, altitude] and which getPathPoint() reads back as Location objects. Before
 * posting, validateDataForPost() recomputes distance, per-kilometre splits, ascent and peak
 * altitude from path. The findDataForCounterType() and findUnitForCounterType() methods format the
 * live values for the counters listed in displayOptions.
 */
package com.velralia.util;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.maps.android.SphericalUtil;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velralia.R;
import com.velralia.model.Hr;
import com.velralia.model.Poi;
import com.velralia.model.Statistic;
import com.velralia.model.Workout;
import com.velralia.tracker.WorkoutType;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "activeworkouts")
public class Timer implements Serializable {

    private static final String TAG = Timer.class.getSimpleName();

    /**
     * Counter codes used as switch keys by findDataForCounterType and findUnitForCounterType; any
     * other value falls to their "-" defaults.
     */
    public static final int DISTANCE = 0;
    public static final int TIME = 1;
    public static final int KCAL = 2;
    public static final int SPEED = 3;
    public static final int SPEED_AVG = 4;
    public static final int SPEED_MAX = 5;
    public static final int HR = 6;

    public static int[] displayOptions = {DISTANCE, TIME, KCAL, SPEED,
            SPEED_AVG, SPEED_MAX, HR};

    @DatabaseField(generatedId = true)
    private long local_id;
    @Expose
    private boolean with_rounded_coordinates = true;
    @Expose
    private boolean manual = false;
    @DatabaseField
    private int typeId;

    @Expose
    @DatabaseField
    private String type;

    @DatabaseField
    private long userId;

    /**
     * Distance for this timer in meters
     */
    @Expose
    @DatabaseField
    private Double distance = 0d;

    /**
     * The duration of this timer in seconds
     */
    @Expose
    @DatabaseField
    private long duration;
    /**
     * Latest heart-rate sample, kept with its time in milliseconds so the HR counter can tell when
     * it is more than ten seconds old.
     */
    private Hr recentHr;
    @Expose
    @DatabaseField
    private Double calories = 0d;

    /**
     * Max speed km/h
     */
    @Expose
    @DatabaseField
    private Float max_speed = 0f;

    /**
     * Path history Latitude, Longitude, timestamp, altitude
     */
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<double[]> path = new ArrayList<double[]>();

    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Poi> poi = new ArrayList<Poi>();

    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Statistic> statistics = new ArrayList<Statistic>();
    /**
     * Wall-clock milliseconds of the first tick(); 0 means the timer has not started yet.
     */
    @DatabaseField
    private long startTime;
    /**
     * Total paused milliseconds, subtracted from elapsed time in tick() and in
     * validateTimeAfterResume().
     */
    @DatabaseField
    private long pauseTime;
    /**
     * Milliseconds when the open pause began, or 0 when no pause is open; endPauseTime() and
     * recoverFromCrash() reset it to 0.
     */
    @DatabaseField
    private long startPauseTime;
    @DatabaseField
    private boolean crashed = true;
    @DatabaseField
    private boolean isWorkoutPaused;
    /**
     * Maps the path index of the last point before a pause to that pause's length in milliseconds,
     * so calculateStatistics can take paused time out of a split.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<Integer, Long> pauseData = new HashMap<Integer, Long>();
    @Expose
    @DatabaseField
    private boolean isPoisSend;
    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Hr> hr = new ArrayList<Hr>();

    @Expose
    @DatabaseField
    private String date;
    @Expose
    @DatabaseField
    private boolean fb_share;
    @Expose
    @DatabaseField
    private String note;
    @Expose
    @DatabaseField
    private String feeling;
    /**
     * Change of speed in m/s per second between the last two fixes, set by calculateSpeed and
     * checked by isAccelerationPossible.
     */
    private float acceleration;
    @DatabaseField
    private boolean sent;
    @Expose
    @DatabaseField
    private String finish_date;
    /**
     * Weight in kg
     */
    @DatabaseField
    private float weight;
    @Expose
    @DatabaseField
    private long altitude;
    @Expose
    @DatabaseField
    private long ascent;
    /**
     * Smoothed altitudes, one per path row, filled by prepareDataForCalculation; calculateAscent
     * and calculateAltitude index into it and need it filled first.
     */
    ArrayList<Double> dataForCalculation;
    /**
     * Current speed in km/h, set by calculateSpeed.
     */
    private Double speed = 0d;
    /**
     * Two-decimal format for the speed counters, e.g. 12.3456 becomes 12.35 with the locale's
     * decimal separator.
     */
    NumberFormat nf = new DecimalFormat("##0.00");

    private boolean Debug = false;

    /**
     * Writes only when Debug is true; several methods call Log.d directly and log regardless.
     */
    private void log(String s) {
        if (Debug) {
            Log.d(TAG, s);
        }
    }

    public Timer() {
        super();
    }

    /**
     * The type id indexes WorkoutType.NAMES, so an id outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Timer(int type, long uid) {
        this.typeId = type;
        this.type = WorkoutType.NAMES[type];
        this.userId = uid;
    }

    public long getLocalId() {
        return local_id;
    }

    public boolean isWorkoutPaused() {
        return this.isWorkoutPaused;
    }

    public void setIsWorkoutPaused(boolean onPause) {
        this.isWorkoutPaused = onPause;
    }

    /**
     * Calories are recomputed from the totals so far rather than carried over from the old type;
     * the raw weight field is passed, without the 76 kg default of getWeight().
     */
    public void changeType(int newTypeId) {
        if (typeId != newTypeId) {
            typeId = newTypeId;
            type = WorkoutType.NAMES[typeId];

            calories = WorkoutType.calculateCaloriesForData(distance, duration, typeId, weight);
        }
    }

    public void validateTimeAfterResume() {
        // This moves startTime back so that the elapsed wall time minus pauseTime equals the stored
        // duration. A duration of 120 s with no pauses puts the start 120 000 ms before now.
        startTime = System.currentTimeMillis() - (duration * 1000) - pauseTime;
    }

    public void setFbShare(boolean b) {
        this.fb_share = b;
    }

    public void setNote(String text) {
        this.note = text;
    }

    /**
     * Prepares the record for upload in a fixed order: calories are truncated and scaled (312.7
     * becomes 312000.0), max speed is truncated (23.9 becomes 23.0), distance is rebuilt from
     * path, an empty date is filled from startTime, and splits are rebuilt.
     */
    public void validateDataForPost() {
        calories = new Double(calories.longValue() * 1000);
        max_speed = new Float(max_speed.longValue());
        distance = Tools.getDistanceFromPath(path);
        if (TextUtils.isEmpty(date)) {
            date = DateUtils.parseLocalToServerDate(startTime);
        }
        // Besides the splits, this also sets ascent and altitude from the path.
        calculateStatistics();
        // Fallback only when the truncation above gave zero, e.g. 0.6 kcal becomes 0 and is
        // replaced by an estimate from distance, duration, type and the rounded weight.
        if (calories == 0) {
            calories = WorkoutType.calculateCaloriesForData(distance, duration,
                    typeId, Math.round(getWeight()));
        }

    }

    /**
     * An unset weight of 0 is treated as 76 kg.
     */
    public float getWeight() {
        return weight == 0 ? 76 : weight;
    }

    public void startPauseTime() {
        this.startPauseTime = System.currentTimeMillis();
    }

    public void startPauseTime(long time) {
        startPauseTime = time;
    }

    /**
     * Indicates the end of the pause. Its stops the measurement of the pause
     * time, and adds the duration of the pause to pauseTime.
     */
    public void endPauseTime() {
        // With no open pause there is nothing to close.
        if (startPauseTime != 0) {
            long partPauseTime = System.currentTimeMillis() - startPauseTime;
            pauseTime += partPauseTime;
            startPauseTime = 0;
            // A copy of the last point, stamped with the resume time, is appended, and the pause
            // is keyed to the index before it. For example, with 5 points and a 60000 ms pause,
            // pauseData gets 4 → 60000 and point 5 repeats point 4, adding no distance.
            if (getLastPathPoint() != null || getPath().size() != 0) {
                pauseData.put(getPath().size() - 1, partPauseTime);
                Location l = new Location(getLastPathPoint());
                // getPathPoint does not set altitude, so it is copied from the stored row.
                l.setAltitude(getPath().get(getPath().size() - 1)[3]);
                l.setTime(System.currentTimeMillis());
                addPathPoint(l);
            }
        }
    }

    /**
     * Recomputes pauseTime after a restart so that the time not covered by the saved duration
     * counts as pause and the next tick() continues from the saved duration.
     */
    public void recoverFromCrash() {
        long time = System.currentTimeMillis();
        log("recoverFromCrash: XXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        log("recoverFromCrash: System.currentTimeMillis(): " + time);
        log("recoverFromCrash: startTime: " + startTime);
        log("recoverFromCrash: duration: " + duration);
        log("recoverFromCrash: duration * 1000: " + duration * 1000);
        log("recoverFromCrash:  pauseTime: " + pauseTime);
        log("recoverFromCrash:  startPauseTime: " + startPauseTime);
        long durationInMilis = TimeUnit.SECONDS.toMillis(duration);
        log("recoverFromCrash: seconds to miliseconds: " + durationInMilis);
        if (startPauseTime != 0 && pauseTime == 0) {
            // if in the moment of death was a break
            log("recoverFromCrash: step 1");
            // The added pause is the time since the pause began.
            long partPauseTime = time - startPauseTime;
            pauseTime += partPauseTime;
            startPauseTime = 0;
        } else if (pauseTime != 0) {
            // if it was few times set for a break, but it broke in the moment
            // of working
            log("recoverFromCrash: step 2");
            // For example, start 0, now 600000 ms, duration 300 s and pauseTime 100000 give 200000
            // more, so pauseTime becomes 300000 and the next tick yields 300 s.
            long kurwa_pauza_powinna_trwac = time - startTime - durationInMilis - pauseTime;
            log("recoverFromCrash: kurwa pauza powinna trwac " + kurwa_pauza_powinna_trwac);
            pauseTime += kurwa_pauza_powinna_trwac;
            startPauseTime = 0;
        } else {
            // if it was only work
            log("recoverFromCrash: step 3");
            // For example, start 0, now 500000 ms and duration 200 s give a pauseTime of 300000,
            // so the next tick yields 200 s.
            long kurwa_pauza_powinna_trwac = time - startTime - durationInMilis;
            log("recoverFromCrash: kurwa pauza powinna trwac " + kurwa_pauza_powinna_trwac);
            pauseTime += kurwa_pauza_powinna_trwac;
            startPauseTime = 0;
        }
        log("recoverFromCrash: calculated pauseTime: " + pauseTime);
        log("recoverFromCrash: calculated startPauseTime: " + startPauseTime);
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * The first call starts the clock and sets the date. Duration is whole seconds: 125400 ms
     * elapsed with 5000 ms paused gives 120.
     */
    public void tick() {
        log("tick() - start");
        if (startTime == 0) {
            this.startTime = System.currentTimeMillis();
            this.date = DateUtils.parseLocalToServerDate(startTime);
            this.pauseTime = 0;
        }
        duration = (System.currentTimeMillis() - startTime - pauseTime) / 1000;

        log("tick() - END: " + duration);
    }

    /**
     * Accepts a change of speed below 2 m/s² in either direction; calculateSpeed ignores readings
     * that fail this check.
     */
    public boolean isAccelerationPossible() {
        return (Math.abs(acceleration)) < 2f;
    }

    /**
     * Compares the new fix with the last stored point, so it must run before that fix is added to
     * path. On the first fix nothing is updated.
     */
    public void calculateSpeed(Location currentLo) {
        Location lastLo = getLastPathPoint();
        if (lastLo != null) {
            // When the fix has no speed, it is derived from distance over whole seconds, e.g. 15 m
            // over 1500 ms counts as 1 s and gives 15 m/s.
            if (!currentLo.hasSpeed() || currentLo.getSpeed() == 0) {
                float lastSpeed = 0;
                float distanceInMeters = currentLo.distanceTo(lastLo);
                long timeInSec = (currentLo.getTime() - lastLo.getTime()) / 1000;
                lastSpeed = (float) (distanceInMeters / timeInSec);
                currentLo.setSpeed(lastSpeed);
            }
            acceleration = (currentLo.getSpeed() - lastLo.getSpeed())
                    / ((float) (currentLo.getTime() - lastLo.getTime()) / 1000);
            // potrojna walidacja predkosci, zeby GPS nie szalal
            if (isAccelerationPossible()) {
                // Converts m/s to km/h, e.g. 5 m/s becomes 18 km/h.
                this.speed = currentLo.getSpeed() * 3.6;
                // Max speed is only raised after 30 s of duration, with some distance covered, and
                // for speeds up to 200 km/h.
                if (duration >= 30 && !(speed > 200) && distance != 0) {
                    max_speed = Math.max(max_speed, (speed.floatValue()));
                }
            }
        }
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * A display speed with clamps: 0 while negative or during the first 15 s, 200 above 200 km/h,
     * and 0 when the newest point is more than 30 s old.
     */
    public double getSpeed2() {
        if (speed < 0 || duration < 15L) {
            return 0;
        } else if (speed > 200) {
            return 200;
        } else {
            if (getLastPathPoint() != null) {
                // no location data for the last 30 seconds
                if (System.currentTimeMillis() - getLastPathPoint().getTime() > 30000) {
                    return 0;
                } else {
                    return speed;
                }
            } else {
                return speed;
            }
        }
    }

    public long getTime() {
        return duration;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Metres per second times 3.6, e.g. 5000 m in 1500 s gives 12.0 km/h; with zero time and zero
     * distance the result is NaN, which the SPEED_AVG counter handles.
     */
    public double getAvgSpeed() {
        Double tmp = (getDistance() / getTime()) * 3.6;
        if (tmp == 0) {
        }
        return tmp;
    }

    /**
     * Builds one pace split, in seconds per kilometre, for each completed kilometre of path, then
     * one for the unfinished rest. Distance between consecutive points is summed until it reaches
     * 1000 m; the time for that stretch, minus its pauses, gives the pace.
     */
    public void calculateStatistics() {
        // Clearing first means repeated calls rebuild the list instead of appending to it.
        if (statistics.size() > 0)
            statistics = new ArrayList<Statistic>();
        if (path.size() >= 2) {

            long startStatsTime = getPathPoint(0).getTime();
            long allStatsTime = 0;
            Double distStats = .0d;
            // This local sum of pauses for the current stretch hides the pauseTime field.
            long pauseTime = 0;
            for (int i = 0; i < path.size() - 1; i++) {
                Location from = getPathPoint(i);
                Location to = getPathPoint(i + 1);
                if (pauseData != null && pauseData.containsKey(i)) {
                    pauseTime += pauseData.get(i);
                }
                long timeStats = 0;
                int k;
                int stats;
                Double dist = (double) from.distanceTo(to);
                distStats += dist;
                if (distStats < 1000)
                    continue;
                timeStats = (to.getTime() - startStatsTime - pauseTime) / 1000;
                // For example, 2100 m covered in 630 s gives 1000 * 630 / 2100 = 300 s/km.
                k = (int) (1000L * timeStats / distStats);
                // walidacja
                if (k < 30) { // szybciej niz 30 s/km
                    if (statistics.size() == 0) {
                        // jesli to pierwsza statystyka to bierzemy czas pracy /
                        // dystans z paska
                        k = (int) (1000L * duration / distStats);
                    } else {
                        // jesli juz jakies statystyki mamy to bierzemy
                        // srednia
                        long sum = 0;
                        for (Statistic s : statistics) {
                            sum += s.getTime();
                        }
                        k = (int) sum / statistics.size();
                    }
                }
                // Each whole kilometre gets the same pace. With 2100 m and 630 s, two splits of
                // 300 are added, leaving 100 m and 30 s.
                stats = (int) (distStats / 1000);
                for (int j = 0; j < stats; j++) {
                    statistics.add(new Statistic(k));
                    distStats -= 1000;
                    allStatsTime += k;
                    timeStats -= k;
                }
                // The start is moved back by the leftover seconds, so the leftover distance
                // carries its time into the next stretch.
                startStatsTime = to.getTime() - timeStats * 1000;
                pauseTime = 0;
            }
            // tu mamy prawddopodobnie czesc nieukonczonego km
            prepareDataForCalculation(true);
//////////////////// wysokosc
            calculateAscent();
            // Both use dataForCalculation, filled just above, and both run only when the path has
            // at least two points.
            calculateAltitude();

            // Without leftover distance there is no partial split, and this avoids dividing by
            // zero.
            if (distStats <= 0)
                return;
            int p = (int) ((1000 - distStats) / 1000 * 100);
            // The unassigned seconds are scaled to a per-kilometre pace, e.g. duration 700,
            // allStatsTime 600 and 250 m left give 400 s/km.
            int k = (int) ((int) (duration - allStatsTime) * 1000 / distStats);
            statistics.add(new Statistic(k));
        }

    }

    /**
     * Produces one altitude per path row. With smoothing, the first value is kept raw and each
     * later value moves part of the way from the previous smoothed value toward the new reading.
     */
    private void prepareDataForCalculation(boolean lowPass) {
        dataForCalculation = new ArrayList<Double>();
        float old = 0;
        for (int i = 0; i < getPath().size(); i++) {
            if (!lowPass) {
                dataForCalculation.add(i, getPath().get(i)[3]);
            } else if (i == 0) {
                old = (float) getPath().get(i)[3];
                dataForCalculation.add(getPath().get(i)[3]);
            } else {
                log("old: " + old);
                old = lowPassFilter((float) getPath().get(i)[3], old);
                dataForCalculation.add(i, (double) old);
            }
            Log.d(TAG, "Calculated data: " + dataForCalculation.get(i));
        }
    }

    /**
     * Exponential smoothing with a factor of 0.15, e.g. old 100 and new 110 give 101.5.
     */
    private static float lowPassFilter(float new1, float old1) {
        float ALPHA = 0.15f;
        return old1 + ALPHA * (new1 - old1);
    }

    private void calculateAscent() {
        long result = 0;
        long increse = 0;
        long decrese = 0;

        Location locationLast = null;
        Location locationCurrent = null;
        Double altitudeLast = null, altitudeCurrent = null;
        for (int i = 0; i < path.size() - 1; i++) {
            locationCurrent = getPathPoint(i);
            altitudeCurrent = dataForCalculation.get(i);
            // getPathPoint leaves altitude unset, so the smoothed value is placed on the Location
            // for calculateDistancePitagoras to read.
            locationCurrent.setAltitude(altitudeCurrent);
            if (altitudeLast == null) {
                altitudeLast = altitudeCurrent;
                locationLast = locationCurrent;
            } else {
                Double change = altitudeCurrent - altitudeLast;
                if (change > 0) {
                    increse += Math.round(change);
                    result += calculateDistancePitagoras(locationLast,
                            locationCurrent);
                } else {
                    decrese += Math.round(change);
                }
                locationLast = locationCurrent;
            }

        }
        ascent = result;
        Log.d(TAG, "CALCULATED ascent: " + ascent);
    }

    /**
     * Combines the spherical ground distance with the altitude change by Pythagoras, e.g. 3 m
     * across and 4 m up give 5 m; 30 m and 4 m give round(30.27) = 30.
     */
    private long calculateDistancePitagoras(Location a, Location b) {
        Double distance = SphericalUtil.computeDistanceBetween(new LatLng(
                a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(),
                b.getLongitude()));
        double altitudeChange = b.getAltitude() - a.getAltitude();
        return Math.round(Math.sqrt(distance * distance + altitudeChange * altitudeChange));
    }

    /**
     * Stores the highest smoothed altitude over the indices calculateAscent uses. The maximum
     * starts at 0, so a track entirely below zero gives 0.
     */
    private void calculateAltitude() {
        Double altitudeMax = 0d;
        Location tmp;
        Double altitudeTmp;
        for (int i = 0; i < path.size() - 1; i++) {
            tmp = getPathPoint(i);
            altitudeTmp = dataForCalculation.get(i);
            Log.d(TAG, "i: " + i + " tmp: " + tmp + " altitudeTmp: "
                    + altitudeTmp);
            if (altitudeTmp > altitudeMax) {
                Log.d(TAG, " altitudeTmp: " + altitudeTmp
                        + " >  altitudeMax " + altitudeMax);
                altitudeMax = altitudeTmp;
            }
        }
        altitude = Math.round(altitudeMax);
        Log.d(TAG, "CALCULATED altitude: " + altitude);
    }

    /**
     * A null value from storage reads as 0.
     */
    public double getCalories() {
        return calories == null ? .0d : calories;
    }

    public void addCalories(double nbr) {
        this.calories += nbr;
    }

    public void setWeight(float weight2) {
        this.weight = weight2;
    }

    public int getActivityType() {
        return typeId;
    }

    public double getMaxSpeed() {
        return max_speed;
    }

    public ArrayList<double[]> getPath() {
        return path;
    }

    public ArrayList<Statistic> getStatistics() {
        return statistics;
    }

    /**
     * Uses the newest raw path row, including its time and altitude, as the POI position. Nothing
     * is added when the path is empty or 10 POIs already exist.
     */
    public void addPoi(String label, String pathToPhoto) {
        if (this.path != null && this.path.size() != 0) {
            if (poi.size() >= 10)
                return;
            Poi newPoi = new Poi(path.get(path.size() - 1), label, pathToPhoto);
            newPoi.setIsSent(false);
            this.poi.add(newPoi);
        }
    }

    /**
     * Without a given location, the newest path point's coordinates are used. On an empty path
     * that point is null, the exception is caught, and no POI is added.
     */
    public void addPoi(String label, String pathToPhoto, double[] location) {
        if (location == null) {
            try {
                Location l = getLastPathPoint();
                location = new double[]{l.getLatitude(), l.getLongitude()};
            } catch (Exception e) {
            }
        }
        if (location != null) {
            Poi newPoi = new Poi(location, label, pathToPhoto);
            newPoi.setIsSent(false);
            this.poi.add(newPoi);
        }
    }

    /**
     * Replaces the POI at that index; an index outside the list throws IndexOutOfBoundsException.
     */
    public void updatePoi(Poi updatedPoi, int position) {
        poi.set(position, updatedPoi);
    }

    /**
     * Rebuilds a Location from a path row without altitude. Speed is derived from the previous row
     * only when the path has more than two rows and i > 0, e.g. 50 m in 10 s gives 5 m/s. An empty
     * path gives null for any i.
     */
    public Location getPathPoint(int i) {
        Location l;
        if (path.size() == 0) {
            l = null;
        } else if (path.size() > 2 && i > 0) {
            // jesli ma poprzedni punkt
            l = new Location("last_location");
            l.setLatitude(path.get(i)[0]);
            l.setLongitude(path.get(i)[1]);

            Location la = new Location("start_location");
            la.setLatitude(path.get(i - 1)[0]);
            la.setLongitude(path.get(i - 1)[1]);
            la.setTime((long) path.get(i - 1)[2]);

            l.setTime((long) path.get(i)[2]);

            float distanceInMeters = la.distanceTo(l);
            float timeInSec = (float) (l.getTime() - la.getTime()) / 1000;
            l.setSpeed(distanceInMeters / timeInSec);
        } else {
            // walidacja jak było, czyli tak jakby nie ma poprzedniego punktu
            l = new Location("last_location");
            l.setLatitude(path.get(i)[0]);
            l.setLongitude(path.get(i)[1]);
            l.setTime((long) path.get(i)[2]);
        }
        return l;
    }

    /**
     * On an empty path the index is -1, which getPathPoint answers with null.
     */
    public Location getLastPathPoint() {
        return getPathPoint(path.size() - 1);
    }

    public ArrayList<Poi> getPoi() {
        return poi;
    }

    public boolean isPoisSend() {
        return isPoisSend;
    }

    public void setIsPoisSend(boolean isPoisSend) {
        this.isPoisSend = isPoisSend;
    }

    /**
     * Distance grows by the straight-line metres from the previous stored point. Timestamps in the
     * future are clamped to now, coordinates are stored to six decimals and altitude to two.
     */
    public void addPathPoint(Location location) {
        if (getLastPathPoint() != null) {
            distance += (double) location.distanceTo(getLastPathPoint());
        }
        double[] d = new double[4];
        if (location.getTime() > System.currentTimeMillis()) {
            location.setTime(System.currentTimeMillis());
        }
        d[0] = Tools.round(location.getLatitude(), 6);
        d[1] = Tools.round(location.getLongitude(), 6);
        d[2] = location.getTime();
        d[3] = Tools.round(location.getAltitude(), 2);
        path.add(d);
    }

    /**
     * Needs at least one stored point. Calories use the previous point before the new one is
     * added: weight 70, a 30 s gap and METs of 8 add 70 * 0.5 * 8 = 280. The raw weight is used,
     * so an unset weight adds nothing.
     */
    public void newDistance(Location location) {
        float distance = getLastPathPoint().distanceTo(location);
        double time = (double) (location.getTime() - getLastPathPoint()
                .getTime()) / 1000.0;
        double speed = (double) distance / time * 3.6;

        double mets = WorkoutType.getMets(typeId, speed);
        double cal = weight * (time / 60) * mets;
        addCalories(cal);
        addPathPoint(location);

    }

    /**
     * The history stores the sample time divided by 1000, while recentHr keeps the original value
     * for the staleness check; null clears recentHr without adding history.
     */
    public void setRecentHr(Hr hrData) {
        this.recentHr = hrData;
        if (this.recentHr != null) {
            this.hr.add(new Hr(recentHr.getBpm(), recentHr.getTime() / 1000));
        }
    }

    public void setSent(boolean b) {
        this.sent = b;
    }

    public void setCrashed(boolean b) {
        this.crashed = b;
    }

    public boolean isCrashed() {
        return crashed;
    }

    public Workout getWorkout() {
        return new Workout(this);
    }

    /**
     * Only the first call sets the date; later calls keep it.
     */
    public void setFinishDate() {
        if (TextUtils.isEmpty(finish_date)) {
            finish_date = DateUtils.parseLocalToServerDate(System
                    .currentTimeMillis());
        }
    }

    public String getFinishDate() {
        return finish_date;
    }

    /**
     * Codes 0 to 3 and -1 map to feeling names; any other code leaves feeling unchanged.
     */
    public void setFeeling(int i) {
        switch (i) {
            case 0:
                feeling = "FEELING_TYPE_SUPER";
                break;
            case 1:
                feeling = "FEELING_TYPE_COOL";
                break;
            case 2:
                feeling = "FEELING_TYPE_BAD";
                break;
            case 3:
                feeling = "FEELING_TYPE_TERRIBLE";
                break;
            case -1:
                feeling = "FEELING_TYPE_NONE";
                break;
            default:
                break;
        }

    }

    public String getFeeling() {
        return feeling;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns display text for one counter code. Distance is truncated to whole metres before
     * formatting, with dots turned into commas. Calories round up, so 12.1 shows 13. Speed shows
     * the raw value, not getSpeed2. Max speed is truncated.
     */
    public String findDataForCounterType(int type) {
        String data;
        switch (type) {
            case DISTANCE:
                data = Tools.getDistanceString((long) getDistance()).replace(
                        ".", ",");
                break;
            case TIME:
                data = Tools.getDurationString(getTime());
                break;
            case HR:
                // heart rate older than 10 seconds is shown as 0
                if (recentHr != null && recentHr.getTime() + 10 * 1000 < System.currentTimeMillis()) {
                    data = "0";
                } else
                    data = recentHr == null ? "-" : String.valueOf(recentHr
                            .getBpm());
                break;
            case KCAL:
                data = String
                        .valueOf(Double.valueOf(Math.ceil(getCalories())).intValue());
                break;
            case SPEED:
                data = String.valueOf(nf.format(getSpeed()));
                break;
            case SPEED_AVG:
                // A NaN average, from zero time and distance, is shown as formatted zero instead.
                if (nf.format(getAvgSpeed()).equals("NaN")) {
                    data = nf.format(0L);
                } else {
                    data = nf.format(getAvgSpeed());
                }
                break;
            case SPEED_MAX:
                data = String.valueOf(Double.valueOf(getMaxSpeed()).intValue());
                break;
            default:
                data = "-";
                break;
        }
        return data;
    }

    /**
     * Returns the unit label for a counter code; the average and maximum labels start with
     * localized text from the app's string resources.
     */
    public String findUnitForCounterType(final Context context, final int type) {
        String unit;
        switch (type) {
            case DISTANCE:
                unit = "km";
                break;
            case KCAL:
                unit = "kcal";
                break;
            case SPEED:
                unit = "km/h";
                break;
            case SPEED_AVG:
                unit = context.getString(R.string.counter_avg_speed) + " km/h";
                break;
            case SPEED_MAX:
                unit = context.getString(R.string.counter_max_speed) + " km/h";
                break;
            case TIME:
                unit = "h:m:s";
                break;
            case HR:
                unit = "bpm";
                break;
            default:
                unit = "-";
                break;
        }
        return unit;
    }

}
