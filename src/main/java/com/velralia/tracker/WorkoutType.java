/*
 * Maps the numeric workout type ids 1 to 15 to names, image and text resources, and estimates
 * calories from speed. The id constants and NAMES share one order, so NAMES[id - 1] is the name
 * for id. The image and text lookups are separate switches, each with its own default for ids it
 * doesn't list. For calories, calculateCaloriesForData turns distance and time into km/h, getMets
 * picks a per-activity speed table, and calculateMet interpolates linearly between the table's
 * MetValue points. The resulting per-minute factor is multiplied by weight and minutes.
 */
package com.velralia.tracker;

import com.velralia.R;

import java.util.ArrayList;
import java.util.List;

public class WorkoutType {

    /**
     * Ids start at 1, so 0 is not a valid type, and each switch below sends 0 to its default.
     */
    public static final int BIKE_CITY = 1;
    public static final int BIKE_MOUNTAIN = 2;
    public static final int BIKE_ROAD = 3;
    public static final int BIKE_TREKKING = 4;
    public static final int BIKE_ELECTRIC = 5;
    public static final int RUNNING = 6;
    public static final int WALKING = 7;
    public static final int NORDIC_WALKING = 8;
    public static final int SKI = 9;
    public static final int SNOWBOARD = 10;
    public static final int ROLLS = 11;
    public static final int WHEELCHAIR = 12;
    public static final int KAYAK = 13;
    public static final int SKATE = 14;
    public static final int OTHER = 15;


    /**
     * Index i holds the name of id i + 1, so this order must stay in step with the constants
     * above. findId and findArrayId both rely on it.
     */
    public static final String[] NAMES = {
            "BIKE_CITY",
            "BIKE_MOUNTAIN",
            "BIKE_ROAD",
            "BIKE_TREKKING",
            "BIKE_ELECTRIC",
            "RUNNING",
            "WALKING",
            "NORDIC_WALKING",
            "SKI",
            "SNOWBOARD",
            "ROLLS",
            "WHEELCHAIR",
            "KAYAK",
            "SKATE",
            "OTHER",
    };

    /**
     * Returns the id for a name as its position plus one: "RUNNING" sits at index 5 and yields 6.
     * Matching is exact and case-sensitive. A name that matches nothing gives OTHER's id 15, and
     * so does null, since equals with a null argument is false.
     */
    public static int findId(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        //default: OTHER
        return 15;
    }

    /**
     * Returns the 0-based position of the name in NAMES, which is the id minus one: for "RUNNING"
     * that is 5.
     */
    public static int findArrayId(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }

