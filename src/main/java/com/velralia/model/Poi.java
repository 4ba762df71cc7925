package com.velralia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A point of interest on a workout or route. For a workout being recorded, image is the local
 * photo path, uploaded separately from the workout; from the server it is the photo URL.
 */
public class Poi implements Serializable {

    @Expose
    private Location location;

    @Expose
    private String description;

    private String image;

    /**
     * Local only: whether the photo has been uploaded.
     */
    private boolean isSent;

    public Poi(double[] loc, String label, String imagePath) {
        location = new Location();
        location.lat = loc[0];
        location.lng = loc[1];
        description = label;
        image = imagePath;
    }

    public Location getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setIsSent(boolean isSent) {
        this.isSent = isSent;
    }
}
