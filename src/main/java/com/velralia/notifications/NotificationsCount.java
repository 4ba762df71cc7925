/*
 * Serializable holder for a notification count, read through getCount.
 */
package com.velralia.notifications;

import java.io.Serializable;

public class NotificationsCount implements Serializable {

    int count;

    public int getCount() {
        return count;
    }
}
