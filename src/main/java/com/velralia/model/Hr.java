/*
 * One heart-rate sample made of a time value and beats per minute, with both fields marked @Expose
 * for Gson.
 */
package com.velralia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Hr implements Serializable {

	@Expose
	long time;

	@Expose
	int bpm;

	public long getTime() {
		return time;
	}

	public int getBpm() {
		return bpm;
	}

	public Hr() {

	}

	/**
	 * The argument order is bpm first, then time, which is the reverse of the order toString
	 * prints.
	 */
	public Hr(int hr, long time) {
		this.bpm = hr;
		this.time = time;
	}

	@Override
	public String toString() {
		return "Hr[" + time + "," + bpm + "]";
	}
}
