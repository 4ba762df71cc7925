/*
 * A ChallengeGrad entry that stands for a group, adding a participant count, rank, description and
 * two my-group flags.
 */
package com.velralia.model;

import java.io.Serializable;

public class ChallengeGroup extends ChallengeGrad implements Serializable {

	int participants;

	public int getRank() {
		// A missing rank is reported as 0.
		return rank == null ? 0 : rank;
	}

	@Override
	public long getId() {
		return id;
	}

	Integer rank;
	Boolean my_group;

	public void setMyGroup(boolean b) {
		my_group = b;
	}

	public boolean isMyGroup() {
		// A non-null is_my_group always wins over my_group, and when both are null the result is
		// false.
		return is_my_group != null ? is_my_group : my_group != null && my_group;
	}

	String description;
	Boolean is_my_group;

	public ChallengeGroup(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

}