        return 15;
    }

    /**
     * Returns a drawable for the type, from the blue set when useBlue is true. The blue switch has
     * no case 2 and no default, so BIKE_MOUNTAIN and any unknown id keep the bike_mountain_blue
     * assigned at the start. The plain switch lists every id and sends unknown ids to
     * bike_mountain.
     */
    public static int getActivityImage(final int type, boolean useBlue) {

        //default
        int drawableId = R.drawable.bike_mountain_blue;
        if (useBlue)
            switch (type) {
                case 1:
                    drawableId = R.drawable.bike_city_blue;
                    break;
                case 3:
                    drawableId = R.drawable.bike_road_blue;
                    break;
                case 4:
                    drawableId = R.drawable.bike_trekking_blue;
                    break;
                case 5:
                    drawableId = R.drawable.bike_electric_blue;
                    break;
                case 6:
                    drawableId = R.drawable.running_blue;
                    break;
                case 7:
                    drawableId = R.drawable.walking_blue;
                    break;
                case 8:
                    drawableId = R.drawable.nordic_walking_blue;
                    break;
                case 9:
                    drawableId = R.drawable.ski_blue;
                    break;
                case 10:
                    drawableId = R.drawable.snowboard_blue;
                    break;
                case 11:
                    drawableId = R.drawable.rolls_blue;
                    break;
                case 12:
                    drawableId = R.drawable.wheelchair_blue;
                    break;
                case 13:
                    drawableId = R.drawable.kayak_blue;
                    break;
                case 14:
                    drawableId = R.drawable.skate_blue;
                    break;
                case 15:
                    drawableId = R.drawable.other_blue;
                    break;
            }
        else {
            switch (type) {
                case 1:
                    drawableId = R.drawable.bike_city;
                    break;
                case 2:
                    drawableId = R.drawable.bike_mountain;
                    break;
                case 3:
                    drawableId = R.drawable.bike_road;
                    break;
                case 4:
                    drawableId = R.drawable.bike_trekking;
                    break;
                case 5:
                    drawableId = R.drawable.bike_electric;
                    break;
                case 6:
                    drawableId = R.drawable.running;
                    break;
                case 7:
                    drawableId = R.drawable.walking;
                    break;
                case 8:
                    drawableId = R.drawable.nordic_walking;
                    break;
                case 9:
                    drawableId = R.drawable.ski;
                    break;
                case 10:
                    drawableId = R.drawable.snowboard;
                    break;
                case 11:
                    drawableId = R.drawable.rolls;
                    break;
                case 12:
                    drawableId = R.drawable.wheelchair;
                    break;
                case 13:
                    drawableId = R.drawable.kayak;
                    break;
                case 14:
                    drawableId = R.drawable.skate222;
                    break;
                case 15:
                    drawableId = R.drawable.other;
                    break;
                default:
                    drawableId = R.drawable.bike_mountain;
                    break;
            }
        }

        return drawableId;
    }

    /**
     * Works like getActivityImage. The night switch has no case 2 or default and relies on the
     * initial bike_mountain_night. The day switch lists all ids and falls back to
     * bike_mountain_day.
     */
    public static int getCounterActivityImage(final int type, boolean nightMode) {

        //default
        int drawableId = R.drawable.bike_mountain_night;
        if (nightMode)
            switch (type) {
                case 1:
                    drawableId = R.drawable.bike_city_night;
                    break;
                case 3:
                    drawableId = R.drawable.bike_road_night;
                    break;
                case 4:
                    drawableId = R.drawable.bike_trekking_night;
                    break;
                case 5:
                    drawableId = R.drawable.bike_electric_night;
                    break;
                case 6:
                    drawableId = R.drawable.running_night;
                    break;
                case 7:
                    drawableId = R.drawable.walking_night;
                    break;
                case 8:
                    drawableId = R.drawable.nordic_walking_night;
                    break;
                case 9:
                    drawableId = R.drawable.ski_night;
                    break;
                case 10:
                    drawableId = R.drawable.snowboard_night;
                    break;
                case 11:
                    drawableId = R.drawable.rolls_night;
                    break;
                case 12:
                    drawableId = R.drawable.wheelchair_night;
                    break;
                case 13:
                    drawableId = R.drawable.kayak_night;
                    break;
                case 14:
                    drawableId = R.drawable.skate_night;
                    break;
                case 15:
                    drawableId = R.drawable.other_night;
                    break;
            }
        else {
            switch (type) {
                case 1:
                    drawableId = R.drawable.bike_city_day;
                    break;
                case 2:
                    drawableId = R.drawable.bike_mountain_day;
                    break;
                case 3:
                    drawableId = R.drawable.bike_road_day;
                    break;
                case 4:
                    drawableId = R.drawable.bike_trekking_day;
                    break;
                case 5:
                    drawableId = R.drawable.bike_electric_day;
                    break;
                case 6:
                    drawableId = R.drawable.running_day;
                    break;
                case 7:
                    drawableId = R.drawable.walking_day;
                    break;
                case 8:
                    drawableId = R.drawable.nordic_walking_day;
                    break;
                case 9:
                    drawableId = R.drawable.ski_day;
                    break;
                case 10:
                    drawableId = R.drawable.snowboard_day;
                    break;
                case 11:
                    drawableId = R.drawable.rolls_day;
                    break;
                case 12:
                    drawableId = R.drawable.wheelchair_day;
                    break;
                case 13:
                    drawableId = R.drawable.kayak_day;
                    break;
                case 14:
                    drawableId = R.drawable.skate_day;
                    break;
                case 15:
                    drawableId = R.drawable.other_day;
                    break;
                default:
                    drawableId = R.drawable.bike_mountain_day;
                    break;
            }
        }
        return drawableId;
    }


    /**
     * Id 1 has no case of its own. It and any unknown id get the default assigned before the
     * switch, which the default branch assigns again.
     */
    public static int getLastActivityImage(final int type) {

        //default
        int drawableId = R.drawable.ostatnia_aktywnosc_rower_miejski;
        switch (type) {
            case 2:
                drawableId = R.drawable.ostatnia_aktywnosc_rower_gorski;
                break;
            case 3:
                drawableId = R.drawable.ostatnia_aktywnosc_rower_szosowy;
                break;
            case 4:
                drawableId = R.drawable.ostatnia_aktywnosc_rower_trekkingowy;
                break;
            case 5:
                drawableId = R.drawable.ostatnia_aktywnosc_rower_elektryczny;
                break;
            case 6:
                drawableId = R.drawable.ostatnia_aktywnosc_bieganie;
                break;
            case 7:
                drawableId = R.drawable.ostatnia_aktywnosc_chodzenie;
                break;
            case 8:
                drawableId = R.drawable.ostatnia_aktywnosc_nordic;
                break;
            case 9:
                drawableId = R.drawable.ostatnia_aktywnosc_narty;
                break;
            case 10:
                drawableId = R.drawable.ostatnia_aktywnosc_snowboard;
                break;
            case 11:
                drawableId = R.drawable.ostatnia_aktywnosc_rolki;
                break;
            case 12:
                drawableId = R.drawable.ostatnia_aktywnosc_wozek_inwalidzki;
                break;
            case 13:
                drawableId = R.drawable.ostatnia_aktywnosc_kajak;
                break;
            case 14:
                drawableId = R.drawable.ostatni_skate;
                break;
            case 15:
                drawableId = R.drawable.ostatni_other;
                break;
            default:
                drawableId = R.drawable.ostatnia_aktywnosc_rower_miejski;
                break;
        }


        return drawableId;
    }

    /**
     * Resolves the type's display string. Ids outside 1 to 15 show the BIKE_CITY string.
     */
    public static int getActivityText(final int type) {

        int stringId = R.string.BIKE_CITY;
        switch (type) {
            case 1:
                stringId = R.string.BIKE_CITY;
                break;
            case 2:
                stringId = R.string.BIKE_MOUNTAIN;
                break;
            case 3:
                stringId = R.string.BIKE_ROAD;
                break;
            case 4:
                stringId = R.string.BIKE_TREKKING;
                break;
            case 5:
                stringId = R.string.BIKE_ELECTRIC;
                break;
            case 6:
                stringId = R.string.RUNNING;
                break;
            case 7:
                stringId = R.string.WALKING;
                break;
            case 8:
                stringId = R.string.NORDIC_WALKING;
                break;
            case 9:
                stringId = R.string.SKI;
                break;
            case 10:
                stringId = R.string.SNOWBOARD;
                break;
            case 11:
                stringId = R.string.ROLLS;
                break;
            case 12:
                stringId = R.string.WHEELCHAIR;
                break;
            case 13:
                stringId = R.string.KAYAK;
                break;
            case 14:
                stringId = R.string.SKATE;
                break;
            case 15:
                stringId = R.string.OTHER;
                break;
            default:
                stringId = R.string.BIKE_CITY;
                break;
        }

        return stringId;
    }


    /**
     * Treats all bike types as one. Ids 1 to 5, and any unlisted id, keep the trekking image
     * assigned as the default, while ids 6 to 15 each get their own image.
     */
    public static int getLastMainActivityImage(final int type) {

        //default for biking icon
        int drawableId = R.drawable.ostatnia_aktywnosc_rower_trekkingowy;
        switch (type) {
            case 6:
                drawableId = R.drawable.ostatnia_aktywnosc_bieganie;
                break;
            case 7:
                drawableId = R.drawable.ostatnia_aktywnosc_chodzenie;
                break;
            case 8:
                drawableId = R.drawable.ostatnia_aktywnosc_nordic;
                break;
            case 9:
                drawableId = R.drawable.ostatnia_aktywnosc_narty;
                break;
            case 10:
                drawableId = R.drawable.ostatnia_aktywnosc_snowboard;
                break;
            case 11:
                drawableId = R.drawable.ostatnia_aktywnosc_rolki;
                break;
            case 12:
                drawableId = R.drawable.ostatnia_aktywnosc_wozek_inwalidzki;
                break;
            case 13:
                drawableId = R.drawable.ostatnia_aktywnosc_kajak;
                break;
            case 14:
                drawableId = R.drawable.ostatni_skate;
                break;
            case 15:
                drawableId = R.drawable.ostatni_other;
                break;
        }

        return drawableId;
    }


    /**
     * Text counterpart of getLastMainActivityImage. Ids 6 to 15 get their own string, and every
     * other id, the five bike ids included, shows the general bike string.
     */
    public static int getActivityMainText(final int type) {

        int stringId = R.string.bike;
        switch (type) {
            case 6:
                stringId = R.string.RUNNING;
                break;
            case 7:
                stringId = R.string.WALKING;
                break;
            case 8:
                stringId = R.string.NORDIC_WALKING;
                break;
            case 9:
                stringId = R.string.SKI;
                break;
            case 10:
                stringId = R.string.SNOWBOARD;
                break;
            case 11:
                stringId = R.string.ROLLS;
                break;
            case 12:
                stringId = R.string.WHEELCHAIR;
                break;
            case 13:
                stringId = R.string.KAYAK;
                break;
            case 14:
                stringId = R.string.SKATE;
                break;
            case 15:
                stringId = R.string.OTHER;
                break;
            default:
                stringId = R.string.bike;
                break;
        }

        return stringId;
    }


    /**
     * Chooses the speed table for the type. The five bike ids, WHEELCHAIR and OTHER share the bike
     * table, SKI and SNOWBOARD share one table, and SKATE reuses the ROLLS table. An unknown id
     * falls back to walking.
     */
    public static double getMets(int type, double kph) {
        switch (type) {
            case BIKE_CITY:
            case BIKE_MOUNTAIN:
            case BIKE_ROAD:
            case BIKE_TREKKING:
            case BIKE_ELECTRIC:
            case WHEELCHAIR:
                return getMetsForBike(kph);
            case RUNNING:
                return getMetsForRunning(kph);
            case WALKING:
                return getMetsForWalking(kph);
            case NORDIC_WALKING:
                return getMetsForNordic(kph);
            case SKI:
            case SNOWBOARD:
                return getMetsForSki(kph);
            case ROLLS:
                return getMetsForRolls(kph);
            case KAYAK:
                return getMetsForKayak(kph);
            case SKATE:
                return getMetsForRolls(kph);
            case OTHER:
                return getMetsForBike(kph);
            default:
                return getMetsForWalking(kph);
        }
    }

    /**
     * The divisions by 1000 and 3600 turn distance in metres and time in seconds into km/h, and
     * the factor is then multiplied by weight and by minutes. Example: 12000 m in 3600 s is 12
     * km/h, for which the bike table gives 0.114, so a weight of 70 yields 70 × 0.114 × 60 =
     * 478.8, stored as 478.
     */
    public static double calculateCaloriesForData(double distance, double totalTime, int activityId, float weight) {

        // Held as long, so the result is cut to a whole number before it is returned as a double.
        long calories = 0;
        // Zero distance or zero time returns 0 without computing a speed, so the division by
        // totalTime never runs with zero.
        if (distance != 0 && totalTime != 0) {
            double mets = getMets(activityId, ((distance / 1000) / (totalTime / 3600)));
            calories = (long) ((weight * mets) * (totalTime / 60));
        }
        return calories;
    }

    /**
     * One point of a speed table: met is the factor at that point and range the speed in km/h
     * where it applies, held as an int.
     */
    private static class MetValue {

        private double met;

        private int range;

        public MetValue(double met, int range) {
            this.met = met;
            this.range = range;
        }
    }

    /**
     * Speed table whose points must be added in ascending range order, since findIndexOfMet stops
     * at the first range above the speed.
     */
    private static class Mets {

        private List<MetValue> mets = new ArrayList<>();

        public Mets() {
        }

        /**
         * Returns the index of the last point whose range is at or below kph. Setting i to the
         * size ends the loop at the first larger range. For the bike table at 12 km/h, the ranges
         * 0, 9 and 12 pass and 24 stops the loop, giving 2. A speed below zero gives 0.
         */
        public int findIndexOfMet(double kph) {
            int r = 0;
            for (int i = 0; i < mets.size(); i++) {
                if (kph >= mets.get(i).range) {
                    r = i;
                } else {
                    i = mets.size();
                }
            }
            return r;
        }

        /**
         * The first add also inserts a (0, 0) point, so every table starts at zero factor and zero
         * speed, and speeds below the lowest listed range interpolate from zero.
         */
        public void add(MetValue mv) {
            if (mets.size() == 0) {
                mets.add(new MetValue(0, 0));
            }
            mets.add(mv);
        }

        /**
         * Asking for one past the end returns the last point. Callers read index + 1, so at the
         * top of a table both points are the same object and calculateMet returns its factor
         * unchanged.
         */
        public MetValue get(int index) {
            if (index == mets.size()) {
                return mets.get(mets.size() - 1);
            } else {
                return mets.get(index);
            }
        }
    }

    /**
     * Each getMetsFor method builds its table anew on every call, finds the point at or below kph
     * and interpolates toward the next point. The other five follow the same steps with their own
     * points.
     */
    private static double getMetsForNordic(double kph) {
        Mets mets = new Mets();
        mets.add(new MetValue(0.048, 3));
        mets.add(new MetValue(0.067, 5));
        mets.add(new MetValue(0.089, 9));

        int index = mets.findIndexOfMet(kph);

        MetValue met0 = mets.get(index);
        MetValue met1 = mets.get(index + 1);

        return calculateMet(met0, met1, kph);
    }

    private static double getMetsForSki(double kph) {
        Mets mets = new Mets();

        mets.add(new MetValue(0.14, 6));
        mets.add(new MetValue(0.15, 9));
        mets.add(new MetValue(0.28, 14));

        int index = mets.findIndexOfMet(kph);

        MetValue met0 = mets.get(index);
        MetValue met1 = mets.get(index + 1);

        return calculateMet(met0, met1, kph);
    }

    private static double getMetsForRolls(double kph) {
        Mets mets = new Mets();

        mets.add(new MetValue(0.061, 12));
        mets.add(new MetValue(0.081, 15));
        mets.add(new MetValue(0.149, 21));

        int index = mets.findIndexOfMet(kph);

        MetValue met0 = mets.get(index);
        MetValue met1 = mets.get(index + 1);

        return calculateMet(met0, met1, kph);
    }

    private static double getMetsForRunning(double kph) {
        Mets mets = new Mets();

        mets.add(new MetValue(0.135, 8));
        mets.add(new MetValue(0.211, 12));
        mets.add(new MetValue(0.59, 18));

        int index = mets.findIndexOfMet(kph);

        MetValue met0 = mets.get(index);
        MetValue met1 = mets.get(index + 1);

        return calculateMet(met0, met1, kph);
    }

    private static double getMetsForWalking(double kph) {
        Mets mets = new Mets();

        mets.add(new MetValue(0.042, 3));
        mets.add(new MetValue(0.082, 5));
        mets.add(new MetValue(0.098, 7));

        int index = mets.findIndexOfMet(kph);

        MetValue met0 = mets.get(index);
        MetValue met1 = mets.get(index + 1);

        return calculateMet(met0, met1, kph);
    }

    /**
     * The only table with four listed points. Example at 40 km/h: index 4 is the last point,
     * get(5) returns that point again, and the result stays at 0.20 for any speed from 30 km/h up.
     */
    private static double getMetsForBike(double kph) {
        Mets mets = new Mets();

        mets.add(new MetValue(0.06, 9));
        mets.add(new MetValue(0.114, 12));
        mets.add(new MetValue(0.171, 24));
        mets.add(new MetValue(0.20, 30));

        int index = mets.findIndexOfMet(kph);

        MetValue met0 = mets.get(index);
        MetValue met1 = mets.get(index + 1);

        return calculateMet(met0, met1, kph);
    }

    private static double getMetsForKayak(double kph) {
        Mets mets = new Mets();
        mets.add(new MetValue(0.029, 3));
        mets.add(new MetValue(0.057, 4));
        mets.add(new MetValue(0.106, 6));
        int index = mets.findIndexOfMet(kph);
        MetValue met0 = mets.get(index);
        MetValue met1 = mets.get(index + 1);
        return calculateMet(met0, met1, kph);
    }

    // linear interpolation between the two surrounding speed ranges
    private static double calculateMet(MetValue met0, MetValue met1, double kph) {
        // val starts at the lower point's factor and adds the share of the step to met1 given by
        // where kph lies between the two ranges, since 1 - (met1.range - kph) / (met1.range -
        // met0.range) equals (kph - met0.range) / (met1.range - met0.range). Bike at 18 km/h lies
        // halfway from 12 to 24, giving 0.114 + 0.057 × 0.5 = 0.1425. At 5 km/h it gives 0 + 0.06
        // × 5/9 ≈ 0.033.
        double val = 0;
        // Equal factors occur when both points are the same last entry. Returning directly skips
        // the division, whose denominator would then be zero.
        if (met0.met == met1.met) {
            val = met1.met;
        } else {
            val += met0.met;
            val += ((met1.met - met0.met) * (1 - ((met1.range - kph) / (met1.range - met0.range))));
        }
        return val;
    }

}
