package com.velralia.model;

/**
 * A challenge group offered for joining: its id and name.
 */
public class ChallengeGroupWeldatro {

	int id;
	String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
