/*
 * WallDetail itself has no state and only groups the detail types. Each nested class is static and
 * Serializable, so a detail can be created and serialized on its own without a WallDetail
 * instance.
 */
package com.velralia.model;

import java.io.Serializable;

/**
 * The "detail" object of a wall entry, one nested type per entry type (see Wall).
 */
public class WallDetail {

    /**
     * The challenge and route types share the same id and name shape but stay separate classes,
     * one per entry type.
     */
    public static class ParticipantChallengeCompleted implements Serializable {
        public long id;
        public String name;
    }

    public static class ChallengeAdded implements Serializable {
        public long id;
        public String name;
    }

    public static class ParticipantChallengeJoined implements Serializable {
        public long id;
        public String name;
    }

    public static class RouteAdded implements Serializable {
        public long id;
        public String name;
    }

    /**
     * distance and duration are whole numbers; nothing here fixes their units.
     */
    public static class ActivityCompleted implements Serializable {
        public long id;
        public String type;
        public long distance;
        public long duration;
    }

    public static class MessageSend implements Serializable {
        public String content;
    }

    public static class MessageToUser implements Serializable {
        public String content;
    }

    public static class StatusAdded implements Serializable {
        public String text;
        public String location_name;
    }

    public static class CommentAdded implements Serializable {
        public long top_foreign_id;
    }

    /**
     * These entry types carry no detail fields, but each still has its own class so every entry
     * type maps to one.
     */
    public static class CommentReplyAdded implements Serializable {
    }

    public static class LikeAdded implements Serializable {
    }
}
