/*
 * Caches one Workout in the "workoutCache" table, keyed by its start time in milliseconds.
 * setWorkout stores the workout, then derives date and dateLong from its local start date with
 * hours; calling setDate before any workout is set throws UnknownError.
 */
package com.velralia.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "workoutCache")
public class WorkoutCache implements Serializable{


    /**
     * Primary key at one-second resolution, so two workouts that start in the same second share
     * one row.
     */
    @DatabaseField(id = true)
    Long dateLong;

    @DatabaseField
    String date;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Workout workout;

    /**
     * Not annotated, so ORMLite does not store it.
     */
    private long id;

    private final String TAG = getClass().getSimpleName();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
        if (workout ==null) throw new UnknownError("workout is not set! first set workout bitch");
		this.date = date;
        // The date must follow this pattern, and it is read in the default time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d=null;
        try {
            d = f.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateLong =d.getTime();
	}

	public Workout getWorkout() {
		return workout;
	}

	public void setWorkout(Workout workout) {
        this.workout = workout;
		setDate(workout.getDate(true));
	}

}
