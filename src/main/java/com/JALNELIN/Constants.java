/*
 * Holds string keys for preferences and intents about the registration token, and the names of
 * four message types; a public constructor allows instances with no state.
 */
package com.JALNELIN;

public class Constants {
    public static final String GCM_TOKEN = "gcmToken";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final String TYPE_COMMERCIAL = "COMMERCIAL";
    public static final String TYPE_ENCOURAGEMENT = "ENCOURAGEMENT";
    public static final String TYPE_NOTIFICATION = "NOTIFICATION";
    public static final String TYPE_OTHER = "OTHER";

    public Constants() {
        super();
    }
}
