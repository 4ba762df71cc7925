package com.velralia.model;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a wall entry. comments holds its replies.
 */
public class Comment implements Serializable {

    long id;
    String message;
    String created;
    Profile user;
    List<Comment> comments;

    /**
     * Local only: set on replies when the thread is flattened for display.
     */
    boolean child;

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated() {
        return created;
    }

    public Profile getUser() {
        return user;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }
}
