/*
 * Collects terrain, weather, note, feeling and the fb_share flag for updating a saved workout;
 * each setter just stores its value.
 */
package com.velralia.model;

public class PostWorkoutUpdate
{
	String terrain;
	String weather;
	boolean fb_share;
	String note;

    String feeling;

	public void setShare(boolean share)
	{
		this.fb_share = share;
	}

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setFeeling(String feeling)
    {
        this.feeling = feeling;
    }

    public void setTerrain(String terrain)
    {
        this.terrain = terrain;
    }
	public void setWeather(String weather)
	{
		this.weather = weather;
	}

}
