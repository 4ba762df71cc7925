// Stand-in for Google Play services (client API): a polyline kept in its map's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final int color;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
    }
}
