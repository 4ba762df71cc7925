/*
 * Wraps a single photo string exposed through getPhoto.
 */
package com.velralia.model;

public class UserPhoto {
    private String photo;

    public String getPhoto() {
        return photo;
    }
}
