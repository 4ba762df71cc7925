/*
 * Challenge model stored by ORMLite in the challenges table and used to format challenge screens.
 * Most display methods branch on the type string (for example SOCIAL_CALORIES, MAKE_KM,
 * TIME_TRIAL) to pick units, labels and icons. They divide stored calorie and distance values by
 * 1000 before showing them as kcal or km. Date methods parse start and end through DateUtils and
 * compare them with the current time, so their output changes with the clock. Fields without
 * @DatabaseField, such as the grad lists, groups, is_participant and activity_types, live only in
 * memory and are absent from rows read back from the table.
 */
package com.velralia.model;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velralia.R;
import com.velralia.tracker.WorkoutType;
import com.velralia.util.DateUtils;
import com.velralia.util.Tools;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "challenges")
public class Challenge implements Serializable {

    public final static String TYPE_EMPTY = "TYPE_EMPTY";
    public final static String ACCESS_PUBLIC = "PUBLIC";
    public final static String ACCESS_PRIVATE = "PRIVATE";
    public final static String ACCESS_ALLOW_REQUEST = "ALLOW_REQUEST";
    public static final int MODE_SEARCH = 0;
    public static final int MODE_ACTIVE = 1;
    @Deprecated
    public static final int MODE_COMPLETED = 2;

    /**
     * Primary key set by id = true. ORMLite does not generate it, so it must be set before a row
     * is created.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private int state_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String start;
    @DatabaseField
    private String end;
    @DatabaseField
    private int author_id;
    @DatabaseField
    private String author;
    @DatabaseField
    private String access;
    @DatabaseField
    private int participants_count;
    @DatabaseField
    private int individual_rank;
    @DatabaseField
    private Double attribute1;
    @DatabaseField
    private Double attribute2;
    @DatabaseField
    private int city_id;
    @DatabaseField
    private String html;
    @DatabaseField
    private boolean special;
    @DatabaseField
    private int mode;
    @DatabaseField
    private boolean featured;

    @DatabaseField
    private String updated;

    /**
     * Not a database column, so it reads 0 on a challenge loaded from the table until
     * setGraduated_finish_count sets it.
     */
    private int graduated_finish_count;
    @DatabaseField
    private String status;

    @DatabaseField
    private int progress;
    /**
     * Serialized into a single column, so ChallengeGroup must stay Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ChallengeGroup my_group;

    //ChallengeHeader
    private ArrayList<ChallengeGrad> graduated;
    private ArrayList<ChallengeGrad> friends_graduated;

    private ArrayList<ChallengeGroup> groups;
    private boolean is_participant;
    @DatabaseField
    private String type;
    @DatabaseField
    private int rank;
    @DatabaseField
    private long individual_value;
    @DatabaseField
    private long total_value;
    private ArrayList<double[]> path;
    private boolean new_groups;
    /**
     * Starts as an empty array rather than null; getActivityTypes treats empty as meaning every
     * workout type.
     */
    private String[] activity_types = new String[0];

    public String getType() {return this.type;}
    public String getAccess() {return this.access;}
    public int getAuthorId() {return this.author_id;}

    public long getId() {return this.id;}
    public boolean isParticipant() {return this.is_participant;}

    /**
     * A null list is replaced by an empty one kept on the object. Callers therefore never get
     * null, and anything they add persists on this challenge.
     */
    public ArrayList<ChallengeGrad> getGraduated() {
        if (this.graduated == null) this.graduated = new ArrayList<ChallengeGrad>();
        return this.graduated;
    }
    /**
     * Every call marks each entry with setFriend(true). The same list object is returned, so the
     * flag stays on the entries after the call.
     */
    public ArrayList<ChallengeGrad> getFriendsGrads() {
        if (this.friends_graduated == null) this.friends_graduated = new ArrayList<ChallengeGrad>();
        for (ChallengeGrad cg : friends_graduated) {
            cg.setFriend(true);
        }
        return this.friends_graduated;
    }

    public ArrayList<ChallengeGroup> getGroups() {
        if (this.groups == null) this.groups = new ArrayList<ChallengeGroup>();
        return this.groups;
    }

    public String getStatus() {return this.status;}
    /**
     * A status containing a percent sign, such as "45%", is returned as is; any other status
     * yields "0%".
     */
    public String getProgressFromStatus() {
        if (!status.contains("%")) return "0%";
        return status;
    }

