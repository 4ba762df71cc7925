/*
 * Holds one finished workout, stored by ORMLite in the "workouts" table, and is either created
 * empty or copied from a Timer when tracking ends. Distance, duration, calories and start date are
 * held as raw numbers and text, and the get...String methods turn them into display text through
 * Tools and DateUtils. Some of those getters first recompute distance or duration from the
 * recorded path and write the result back into the field. Calories are kept multiplied by 1000
 * everywhere: the Timer constructor, setCalories and both calculateCalories methods scale up, and
 * getCaloriesString divides back down. Manual entries set their start through setManualDate, which
 * must be called before setFinishDate.
 */
package com.velralia.model;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velralia.R;
import com.velralia.tracker.WorkoutType;
import com.velralia.util.DateUtils;
import com.velralia.util.Timer;
import com.velralia.util.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "workouts")
public class Workout implements Serializable{

    private static final String TAG = Workout.class.getSimpleName();

    public static final String TYPE_EMPTY = "TYPE_EMPTY";

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String type;

    @DatabaseField
    private Long distance;

    @DatabaseField
    private Long duration;

    @DatabaseField
    private String date;

    /**
     * The raw start value from Timer.getStartTime, kept next to the server-format text in date.
     */
    @DatabaseField
    private Long dateReal;

    @DatabaseField
    private String feeling;

    @DatabaseField
    private String note;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Statistic> statistics = new ArrayList<>();

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Hr> hr = new ArrayList<>();

    /**
     * Each point is a double array. This class reads index 2 (as a time span divided by 1000 in
     * getDurationString) and index 3 (the value maximised by getMaxHeight), so every point needs
     * at least four elements.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<double[]> path = new ArrayList<>();

    @DatabaseField
    private Long calories;

    @DatabaseField
    private boolean isLocal;

    @DatabaseField
    private double altitude;

    @DatabaseField
    private double ascent;

    @DatabaseField
    private double max_speed;

    /**
     * Has no DatabaseField annotation, so ORMLite leaves it out of the table; the same holds for
     * manual, manual_date and fb_share.
     */
    private boolean suspicious;


    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Poi> poi = new ArrayList<>();

    /**
     * Local id of the Timer this workout was copied from; it is 0 for workouts built with the
     * empty constructor.
     */
    @DatabaseField
    long timer_id;

    @DatabaseField
    private String finish_date;

    boolean manual;

    String manual_date;

    /**
     * Set to true only by the Timer constructor; otherwise it keeps the default false.
     */
    @DatabaseField
    boolean with_rounded_coordinates;

    Boolean fb_share;

    public Workout() {
    }

