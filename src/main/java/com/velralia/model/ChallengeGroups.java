/*
 * Wraps an array of ChallengeGroupWeldatro entries; the setter stores the array as given and the
 * getter returns that same array.
 */
package com.velralia.model;

public class ChallengeGroups {

	ChallengeGroupWeldatro[] groups;

	public ChallengeGroupWeldatro[] getGroups() {
		return groups;
	}

	public void setGroups(ChallengeGroupWeldatro[] groups) {
		this.groups = groups;
	}

}
