package com.velralia.model;

import java.util.List;

/**
 * The users who liked a wall entry.
 */
public class Likes {

    List<Profile> likes;

    public List<Profile> getLikes() {
        return likes;
    }
}
