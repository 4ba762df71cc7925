/*
 * Read-only holder for a challenge's participant data: its id, name, type and total value, the
 * caller's own group, the list of groups and the list of graduated entries. It has no setters, so
 * its package-private fields can only be set from inside the package or by reflection.
 */
package com.velralia.model;

import java.util.ArrayList;

public class ChallengeParticipants {

	long id;

	public long getId() {
		return id;
	}

	ChallengeGroup my_group;

	public ChallengeGroup getMyGroup() {
		return my_group;
	}

	ArrayList<ChallengeGroup> groups;

	public ArrayList<ChallengeGroup> getGroups() {
		return groups;
	}

	ArrayList<ChallengeGrad> graduated;

	public ArrayList<ChallengeGrad> getGraduated() {
		return graduated;
	}

	String type;

	public String getType() {
		return type;
	}

	String name;

	public String getName() {
		return name;
	}
	
	long total_value;
	
	public long getTotalValue()
	{
		return total_value;
	}

}
