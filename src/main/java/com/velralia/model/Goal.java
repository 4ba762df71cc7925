/*
 * Stores one activity goal per type in the goals table. The type string is the primary key, and
 * the week and month targets are serialized into their own columns; Gson uses the same names. The
 * four constants are the recognized types, and getTypeId turns them into indexes 0 to 3.
 */
package com.velralia.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "goals")
public class Goal {

	public final static String TAG = "Goal";

	public final static String CALORIES = "CALORIES";
	public final static String DISTANCE = "DISTANCE";
	public final static String DURATION = "DURATION";
	public final static String ACTIVITIES_COUNT = "ACTIVITIES_COUNT";

	/**
	 * Because type is the primary key, the table can hold only one Goal per type.
	 */
	@SerializedName("type")
	@DatabaseField(id = true)
	public String type;

	@SerializedName("week")
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public GoalTarget week;

	@SerializedName("month")
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public GoalTarget month;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public Goal() {
	}

	public Goal(String type, GoalTarget week, GoalTarget month) {
		this.type = type;
		this.week = week;
		this.month = month;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public GoalTarget getWeek() {
		return week;
	}

	public void setWeek(GoalTarget week) {
		this.week = week;
	}

	public GoalTarget getMonth() {
		return month;
	}

	public void setMonth(GoalTarget month) {
		this.month = month;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Goal{");
		sb.append("type='").append(type).append('\'');
		sb.append(", week=").append(week);
		sb.append(", month=").append(month);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * The match ignores case, so "distance" gives 0 and "Calories" gives 2. Any other type gives
	 * 4, and a null type throws NullPointerException.
	 */
	public int getTypeId() {

		int typeRes = 4;

		if (type.equalsIgnoreCase(DISTANCE)) {
			typeRes = 0;
		} else if (type.equalsIgnoreCase(DURATION)) {
			typeRes = 1;
		} else if (type.equalsIgnoreCase(CALORIES)) {
			typeRes = 2;
		} else if (type.equalsIgnoreCase(ACTIVITIES_COUNT)) {
			typeRes = 3;
		}

		return typeRes;
	}
}
