/*
 * Holds one notification count, readable through the getter but settable only from inside the
 * package or by reflection.
 */
package com.velralia.model;

public class NotificationsCount {

	int count;

	public int getCount() {
		return count;
	}

}
