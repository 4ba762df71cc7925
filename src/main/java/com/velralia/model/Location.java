package com.velralia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A named point: a status location, and the point of a POI. Only lat and lng are sent with a
 * workout's POIs.
 */
public class Location implements Serializable {

    public String name;

    @Expose
    public double lat;

    @Expose
    public double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
