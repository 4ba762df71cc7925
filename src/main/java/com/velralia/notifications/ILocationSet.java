/*
 * Callback taking an address string plus latitude and longitude coordinates.
 */
package com.velralia.notifications;

public interface ILocationSet {
    void locationSet(String address, double latitude, double longitude);
}
