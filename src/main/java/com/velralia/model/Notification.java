/*
 * Stores one notification in the notifications table, keyed by id. The sender, group, challenge,
 * achievement and record are kept as serialized objects. The type string decides which of those
 * parts matters, and getTypeId maps the nine TYPE_ strings to the numeric codes 1 to 9 for
 * switching. The timestamp is not a database field, so a row read back from the table has a null
 * timestamp until setTimestamp is called.
 */
package com.velralia.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "notifications")
public class Notification implements Serializable {

    /**
     * These codes pair one-to-one with the TYPE_ strings below, and getTypeId returns them; 0 is
     * left for unknown types.
     */
    public static final int CHALLENGE_INVITATION = 1;
    public static final int CHALLENGE_JOIN_REQUEST = 2;
    public static final int CHALLENGE_JOIN_RESPONSE = 3;
    public static final int CHALLENGE_AUTO_JOIN = 4;
    public static final int TEAM_INVITATION = 5;
    public static final int CHALLENGE_COMPLETED = 6;
    public static final int ACHIEVEMENT_GAINED = 7;
    public static final int RECORD = 8;
    public static final int APP_ACTION = 9;

    public static final String TYPE_CHALLENGE_INVITATION = "CHALLENGE_INVITATION";
    public static final String TYPE_CHALLENGE_JOIN_REQUEST = "CHALLENGE_JOIN_REQUEST";
    public static final String TYPE_CHALLENGE_JOIN_RESPONSE = "CHALLENGE_JOIN_RESPONSE";
    public static final String TYPE_CHALLENGE_AUTO_JOIN = "CHALLENGE_AUTO_JOIN";
    public static final String TYPE_TEAM_INVITATION = "TEAM_INVITATION";
    public static final String TYPE_CHALLENGE_COMPLETED = "CHALLENGE_COMPLETED";
    public static final String TYPE_ACHIEVEMENT_GAINED = "ACHIEVEMENT_GAINED";
    public static final String TYPE_RECORD = "RECORD";
    public static final String TYPE_APP_ACTION = "APP_ACTION";

    @DatabaseField(id = true)
    long id;

    @DatabaseField
    String type;

    /**
     * Each SERIALIZABLE field is stored as Java-serialized bytes in one column, so its class must
     * stay Serializable and compatible with rows already saved.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Profile sender;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    ChallengeGroup group;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Challenge challenge;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Trophy achievement;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Record record;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    String action;

    /**
     * This is the last persisted field; the timestamp below has no DatabaseField annotation.
     */
    @DatabaseField
    boolean participant;
    String timestamp;

    public long getId() {
        return id;
    }


    public String getType() {
        return type;
    }


    /**
     * The match is exact and case-sensitive, so "RECORD" gives 8 but "record" gives 0. Any
     * unlisted type gives 0, and a null type throws NullPointerException.
     */
    public int getTypeId() {

        int typeRes = 0;
        if (type.equals(TYPE_CHALLENGE_INVITATION))
            typeRes = CHALLENGE_INVITATION;
        else if (type.equals(TYPE_CHALLENGE_JOIN_REQUEST))
            typeRes = CHALLENGE_JOIN_REQUEST;
        else if (type.equals(TYPE_CHALLENGE_JOIN_RESPONSE))
            typeRes = CHALLENGE_JOIN_RESPONSE;
        else if (type.equals(TYPE_CHALLENGE_AUTO_JOIN))
            typeRes = CHALLENGE_AUTO_JOIN;
        else if (type.equals(TYPE_TEAM_INVITATION))
            typeRes = TEAM_INVITATION;
        else if (type.equals(TYPE_CHALLENGE_COMPLETED))
            typeRes = CHALLENGE_COMPLETED;
        else if (type.equals(TYPE_ACHIEVEMENT_GAINED))
            typeRes = ACHIEVEMENT_GAINED;
        else if (type.equals(TYPE_RECORD))
            typeRes = RECORD;
        else if (type.equals(TYPE_APP_ACTION))
            typeRes = APP_ACTION;

        return typeRes;
    }

    public boolean hasSender() {
        return sender != null;
    }

    public Trophy getTrophy() {

        return achievement;
    }

    public Profile getSender() {
        return sender;
    }

    public ChallengeGroup getGroup() {
        return group;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public Record getRecord() {
        return record;
    }

    /**
     * Builds a new AppAction from the stored action string on every call rather than caching one.
     */
    public AppAction getAction() {
        return new AppAction(action);
    }

    /**
     * The participant flag is stored as its own column and is not derived from the challenge.
     */
    public boolean isParticipant() {
        return participant;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    public String getTimestamp() {
        return timestamp;
    }
}