    /**
     * A null or empty status counts as no progress; otherwise this is the same percent-sign test
     * as getProgressFromStatus.
     */
    public boolean hasProgress() {
        return !TextUtils.isEmpty(status) && status.contains("%");
    }

    /**
     * The progress figure is attribute1 formatted by getAttr1, not the progress field.
     */
    public String getProgressString() {return getAttr1();}
    public String getProgressText(Context ctx) {return ctx.getString(R.string.cumulative) + " " + getUnit();}
    public int getProgress() {return this.progress;}
    /**
     * The three group types (SOCIAL, COMPETITION, INDIVIDUAL) show total_value, while MAKE_KM and
     * FIGURE show individual_value. Calories use integer division, so 2500999 gives "2500 kcal",
     * and distances go through Tools.getDistanceString. Any other type, such as TIME_TRIAL or
     * EVENT, yields an empty string.
     */
    public String getTotalValueString() {
        return (type.equals("SOCIAL_CALORIES") || type.equals("COMPETITION_CALORIES") || type.equals("INDIVIDUAL_CALORIES")) ? String.valueOf(total_value / 1000) + " kcal" :
                (type.equals("SOCIAL_DISTANCE") || type.equals("COMPETITION_DISTANCE") || type.equals("INDIVIDUAL_DISTANCE")) ? Tools.getDistanceString(total_value) + " km" : (type.equals("MAKE_KM")) ? Tools.getDistanceString(individual_value) + " km" : (type.equals("FIGURE")) ? String.valueOf(individual_value / 1000) + " kcal" : "";
    }
    public int getIndividualRank() {return this.individual_rank;}
    public String getRank() {
        return rank + Tools.getNumberSuffix(rank);
    }
    /**
     * FIGURE counts as calories here and MAKE_KM as distance. Calories are truncated by integer
     * division, so 1999 gives "1", and types outside both groups show "-".
     */
    public String getIndividualValue() {
        return (type.equals("SOCIAL_CALORIES") || type.equals("COMPETITION_CALORIES") || type.equals("INDIVIDUAL_CALORIES") || type.equals("FIGURE")) ? String.valueOf(individual_value / 1000) :
                (type.equals("SOCIAL_DISTANCE") || type.equals("COMPETITION_DISTANCE") || type.equals("INDIVIDUAL_DISTANCE") || type.equals("MAKE_KM")) ? Tools.getDistanceString(individual_value) : "-";
    }
    public long getIndividualValueRaw() {return this.individual_value;}
    /**
     * Picks the label resource shown next to getIndividualValue. TIME_TRIAL gets the your_time
     * label, and unknown types get R.string.empty.
     */
    public int getIndividualValueText() {
        return (type.equals("SOCIAL_CALORIES") || type.equals("COMPETITION_CALORIES") || type.equals("INDIVIDUAL_CALORIES") || type.equals("FIGURE")) ? R.string.group_calories :
                (type.equals("SOCIAL_DISTANCE") || type.equals("COMPETITION_DISTANCE") || type.equals("INDIVIDUAL_DISTANCE")) ? R.string.group_distance :
                        (type.equals("MAKE_KM")) ? R.string.your_distance :
                                (type.equals("TIME_TRIAL")) ? R.string.your_time : R.string.empty;
    }

    /**
     * Returns value in km or kcal, change label to your score
     *
     * @param ctx
     * @return
     */
    public String getYourValueTextString(Context ctx) {
        // This pattern prints at most two decimals, drops trailing zeros and uses the locale's
        // decimal separator. For example, 12340 becomes "12.34" and 5000 becomes "5".
        NumberFormat nf = new DecimalFormat("########.##");

        // Both type groups divide by 1000 the same way, and TIME_TRIAL is grouped with distance.
        // Only getYourValueLabelTextString tells kcal from km.
        return (type.equals("SOCIAL_CALORIES") || type.equals("COMPETITION_CALORIES") || type.equals("INDIVIDUAL_CALORIES") || type.equals("FIGURE")) ? nf.format(individual_value / 1000d) :
                (type.equals("SOCIAL_DISTANCE") || type.equals("COMPETITION_DISTANCE") || type.equals("INDIVIDUAL_DISTANCE") || type.equals("MAKE_KM") || type.equals("TIME_TRIAL")) ? nf.format(individual_value / 1000d) : "";
    }
    /**
     * Must keep the same type grouping as getYourValueTextString so each value gets the matching
     * unit; other types get an empty label.
     */
    public String getYourValueLabelTextString(Context ctx) {
        return (type.equals("SOCIAL_CALORIES") || type.equals("COMPETITION_CALORIES") || type.equals("INDIVIDUAL_CALORIES") || type.equals("FIGURE")) ? (ctx.getString(R.string.ch_your_score) + " (" + ctx.getString(R.string.kcal) + ")") :
                (type.equals("SOCIAL_DISTANCE") || type.equals("COMPETITION_DISTANCE") || type.equals("INDIVIDUAL_DISTANCE") || type.equals("MAKE_KM") || type.equals("TIME_TRIAL")) ? (ctx.getString(R.string.ch_your_score) + " (" + ctx.getString(R.string.km) + ")") : "";
    }
    public ChallengeGroup getMyGroup() {return this.my_group;}

