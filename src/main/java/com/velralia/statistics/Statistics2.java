/*
 * Holds one user's aggregated activity statistics as plain int fields and turns them into
 * label/value rows for display. Each field has a getter for its raw value and one for its
 * localized label from string resources. getArrayList combines the two, converting metres to
 * kilometres and the thousandfold calorie values to whole kcal.
 */
package com.velralia.statistics;

import android.content.Context;

import com.velralia.R;
import com.velralia.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class Statistics2 implements Serializable {
    /**
     * Liczba wyzwań ukończonych
     */
    int completed_challenges;
    /**
     * Sumaryczna liczba aktywności
     */
    int total_activities;
    /**
     * Sumaryczny dystans(w metrach)
     */
    int total_distance;
    /**
     * Sumaryczny czas
     */
    int total_time;
    /**
     * Kalorie podawane są w Kcal, ale wartość jest tu przeliczona i wysłana w
     * kcal*1000.
     */
    int total_calories;
    /**
     * Najwyższa prędkość w km/h
     */
    int max_speed;
    /**
     * Najdłuższy przejechany odcinek w metrach
     */
    int max_distance;
    /**
     * Średni czas przejazdu
     */
    int avg_time;
    /**
     * Średni przejechany dystans w metrach
     */
    int avg_distance;
    /**
     * Kalorie podawane są w Kcal, ale wartość jest tu przeliczona i wysłana w
     * kcal*1000.
     */
    int avg_calories;

    public int getCompleted_challenges() {
        return completed_challenges;
    }

    /**
     * The PL getters ignore the field values and only read a label from resources through the
     * given Context, so they need a live Context but no data.
     */
    public String getCompleted_challengesPL(Context c){
        return c.getString(R.string.stats_completed_challenges);
    }

    public int getTotal_activities() {
        return total_activities;
    }
    public String getTotal_activitiesPL(Context c){
        return c.getString(R.string.stats_total_activities);
    }
    public int getTotal_distance() {
        return total_distance;
    }
    public String getTotal_distancePL(Context c){
        return c.getString(R.string.stats_total_distance);
    }

    public int getTotal_time() {
        return total_time;
    }
    public String getTotal_timePL(Context c){
        return c.getString(R.string.stats_total_time);
    }

    public int getTotal_calories() {
        return total_calories;
    }
    public String getTotal_caloriesPL(Context c){
        return c.getString(R.string.stats_total_calories);
    }

    public int getMax_speed() {
        return max_speed;
    }
    public String getMax_speedPL(Context c){
        return c.getString(R.string.stats_max_speed);
    }

    public int getMax_distance() {
        return max_distance;
    }
    public String getMax_distancePL(Context c){
        return c.getString(R.string.stats_max_distance);
    }

    public int getAvg_time() {
        return avg_time;
    }
    public String getAvg_timePL(Context c){
        return c.getString(R.string.stats_avg_time);
    }

    public int getAvg_distance() {
        return avg_distance;
    }
    public String getAvg_distancePL(Context c){
        return c.getString(R.string.stats_avg_distance);
    }

    public int getAvg_calories() {
        return avg_calories;
    }
    public String getAvg_caloriesPL(Context c){
        return c.getString(R.string.stats_avg_calories);
    }


    /**
     * Builds ten rows in a fixed order, which is the order they are listed in; plain ints become
     * text through +"" concatenation.
     */
    public ArrayList<statistic> getArrayList(Context c){
        ArrayList<statistic> tmp = new ArrayList<statistic>();
        tmp.add(new statistic(getCompleted_challengesPL(c),completed_challenges+""));
        tmp.add(new statistic(getTotal_activitiesPL(c),total_activities+""));
        // Metres are divided by 1000.0 as a double, so 12345 becomes 12.345 before
        // Tools.formatDoubleTo2Decimals is applied, and FORMAMMER_KM is then appended.
        tmp.add(new statistic(getTotal_distancePL(c),Tools.formatDoubleTo2Decimals(total_distance/1000.0)+ FORMAMMER_KM));
        // total_time goes to Tools.getDurationString unchanged, so it must already be in the unit
        // that helper expects.
        tmp.add(new statistic(getTotal_timePL(c), Tools.getDurationString(total_time)));
        // Integer division truncates: a stored 2750 shows as 2, never rounded up. The unit is
        // passed as a separate third argument instead of being appended.
        tmp.add(new statistic(getTotal_caloriesPL(c),(total_calories/1000)+"", " kcal"));
        // max_speed is shown exactly as stored, with no conversion.
        tmp.add(new statistic(getMax_speedPL(c),max_speed+""," km/h"));
        tmp.add(new statistic(getMax_distancePL(c),Tools.formatDoubleTo2Decimals(max_distance/1000.0)+ FORMAMMER_KM));
        tmp.add(new statistic(getAvg_timePL(c),Tools.getDurationString(avg_time)));
        tmp.add(new statistic(getAvg_distancePL(c),Tools.formatDoubleTo2Decimals(avg_distance/1000.0)+FORMAMMER_KM));
        tmp.add(new statistic(getAvg_caloriesPL(c),(avg_calories/1000)+""," kcal"));
        return tmp;
    }

    /**
     * Public and non-final, so any code can reassign the suffix and change every distance row
     * built afterwards.
     */
    public static String FORMAMMER_KM = " km";
    public static String FORMAMMER_KC = " kalori";

}
