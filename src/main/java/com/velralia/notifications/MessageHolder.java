/*
 * Wraps either a Wall or a Notification as one Serializable value, and viewType records which kind
 * was set last. Each constructor and setter stores its object and sets the matching type, but it
 * never clears the other field. equals and hashCode both key on the current kind plus that
 * object's id, so two holders for the same post or notification match even when they are different
 * instances.
 */
package com.velralia.notifications;

import com.velralia.model.Notification;
import com.velralia.model.Wall;

import java.io.Serializable;

public class MessageHolder implements Serializable {

    public static final String TAG = "MessageHolder";

    /**
     * These are the only values viewType can take, and getViewType returns one of them.
     */
    public static final int WALL = 0;
    public static final int NOTIFICATION = 1;

    private int viewType = 0;
    Wall wall;
    Notification notification;

    public MessageHolder(Notification notification) {
        this.notification = notification;
        this.viewType = NOTIFICATION;
    }

    public MessageHolder(Wall wall) {
        this.wall = wall;
        this.viewType = WALL;
    }

    public int getViewType() {
        return viewType;
    }

    public Wall getWall() {
        return wall;
    }

    public void setWall(Wall wall) {
        this.wall = wall;
        this.viewType = WALL;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
        this.viewType = NOTIFICATION;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof MessageHolder) {
            int originalType = viewType;
            int comparisationType = ((MessageHolder) o).getViewType();
            // When the kinds match, the result comes only from the ids: two wall holders with id 7
            // are equal, and a null object on either side gives false. The identity check at the
            // end is reached only for differing kinds or non-MessageHolder arguments.
            if (originalType == comparisationType) { // same kind of content, compare by id
                switch (viewType) {
                    case WALL:
                        return (wall != null && ((MessageHolder) o).getWall() != null) && (wall.getId() == ((MessageHolder) o).getWall().getId());
                    case NOTIFICATION:
                        return (notification != null && ((MessageHolder) o).getNotification() != null) && (notification.getId() == ((MessageHolder) o).getNotification().getId());
                }
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (viewType == WALL && wall != null) {
            // Adding 31 * viewType separates the kinds: for a notification the hash is 31 plus the
            // folded id, while a wall with the same id gets just the folded id.
            return 31 * viewType + (int) (wall.getId() ^ (wall.getId() >>> 32));
        }
        if (viewType == NOTIFICATION && notification != null) {
            return 31 * viewType + (int) (notification.getId() ^ (notification.getId() >>> 32));
        }
        // With nothing wrapped, this falls back to identity, like the equals fallback.
        return super.hashCode();
    }
}
