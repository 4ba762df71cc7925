/*
 * Holds a Facebook app id, the user's app id, a name, an end date and a scope string; every field
 * except end_date has a getter.
 */
package com.velralia.model;

public class FbGame {

	private long fb_app_id;
	private long user_fb_app_id;
	private String name;
	private String end_date;
	private String fb_scope;

	public long getFb_app_id() {
		return fb_app_id;
	}

	public long getUser_fb_app_id() {
		return user_fb_app_id;
	}

	public String getName() {
		return name;
	}

	public String getFb_scope() {
		return fb_scope;
	}
}
