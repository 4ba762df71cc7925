package com.velralia.model;

/**
 * A user shown on the meet-new-people map, with the status they posted.
 */
public class Status extends Profile {

    StatusInfo status;

    public StatusInfo getStatus() {
        return status;
    }

    public static class StatusInfo {

        String text;
        String deadline;
        Location location;
        StatusNotification notification;

        public String getText() {
            return text;
        }

        public String getDeadline() {
            return deadline;
        }

        public Location getLocation() {
            return location;
        }

        public StatusNotification getNotification() {
            return notification;
        }
    }

    /**
     * The wall entry the status created; replies are comments on it.
     */
    public static class StatusNotification {

        long id;

        public long getId() {
            return id;
        }
    }
}
