/*
 * Holds the literal strings sent as analytics event categories, actions and labels;
 * AnalyticsHelper.sendError pairs ERROR as category with ERROR_SENDING_ACTIVITY as action.
 */
package com.velralia.util;

public class Analytics {
	/**
	 * The values, not the constant names, are what reach the tracker, so editing a value changes
	 * the recorded event name while renaming a constant does not.
	 */
	public static final String USER_DEVICE = "user_device";
	public static final String ACTION_INSTALLATION = "installation";

	public static final String ERROR = "error";
	public static final String ERROR_SENDING_ACTIVITY = "error_sending_activity";

	public static final String APP_FLOW = "app_flow";
	public static final String ACTION_REGISTER = "register";
	public static final String ACTION_SIGN_IN = "sign_in";

	public static final String LABEL_FACEBOOK = "facebook";
	public static final String LABEL_EMAIL = "e-mail";

	public static final String ACTION_START_TRACKING = "start_tracking";
	public static final String ACTION_ROUTE_SEARCH_KEYWORDS = "routes_search_keywords";
	public static final String ACTION_CHALLENGE_SEARCH_KEYWORDS = "challenges_search_keywords";
	public static final String ACTION_SIGN_OUT = "sign_out";
	public static final String ACTION_DISCARD_ACTIVITY = "discard_activity";
	public static final String ACTION_SAVE_ACTIVITY = "save_activity";
	public static final String ACTION_START_PLAYER = "start_player";
	public static final String ACTION_ACTIVITY_CRASHED = "activity_crasched";

	public static final String ACTION_VIEW_SINGLE_ROUTE = "view_single_route";

	public static final String ACTION_VIEW_SINGLE_CHALLENGE = "view_single_challenge";
	public static final String ACTION_ADD_CHALLENGE = "add_challenge";

	/**
	 * Both values differ from their constant names, so match recorded events by value, not by
	 * name.
	 */
	public static final String SERVICE_ON_TASTK_REMOVED = "service_onTaskRemoved";
	public static final String SERVICE_RESTARTED_BY_SYSTEM_NULL_INTENT = "service_onCreateNullIntent";
}