    /**
     * Copies a finished Timer's readings; getActivityType must return an index that lies within
     * WorkoutType.NAMES.
     */
    public Workout(Timer timer){
        with_rounded_coordinates = true;
        distance =(long) timer.getDistance();
        duration = timer.getTime();
        type = WorkoutType.NAMES[timer.getActivityType()];
        //calories are stored multiplied by 1000
        calories =(long)( timer.getCalories()*1000.0);
        // The cast to int drops the fractional part of the maximum speed before it is stored as a
        // double.
        max_speed = (int)timer.getMaxSpeed();
        // Both start fields come from the same reading: date is the server-format text and
        // dateReal is the raw value.
        date = DateUtils.parseLocalToServerDate(timer.getStartTime());
        dateReal= timer.getStartTime();
        path = timer.getPath();
        poi = timer.getPoi();
        statistics = timer.getStatistics();
        timer_id = timer.getLocalId();
        finish_date = timer.getFinishDate();
        note = timer.getNote();
        feeling = timer.getFeeling();
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public long getTimerId() {
        return timer_id;
    }

    /**
     * Marks the workout as manual and stores the date converted to server format; setFinishDate
     * reads manual_date, so call this method first.
     */
    public void setManualDate(String manual_date){
        manual = true;
        this.manual_date = DateUtils.parseLocalToServerDate(manual_date, true);
    }

    /**
     * Takes whole units and multiplies by 1000 to match the stored form, e.g. 250 is stored as
     * 250000, and getCaloriesString later shows 250.
     */
    public void setCalories(long calories) {
        this.calories=1000*calories;
    }

    public void setDistance(long distance){ this.distance = distance;}

    public void setDuration(long duration){this.duration = duration;}

    public void setType(String type){this.type=type;}

    /**
     * Swaps a null list for an empty one and returns the field itself, so anything a caller adds
     * to the list stays on this workout.
     */
    public ArrayList<Poi> getPoi(){
        if (poi == null )poi = new ArrayList<Poi>();
        return poi;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * If the path has points, the stored distance is overwritten with one computed from the path,
     * so this getter changes the field and later getAvgSpeed calls use the new value.
     */
    public String getDistanceString() {
        if (path.size() > 0) {
            Log.d(TAG, "Saved distance: " + distance);
            distance = (long)Tools.getDistanceFromPath(path);
            Log.d(TAG, "Calculated distance: " + distance);
        }
        return  Tools.getDistanceString(distance);
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationString() {

        // A zero duration is rebuilt from the path as index 2 of the last point minus index 2 of
        // the first. The result is cast to long, then integer-divided by 1000, so 1000 and 61500
        // give 60.
        if (duration ==0 && path.size() > 0){
            duration =(long) (path.get(path.size() -1)[2] - path.get(0)[2]) / 1000;
        }

        return  Tools.getDurationString(duration);
    }

    public Long getCalories() {
        return calories;
    }

    public String getCaloriesString() {
        //calories are stored multiplied by 1000
        return String.valueOf(calories/1000);
    }

    public String getAvgSpeed() {
        // Durations under 10 return "0" without calling Tools; this also covers a zero duration.
        return  duration < 10 ? "0" : Tools.getAvgSpeed(distance, duration);
    }

    public String getAvgSpeedNotRounded() {
        return  duration < 10 ? "0" : Tools.getAvgSpeedFloat(distance, duration);
    }

    public double getMaxHeight(){
        // Starts at 0, so an empty path, or a path whose index-3 values are all negative, returns
        // 0.
        double amplitude = 0;

        if (path.size()!=0) {
            for (double[] point : path) {
                if (point[3] > amplitude) {
                    amplitude = point[3];
                }
            }
        }

        return amplitude;
    }

    /**
     * The finish time is the manual start plus duration times 1000 milliseconds, e.g. a duration
     * of 3600 adds 3,600,000; manual_date must already have been set through setManualDate.
     */
    public void setFinishDate(){
        long timeInMillis = duration*1000;

        finish_date = DateUtils.parseLocalToServerDate(DateUtils.parseServerDate(manual_date).getTime()+timeInMillis);
    }

    public String getDate() {
        return date;
    }

    public String getDate(boolean hours) {
        return DateUtils.parseServerToLocalDate(date, hours);
    }

    public String getDateSimple() { return date; }

    public Long getDateReal() {
        return dateReal;
    }

    public String getType() {
        return type;
    }

    public int getTypeImage(boolean grayscale) {

        int workoutTypeId = WorkoutType.findId(type);
        return WorkoutType.getActivityImage(workoutTypeId, grayscale);
    }



    public String getManualDate() { return manual_date; }

    /**
     * finds the text resource for the workout type string
     * @return  text resource id of the workout type
     */
    public int getTypeString() {
        int workoutTypeId = WorkoutType.findId(type);
        return WorkoutType.getActivityText(workoutTypeId);
    }

    public double getMax_speed() {
        return max_speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getAscent() {
        return ascent;
    }

    public String getNote() {
        // A null or empty note is returned as "-".
        return TextUtils.isEmpty(note) ? "-" : note;
    }

    public ArrayList<Statistic> getStatistics() {
        return statistics;
    }

    public ArrayList<double[]> getPath() {
        if (path == null) {
            path = new ArrayList<>();
        }
        return path;
    }

    public boolean isSuspicious() {
        return suspicious;
    }

    public String getDateWithMonthName() {
        Date d = new Date(getDateLong());
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy");
        return f.format(d);
    }

    /**
     * Converts the date to local text without hours and parses it as yyyy-MM-dd in the default
     * time zone. If parsing fails, the stack trace is printed and 0 is returned, which
     * getDateWithMonthName then formats as the epoch date.
     */
    public long getDateLong() {
        String string_date = getDate(false);

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        long milliseconds = 0;

        try {
            Date d = f.parse(string_date);
            milliseconds = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return milliseconds;
    }

    public ArrayList<Hr> getHrStats() {
        return hr;
    }


    /**
     * calculates calories from workout parameters with a weight of 76 and sets it up as Workout calories field.
     */
    public void calculateCalories(){
        if (distance != 0 && duration != 0) {
            // Speed in km/h from metres and seconds, e.g. 5000 over 1800 gives 10. The check above
            // leaves calories unchanged when either distance or duration is 0.
            double tempSpeed = (distance/1000.0)/(duration/3600.0);
            double met = WorkoutType.getMets(WorkoutType.findId(type), tempSpeed);
            // Uses a fixed weight of 76: with a MET of 10 over 1800 seconds this is 76*10*30 =
            // 22800, stored as 22,800,000.
            calories = (long)(76*met*(duration/60.0)*1000.0);
        }
    }

    /**
     * calculates calories from workout parameters and sets it up as Workout calories field.
     * @param weight person weight in kg's
     */
    public void calculateCalories(int weight){
        // Same as the no-argument version but with the given weight in place of 76; when distance
        // or duration is 0, calories keep their old value, and the log line shows that value.
        if (distance != 0 && duration != 0) {
            double tempSpeed = (distance/1000.0)/(duration/3600.0);
            double met = WorkoutType.getMets(WorkoutType.findId(type), tempSpeed);
            calories = (long)(weight*met*(duration/60.0)*1000.0);
        }
        Log.d(TAG, "calculateCalories() weight:" + weight +" calories: " + calories);
    }

    public int getFeeling() {

        // A null, empty or "FEELING_TYPE_NONE" feeling, like any value not listed in the switch,
        // gives 0 instead of a drawable id.
        if(TextUtils.isEmpty(feeling) || feeling.equals("FEELING_TYPE_NONE")) return 0;

        switch (feeling){
            case "FEELING_TYPE_SUPER":
                return R.drawable.nastroj_super_on;
            case "FEELING_TYPE_COOL":
                return R.drawable.nastroj_spoko_on;
            case "FEELING_TYPE_BAD":
                return R.drawable.nastroj_srednio_on;
            case "FEELING_TYPE_TERRIBLE":
                return R.drawable.nastroj_smutek_on;
        }


        return 0;
    }
}
