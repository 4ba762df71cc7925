/*
 * Holds a latitude and longitude pair; getLon reads the field named lng.
 */
package com.velralia.model;

import java.io.Serializable;

public class SimpleLocation implements Serializable {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lng;
    }
}