    public void setMode(int mode) {this.mode = mode;}

    public String getName() {return this.name;}
    /**
     * Converted to local display form with DateUtils' flag set to false; getDateRange joins this
     * with getEnd.
     */
    public String getStart() {return DateUtils.parseServerToLocalDate(this.start, false);}
    public String getEnd() {return DateUtils.parseServerToLocalDate(this.end, false);}
    public String getAttr2Text() {
        if (type.equals("TIME_TRIAL")) {
            // For TIME_TRIAL, attribute2 must be non-null because it is unboxed; any fraction is
            // dropped by longValue before formatting.
            String time = Tools.getDurationString(attribute2.longValue());
            return time;
        } else return "";
    }
    public String getAttr1() {
        if (attribute1 == null) return "-";
        // FIGURE and SOCIAL_CALORIES truncate attribute1 / 1000 to a whole number, so 2500000.0
        // gives "2500". Every other type passes attribute1 / 1000 to Tools.round with 2 and swaps
        // the dot for a comma; for example, 42195.0 enters the rounding as 42.195.
        return (type.equals("FIGURE") || type.equals("SOCIAL_CALORIES")) ? String.valueOf(attribute1.longValue() / 1000) : String.valueOf(Tools.round((attribute1 / 1000), 2)).replace(".", ",");
    }
    public Double getAttr1Raw() {return this.attribute1;}
    public Double getAttr2Raw() {return this.attribute2;}
    /**
     * Uses the same calorie-or-other split as getAttr1, so the unit always matches the number.
     * Every type except FIGURE and SOCIAL_CALORIES, including TIME_TRIAL, is labeled km.
     */
    public String getUnit() {
        if (attribute1 == null) return "-";
        return (type.equals("FIGURE") || type.equals("SOCIAL_CALORIES")) ? "kcal" : "km";
    }
    /**
     * Returns "-" alone, not "- -", when attribute1 is missing.
     */
    public String getAttr1Unit() {
        if (attribute1 == null) return "-";
        return getAttr1() + " " + getUnit();
    }
    public boolean isHtml() {return !TextUtils.isEmpty(html);}

    public String getHtml() {
        if (!TextUtils.isEmpty(html)) {
            // The regex matches a literal backslash followed by n, and the replacement inserts a
            // real newline. The result is written back into html, so repeated calls leave the text
            // unchanged.
            html = html.replaceAll("\\\\n", "\\\n");
        }
        return html;
    }

    /**
     * Returns a pair: [0] is the bare count from timePeriod, or null when finished or timed out,
     * and [1] is the phrase shown with it. The checks run in order, so a COMPLETED status wins
     * over the dates. After that, a future start counts down to the start, a future end counts
     * down to the end, and anything else is a timeout.
     */
    public String[] getTerm(Context ctx) {
        String[] ret = new String[2];

        Date start = DateUtils.parseServerDate(this.start);
        Date end = DateUtils.parseServerDate(this.end);
        Date curr = new Date();


        if (isCompleted()) {
            //past
            ret[0] = null;
            ret[1] = ctx.getString(R.string.notification_ch_completed).toLowerCase();
        } else if (start.after(curr)) {
            //future
            ret[0] = timePeriod(start.getTime() - curr.getTime());
            ret[1] = timePeriodText(ctx, start.getTime() - curr.getTime()) + " " + ctx.getString(R.string.to_start);
        } else if (end.after(curr)) {
            //present
            ret[0] = timePeriod(end.getTime() - curr.getTime());
            ret[1] = timePeriodText(ctx, end.getTime() - curr.getTime()) + " " + ctx.getString(R.string.left);
        } else {
            //timeout
            ret[0] = null;
            ret[1] = ctx.getString(R.string.ch_timeout);
        }


        return ret;
    }

