package com.velralia.model;

import java.io.Serializable;

/**
 * A goal's target and the value reached so far, for one period.
 */
public class GoalTarget implements Serializable {

	int target;
	int value;

	public int getTarget() {
		return target;
	}

	public int getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GoalTarget))
			return false;
		GoalTarget g = (GoalTarget) o;
		return target == g.target && value == g.value;
	}

	@Override
	public int hashCode() {
		return 31 * target + value;
	}
}
