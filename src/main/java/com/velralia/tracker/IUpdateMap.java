/*
 * Lets a caller hand over a map fragment to be updated.
 */
package com.velralia.tracker;

import com.google.android.gms.maps.SupportMapFragment;

public interface IUpdateMap {

    /**
     * Updates the map.
     */
    void updateMap(SupportMapFragment fragmentMap);

}