    public String getTimeLeft(Context ctx) {
        Date end = DateUtils.parseServerDate(this.end);
        Date curr = new Date();
        // The remaining time is passed in seconds, so 90 minutes left gives 5400. When end equals
        // the current millisecond, neither date test holds and an empty string is returned.
        if (end.after(curr)) {
            //present
            String left = Tools.getDurationString((end.getTime() - curr.getTime()) / 1000);
            return left;
        } else {
            //timeout
            return curr.after(end) ? ctx.getString(R.string.ch_timeout) : "";
        }
    }

    public int getPercentOfTimePassed() {
        Date start = DateUtils.parseServerDate(this.start);
        Date end = DateUtils.parseServerDate(this.end);
        Date curr = new Date();
        int result = 0;

        // Strictly inside the window, the elapsed fraction is truncated to an int. With start at
        // 0, end at 10 days and now 2.5 days in, the result is 25. After end the result is 100;
        // before start, or exactly at either bound, it is 0.
        if (start.before(curr) && curr.before(end)) {
            result = (int) (100.0 * (curr.getTime() - start.getTime()) / (end.getTime() - start.getTime()));
        } else if (curr.after(end)) {
            result = 100;
        }
        return result;
    }

    public String getTimePassedString(Context ctx) {
        Date start = DateUtils.parseServerDate(this.start);
        Date end = DateUtils.parseServerDate(this.end);
        Date curr = new Date();
        // End is checked first, so an ended challenge reports ended; otherwise, before start
        // reports not started, and anything else reports time left.
        return curr.after(end) ? ctx.getString(R.string.ended) : (curr.before(start) ? ctx.getString(R.string.not_started) : ctx.getString(R.string.time_left));
    }

    public String getDateRange() {
        return getStart() + " - " + getEnd();
    }

    /**
     * Splits Tools.getDurationStringWithDays on colons and keeps only the first non-"00" of the
     * first three fields, which timePeriodText reads as days, hours and minutes. parseInt strips
     * leading zeros, so a first field of "02" gives "2". When all three fields are "00", the
     * result is an empty string.
     */
    public String timePeriod(long milis) {
        String period = "";
        String[] left = Tools.getDurationStringWithDays(milis / 1000).split(":");
        if (!left[0].equals("00")) {
            period += Integer.parseInt(left[0]);
        } else if (!left[1].equals("00")) {
            period += Integer.parseInt(left[1]);
        } else if (!left[2].equals("00")) {
            period += Integer.parseInt(left[2]);
        }
        return period;
    }

    /**
     * Chooses the plural resource for the same field that timePeriod picked, so the two strings
     * pair up. getQuantityString gets only the count, so the chosen plural string comes back
     * without any formatting. When all three fields are "00", the result is the less_than text
     * plus the one-minute form.
     */
    public String timePeriodText(Context ctx, long milis) {
        String period = "";
        String[] left = Tools.getDurationStringWithDays(milis / 1000).split(":");
        if (!left[0].equals("00")) {
            period += ctx.getResources().getQuantityString(R.plurals.numberOfDays, Integer.parseInt(left[0]));
        } else if (!left[1].equals("00")) {
            period = ctx.getResources().getQuantityString(R.plurals.numberOfHours, Integer.parseInt(left[1]));
        } else if (!left[2].equals("00")) {
            period = ctx.getResources().getQuantityString(R.plurals.numberOfMinutes, Integer.parseInt(left[2]));
        } else {
            period += ctx.getString(R.string.less_than) + " " + ctx.getResources().getQuantityString(R.plurals.numberOfMinutes, 1);
        }
        return period;
    }

    public String getAuthor() {return this.author;}

    public String getParticipantsCount() {
        return String.valueOf(this.participants_count);
    }

    public int getParticipantsNumber() {return this.participants_count;}

    public String getDescription() {
        if (!TextUtils.isEmpty(description)) {
            // Same newline unescaping as getHtml, also written back into the field.
            description = description.replaceAll("\\\\n", "\\\n");
        }
        return description;
    }

    public boolean isSpecial() {return this.special;}

    /**
     * The group, medal and social checks each cover two type strings. MAKE_KM, FIGURE, TIME_TRIAL
     * and EVENT fall in none of them.
     */
    public boolean isGroupChallenge() {
        return type.equals("COMPETITION_CALORIES") || type.equals("COMPETITION_DISTANCE");
    }

