/*
 * Holds the API endpoint paths as string constants, which PostRequest appends to the server
 * address and API path. Most are full paths that begin with a slash. Some keep literal markers
 * such as ':id', ':poi_id' or ':type'. Others end right after a key and colon, such as 'date:',
 * and a few are suffixes that follow another path. Nothing in this class fills in or joins them.
 */
package com.velralia.network.api;

public class Url {

    public static final String USERS_FB_INVITATIONS = "/users/fbinvitations";
    public static final String USERS_GOALS = "/users/goals";
    public static final String USERS_NOTIFICATIONS_COUNT = "/users/notifications/count";
    public static final String USERS_NOTIFICATIONS = "/users/notifications";
    public static final String USERS_ACTIVITIES = "/users/activities";
    public static final String USERS_INVITATIONS = "/users/invitations";
    public static final String USERS_FRIENDS = "/users/friends";
    public static final String USERS_LOGIN = "/users/login";
    public static final String USERS_SCORE = "/users/score";
    public static final String USERS_FORGOT_PASSWORD = "/users/password/recovery";
    public static final String USERS_PROFILE = "/users/profile";
    public static final String USERS_ACHIEVEMENTS = "/users/achievements";
    public static final String USERS_MAILTOFB = "/users/mailtofb";
    public static final String USERS_DISCONNECTFB = "/users/disconnectfb";
    public static final String USERS_REGISTER = "/users/register";
    /**
     * Ends at 'period:', so the period value has to follow directly after the colon.
     */
    public static final String USERS_STATISTICS = "/users/statistics/period:";
    public static final String USERS_INVITATIONS_COUNT = "/users/invitations/count";
    public static final String USERS_STATUSES = "/users/statuses";
    public static final String USERS_FBTOMAIL = "/users/fbtomail";
    public static final String USERS_PHOTO = "/users/photo";
    public static final String USERS_FBLOGIN = "/users/fblogin";
    public static final String USERS_MULTIPLEACCOUNTS =  "/users/multipleaccounts";

    public static final String USERS_SUGGESTED = "/users/suggested";
    public static final String USERS_SUGGESTIONS = "/users/suggestions";
    /**
     * The trailing slash leaves room for an id or a further segment after it.
     */
    public static final String USERS = "/users/";
    /**
     * Ends after 'date:', so the date value goes straight after the colon.
     */
    public static final String BIKERACKS = "/bikeracks/date:";
    public static final String CATEGORIES = "/categories/data:";
    public static final String DEVICEINFO = "/deviceinfo";
    public static final String STATES = "/states";
    public static final String RULES = "/rules";
    public static final String CITIES_STATE_ID = "/cities/state_id:";
    public static final String COMMERCIALS = "/commercials/thumb:";
    public static final String ACHIEVEMENTS = "/achievements";

    public static final String WALL = "/wall";
    /**
     * Suffix that starts at '/type:', meant to follow a path such as WALL, like the next constant.
     */
    public static final String WALL_TYPE_NOTIFICATION = "/type:NOTIFICATION";
    public static final String WALL_TYPE_COMMENT = "/type:COMMENT";

    public static final String WALL_COMMENTS = "/wall/comments";
    public static final String WALL_LIKES = "/wall/likes";

    public static final String GAMES = "/games";
    /**
     * PostRequest compares its url to this value with equals. Only this exact string, trailing
     * slash included, triggers the analytics report on failure.
     */
    public static final String ACTIVITIES = "/activities/";
    /**
     * ':id' stays in the path as literal text until a caller replaces it.
     */
    public static final String ACTIVITIES_DELETE = "/activities/:id/delete";
    public static final String ACTIVITIES_PUBLISH_ROUTE = "/activities/:id/publish_route";
    public static final String LOCATIONS = "/locations/date:";
    public static final String PUBLISH_ROUTE = "/routes/:id/publish";
    public static final String STATUSES = "/statuses";
    /**
     * Template that keeps the %lat, %lng and %radius markers literally, and a caller has to
     * replace them before the path is usable.
     */
    public static final String STATUSES_STATUS = "/status/lat:%lat/lng:%lng/radius:%radius";
    public static final String CHALLENGES = "/challenges/";
    public static final String INVITATIONS = "/invitations";
    public static final String CHALLENGES_GROUPS = "/challenges/:id/groups";
    public static final String USERS_ROUTES_FAV = "/users/routes/:id/favourite/";
    public static final String GCM_UPDATE_TOKEN = "/users/changeDeviceToken";
    public static final String CHALLENGES_JOIN = "/challenges/:id/join";
    public static final String CHALLENGES_RESIGN = "/challenges/:id/resign";
    /**
     * Combines the ':id' marker with a trailing 'group:' key whose value follows the colon.
     */
    public static final String CHALLENGES_JOIN_GROUP = "/challenges/:id/join/group:";
    public static final String CHALLENGES_JOIN_GROUP_NEW = "/challenges/:id/join/new_group";

    public static final String FRIENDS = "/friends";
    public static final String FRIENDS_GENERATE_INVITATION_LINK = "/friends/generateInvitationLink";
    public static final String CHALLENGE_GENERATE_INVITATION_LINK = "/challenges/generateInvitationLink/";

    public static final String FRIENDS_FBINVITATIONS = "/friends/fbinvitations";

    /**
     * Suffix that lists notification types after '/types:', separated by commas.
     */
    public static final String NOTIFICATIONS_FILTER =
            "/types:CHALLENGE_INVITATION,TEAM_INVITATION,CHALLENGE_JOIN_REQUEST,CHALLENGE_JOIN_RESPONSE,CHALLENGE_AUTO_JOIN,CHALLENGE_COMPLETED,ACHIEVEMENT_GAINED,RECORD,APP_ACTION";

    public static final String NOTIFICATIONS = "/notifications";
    public static final String GAMES_ID_JOIN = "/games/:id/join";


    /**
     * Holds two markers, ':id' and ':poi_id', both kept literally.
     */
    public static final String UPLOAD_POI = "/activities/:id/poi/:poi_id/image";

    public static final String GOALS_DELETE = "/goals/delete/:type";
    public static final String GOALS_POST = "/goals";


}
