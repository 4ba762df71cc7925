/*
 * Holds a success flag and a list of messages. getMessage returns the first message, or an empty
 * string when the list is null or empty.
 */
package com.velralia.network.api;

import java.io.Serializable;
import java.util.ArrayList;

public class ErrorField implements Serializable {

    ArrayList<String> messages;

    boolean success;

    public ErrorField() {

    }

    public String getMessage() {
        if (messages != null && messages.size() > 0) {
            return messages.get(0);
        } else {
            return "";
        }
    }

    public boolean isSuccess() {
        return success;
    }


}