    public boolean isMedalChallenge() {
        return type.equals("INDIVIDUAL_CALORIES") || type.equals("INDIVIDUAL_DISTANCE");
    }

    public boolean isSocial() {
        return type.equals("SOCIAL_CALORIES") || type.equals("SOCIAL_DISTANCE");
    }

    public boolean allowNewGroups() {return this.new_groups;}

    /**
     * An empty array, or a first entry of "ALL", is replaced in the field itself by every
     * WorkoutType name, so later calls skip this step. Each name is then mapped to an id by
     * WorkoutType.findId and to an image, called with false, keeping the array order.
     */
    public Integer[] getActivityTypes() {
        if (activity_types.length == 0 || activity_types[0].equals("ALL")) {
            activity_types = WorkoutType.NAMES;
        }

        Integer[] imgs = new Integer[activity_types.length];
        for (int i = 0; i < activity_types.length; i++) {
            String activity = activity_types[i];
            imgs[i] = WorkoutType.getActivityImage(WorkoutType.findId(activity), false);
        }

        return imgs;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Starts from the distance icon, so any unlisted or unknown type shows distance; the chain
     * only switches to the calorie, time trial or event icons.
     */
    public int getTypeImage() {
        int imgId = R.drawable.distance;

        if (type.equals("MAKE_KM")) imgId = R.drawable.distance;
        else if (type.equals("TIME_TRIAL")) imgId = R.drawable.time_trial;
        else if (type.equals("EVENT")) imgId = R.drawable.event;
        else if (type.equals("FIGURE")) imgId = R.drawable.calories;
        else if (type.equals("SOCIAL_CALORIES")) imgId = R.drawable.calories;
        else if (type.equals("SOCIAL_DISTANCE") || type.equals("COMPETITION_DISTANCE")) imgId = R.drawable.distance;
        else if (type.equals("COMPETITION_CALORIES")) imgId = R.drawable.calories;
        else if (type.equals("INDIVIDUAL_DISTANCE")) imgId = R.drawable.distance;
        else if (type.equals("INDIVIDUAL_CALORIES")) imgId = R.drawable.calories;

        return imgId;
    }

    /**
     * Like getTypeImage, but social and competition types get social icons and the rest get
     * individual ones; unknown types fall back to the individual distance icon.
     */
    public int getCompetitionTypeImage() {
        int imgId = R.drawable.distance_individual;

        if (type.equals("MAKE_KM")) imgId = R.drawable.distance_individual;
        else if (type.equals("TIME_TRIAL")) imgId = R.drawable.time_trial_individual;
        else if (type.equals("EVENT")) imgId = R.drawable.event_individual;
        else if (type.equals("FIGURE")) imgId = R.drawable.calories_individual;
        else if (type.equals("SOCIAL_CALORIES")) imgId = R.drawable.calories_social;
        else if (type.equals("SOCIAL_DISTANCE")) imgId = R.drawable.distance_social;
        else if (type.equals("COMPETITION_DISTANCE")) imgId = R.drawable.distance_social;
        else if (type.equals("COMPETITION_CALORIES")) imgId = R.drawable.calories_social;
        else if (type.equals("INDIVIDUAL_DISTANCE")) imgId = R.drawable.distance_individual;
        else if (type.equals("INDIVIDUAL_CALORIES")) imgId = R.drawable.calories_individual;

        return imgId;
    }

    /**
     * TIME_TRIAL appends the time limit from getAttr2Text. The competition and individual types
     * show only a winning rule with no number. Any type not listed, such as EVENT, shows just
     * attribute1 with its unit.
     */
    public String getAim(Context ctx) {
        String aim;
        switch (type) {
            case "MAKE_KM":
                aim = ctx.getString(R.string.fastest_distance) + " " + getAttr1Unit();
                break;
            case "TIME_TRIAL":
                aim = ctx.getString(R.string.distance_to_make) + " " + getAttr1Unit() + " " + ctx.getString(R.string.in) + " " + getAttr2Text();
                break;
            case "FIGURE":
                aim = ctx.getString(R.string.calories_burn_left) + " " + getAttr1Unit();
                break;
            case "SOCIAL_CALORIES":
                aim = ctx.getString(R.string.calories_burn_left) + " " + getAttr1Unit();
                break;
            case "SOCIAL_DISTANCE":
                aim = ctx.getString(R.string.distance_to_make) + " " + getAttr1Unit();
                break;
            case "COMPETITION_DISTANCE":
                aim = ctx.getString(R.string.longest_distance_win);
                break;
            case "COMPETITION_CALORIES":
                aim = ctx.getString(R.string.most_calories_win);
                break;
            case "INDIVIDUAL_DISTANCE":
                aim = ctx.getString(R.string.longest_distance_win);
                break;
            case "INDIVIDUAL_CALORIES":
                aim = ctx.getString(R.string.most_calories_win);
                break;
            default:
                aim = getAttr1Unit();
                break;
        }
        return aim;
    }

    /**
     * Only the exact status COMPLETED counts; a null or empty status gives false.
     */
    public boolean isCompleted() {return TextUtils.isEmpty(status) ? false : status.equals("COMPLETED");}

    /**
     * -1 if not participating or active,
     * 1 if completed,
     * 0 if not finished
     *
     * @return
     */
    public int getStatusFinished() {
        // Any status other than COMPLETED, TIMEOUT or RESIGN, including null and empty, falls
        // through to -1.
        if (!TextUtils.isEmpty(status)) {
            if (isCompleted()) {
                return 1;
            } else if (status.equals("TIMEOUT") || status.equals("RESIGN")) {
                return 0;
            }
        }
        return -1;
    }

    @Deprecated
    public String getSocialLeftText(Context ctx) {
        // Any type other than SOCIAL_CALORIES gets the distance wording.
        return type.equals("SOCIAL_CALORIES") ? ctx.getString(R.string.ch_social_cal_left) + " " + getAttr1Unit() : ctx.getString(R.string.ch_social_distance_left) + " " + getAttr1Unit();
    }

    public boolean isFeatured() {return this.featured;}

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isSpecialOrFeatured() {return this.special || this.featured;}

    /**
     * Builds the aim sentence from format resources. Distances are divided by 1000 and printed
     * with at most two decimals, so 5000 gives "5". The calorie aims pass the raw double quotient,
     * leaving its formatting to the resource's format specifier. COMPETITION and INDIVIDUAL types
     * share the winning-rule strings, EVENT returns a fixed literal, and any other type returns a
     * fixed fallback string.
     */
    public static String generateAimDescription(Challenge challenge, Context ctx) {
        String type = challenge.getType();

        NumberFormat nfDistance = new DecimalFormat("########.##");
        if (type.equals("TIME_TRIAL")) {
            // attribute1 and attribute2 are both unboxed here, so both must be non-null for
            // TIME_TRIAL.
            return ctx.getString(R.string.aim_time_trial, nfDistance.format(challenge.getAttr1Raw() / 1000d), Tools.getDurationString(challenge.getAttr2Raw().longValue()));
        } else if (type.equals("MAKE_KM")) {
            return ctx.getString(R.string.aim_make_km, nfDistance.format(challenge.getAttr1Raw() / 1000d));
        } else if (type.equals("SOCIAL_DISTANCE")) {
            return ctx.getString(R.string.aim_distance, nfDistance.format(challenge.getAttr1Raw() / 1000d));
        } else if (type.equals("SOCIAL_CALORIES")) {
            return ctx.getString(R.string.aim_calories, challenge.getAttr1Raw() / 1000d);
        } else if (type.equals("FIGURE")) {
            return ctx.getString(R.string.aim_calories_mine, challenge.getAttr1Raw() / 1000d);
        } else if (type.equals("COMPETITION_DISTANCE") || type.equals("INDIVIDUAL_DISTANCE")) {
            return ctx.getString(R.string.aim_firstmost_distance_wins);
        } else if (type.equals("COMPETITION_CALORIES") || type.equals("INDIVIDUAL_CALORIES")) {
            return ctx.getString(R.string.aim_firstmost_calories_wins);
        } else if (type.equals("EVENT")) {
            return "Uczestnicz w wydarzeniu";
        }
        return "oops";
    }

    public int getGraduated_finish_count() {
        return graduated_finish_count;
    }

    public void setGraduated_finish_count(int finish_count) {
        this.graduated_finish_count = finish_count;
    }

    public String getGraduatedFinishCountString() {
        return String.valueOf(this.graduated_finish_count);
    }

    /**
     * Returns the raw total as stored, unscaled; getTotalValueString divides it by 1000 for
     * display.
     */
    public long getTotalValue() {
        return total_value;
    }
}
