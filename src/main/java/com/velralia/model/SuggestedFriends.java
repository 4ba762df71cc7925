/*
 * Groups suggested Profile lists from two sources, facebook and portal, each reachable both as a
 * public field and through its getter and setter.
 */
package com.velralia.model;

import java.io.Serializable;
import java.util.List;

public class SuggestedFriends implements Serializable {
	public static final String TAG = "SuggestedFriends";

	public SuggestedFriends() {
	}

	public List<Profile> getFacebook() {
		return facebook;
	}

	public void setFacebook(List<Profile> facebook) {
		this.facebook = facebook;
	}

	public List<Profile> getPortal() {
		return portal;
	}

	public void setPortal(List<Profile> portal) {
		this.portal = portal;
	}

	public List<Profile> facebook;
	
	public List<Profile> portal;
	
}
