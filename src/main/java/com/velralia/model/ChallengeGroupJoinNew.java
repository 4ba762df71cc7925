/*
 * Carries only a group name, exposed through a plain getter and setter.
 */
package com.velralia.model;

public class ChallengeGroupJoinNew {

	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
