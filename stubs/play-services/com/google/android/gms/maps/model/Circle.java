// Stand-in for Google Play services (client API): a circle kept in its map's circle list.
package com.google.android.gms.maps.model;

public final class Circle {
    public Circle(CircleOptions options) {
    }
}
