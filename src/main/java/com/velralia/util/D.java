/*
 * Groups shared constants: result keys, gender values, feeling and challenge type and status
 * strings, error codes, unit suffixes, and paired label and value arrays for countdown, distance
 * and accuracy choices. Each pair lines up by index, so COUNTDOWN[i] is the text for
 * COUNTDOWN_VALUES[i] and editing one array without the other misaligns them.
 */
package com.velralia.util;

public class D {
	public static final String ID = ":id";
	public static final String MODE = "mode";

	public static final String SUCCESS = "success";
	public static final String DATA = "data";
	public static final String MSG = "msg";

	public static final String MALE = "MALE";
    public static final String FEMALE = "FEMALE";

	/**
	 * W holds five feeling values, each equal to its own constant name.
	 */
	public static class W {
		public static final String FEELING_TYPE_TERRIBLE = "FEELING_TYPE_TERRIBLE";
		public static final String FEELING_TYPE_BAD = "FEELING_TYPE_BAD";
		public static final String FEELING_TYPE_COOL = "FEELING_TYPE_COOL";
		public static final String FEELING_TYPE_NONE = "FEELING_TYPE_NONE";
		public static final String FEELING_TYPE_SUPER = "FEELING_TYPE_SUPER" ;
    }

	/**
	 * CH mixes type values, ALL through SOCIAL_CALORIES, with status values; STATUS_TIMEOUT and
	 * STATUS_RESIGN_ALLOW differ from their constant names, so compare against the value, not the
	 * name.
	 */
	public static class CH {
        public static final String ALL = "ALL";
        public static final String TIME_TRIAL = "TIME_TRIAL";
        public static final String EVENT = "EVENT";
        public static final String MAKE_KM = "MAKE_KM";
        public static final String FIGURE = "FIGURE";
		public static final String INDIVIDUAL_DISTANCE = "INDIVIDUAL_DISTANCE";
		public static final String INDIVIDUAL_CALORIES = "INDIVIDUAL_CALORIES";
		public static final String COMPETITION_DISTANCE = "COMPETITION_DISTANCE";
		public static final String COMPETITION_CALORIES = "COMPETITION_CALORIES";
        public static final String SOCIAL_DISTANCE = "SOCIAL_DISTANCE";
        public static final String SOCIAL_CALORIES = "SOCIAL_CALORIES";
		public static final String STATUS_TIMEOUT = "TIMEOUT";
		public static final String STATUS_RESIGN_ALLOW = "RESIGN_JOIN_ALLOWED";
		public static final String STATUS_RESIGN = "RESIGN";
 		public static final String STATUS_STARTED = "STARTED";
		public static final String STATUS_COMPLETED = "COMPLETED";
		public static final String STATUS_NOT_STARTED = "NOT_STARTED";
		public static final String STATUS_NOT_STARTED_MULTIPLE_RIDES = "NOT_STARTED_MULTIPLE_RIDES";
        public static final String STATUS_BEFORE_START_DATE = "BEFORE_START_DATE";
	}

	/**
	 * ERR is an inner class, unlike W and CH, but its members are compile-time constants and are
	 * still read as D.ERR.NAME without an instance.
	 */
	public class ERR {
		public static final String INVALID_ACTION = "ERR_INVALID_ACTION";
		public static final String INCORRECT_SIG = "ERR_INCORRECT_SIG";
		public static final String USER_LOGIN = "ERR_USER_LOGIN";
		public static final String USER_INACTIVE = "ERR_USER_INACTIVE";
		public static final String USER_BANNED = "ERR_USER_BANNED";
		public static final String FACEBOOK_LOGIN = "ERR_FACEBOOK_LOGIN";
		public static final String FACEBOOK_EMAIL = "ERR_FACEBOOK_EMAIL";
		public static final String VALIDATION = "ERR_VALIDATION";
		public static final String HTTP_500 = "ERR_HTTP_500";
		public static final String HTTP_404 = "ERR_HTTP_404";
    }

	/**
	 * Six entries in both arrays; label "0" pairs with value 0.
	 */
	public static final String[] COUNTDOWN = { "0", "5", "10", "20", "30",
			"60" };
	public static final Integer[] COUNTDOWN_VALUES = { 0, 5, 10, 20, 30, 60 };

	/**
	 * EMPTY is a single dash, not an empty string.
	 */
	public static final String EMPTY = "-";
	
	public static final String ZERO_DATE = "0000-00-00";

    /**
     * UNIT is also an inner class; its constants are read as D.UNIT.NAME the same way.
     */
    public class UNIT {
        public static final String KM = "km";
        public static final String KMH = "km/h";
        public static final String KG = "kg";
        public static final String BPM = "bpm";
		public static final String KCAL = "kcal";
		public static final String TIME = "h:m:s";
		public static final String TIME_WITH_DAYS = "d:h:m:s";
	}
	

	/**
	 * Labels 10 to 30 m in 1 m steps, 21 entries matching DISTANCE_VALUES index for index; the
	 * default mark exists only in the label text, at index 0.
	 */
	public static final String[] DISTANCE = { "10m - def", "11m", "12m", "13m",
        "14m", "15m", "16m", "17m", "18m", "19m", "20m", "21m", "22m",
        "23m", "24m", "25m", "26m", "27m", "28m", "29m", "30m" };
	public static final Integer[] DISTANCE_VALUES = { 10, 11, 12, 13, 14, 15,
        16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
        27, 28, 29, 30};

	/**
	 * Labels 10 to 100 m in 5 m steps, 19 entries matching ACCURACY_VALUES; the default mark is at
	 * index 12, which pairs with value 70.
	 */
	public static final String[] ACCURACY = { "10m", "15m", "20m", "25m", "30m",
			"35m", "40m", "45m", "50m", "55m", "60m", "65m", "70m - def", "75m",
			"80m", "85m", "90m", "95m", "100m" };
	public static final Integer[] ACCURACY_VALUES = { 10, 15, 20, 25, 30, 35,
			40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100 };

}
