/*
 * Collects the settings of a new challenge for sending; the fields marked @Expose form the request
 * body. The setters for competition type, category and limit each re-run setType. setType derives
 * the type string from those three unexposed fields, so the final type reflects whatever values
 * they hold at the last of those calls. Start and end dates pass through DateUtils, zero
 * attributes become null, and setGroups builds ChallengeGroup entries and marks the first one as
 * the user's own.
 */
package com.velralia.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.velralia.R;
import com.velralia.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PostChallenge implements Serializable
{
	/**
	 * Category codes; setCategory assigns the same numbers as the literals 1, 2 and 3.
	 */
	public static final int DISTANCE = 1;
	public static final int TIME = 2;
	public static final int CALORIES = 3;

	/**
	 * Competition kinds; competitionType stays 0 until setCompetitionType runs, and setType treats
	 * 0 as a time trial.
	 */
	public static final int GROUP = 1;
	public static final int INDIVIDUAL = 2;

	@Expose
	String name;
	@Expose
	String type;
	@Expose
	String description;
	@Expose
	Double attribute1;
	@Expose
	Double attribute2;
	@Expose
	String access;
	@Expose
	Boolean wall;
	@Expose
	String start;
	@Expose
	String end;
	@Expose
    int participants_limit;
	@Expose
	boolean new_groups;
	@Expose
	boolean with_rounded_coordinates = true;
	@Expose
	ArrayList<double[]> path;
	@Expose
    ArrayList<ChallengeGroup> groups;

	int competitionType;
	boolean limit;
	int category;


	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Example: GROUP with DISTANCE gives SOCIAL_DISTANCE when limit is true and
	 * COMPETITION_DISTANCE when it is false. For GROUP or INDIVIDUAL with the TIME category no
	 * branch assigns, so type keeps its earlier value.
	 */
	public void setType()
	{

		if(competitionType == GROUP)
		{
			if(category == DISTANCE)
			{
				type = limit ? "SOCIAL_DISTANCE" : "COMPETITION_DISTANCE";
			}
			else if(category == CALORIES)
			{
				type = limit ? "SOCIAL_CALORIES" : "COMPETITION_CALORIES";
			}
		}
		else if(competitionType == INDIVIDUAL)
		{

			if(category == DISTANCE)
			{
				type = limit ? "MAKE_KM" : "INDIVIDUAL_DISTANCE";
			}
			else if(category == CALORIES)
			{
				type = limit ? "FIGURE" : "INDIVIDUAL_CALORIES";
			}
		}
		else
		{
			type = "TIME_TRIAL";
		}

	}

	public void setAttribute1(double attribute1)
	{
		// Zero is taken as no value and stored as null.
		this.attribute1 = attribute1 == 0 ? null : attribute1;
	}

	public void setAttribute2(double attribute2)
	{
		this.attribute2 = attribute2 == 0 ? null : attribute2;
	}

	/**
	 * Codes 0, 1 and 2 map to PUBLIC, ALLOW_REQUEST and PRIVATE; any other code leaves access
	 * unchanged.
	 */
	public void setAccess(int type)
	{
		switch (type)
		{
			case 0:
				access = "PUBLIC";
				break;
			case 1:
				access = "ALLOW_REQUEST";
				break;
			case 2:
				access = "PRIVATE";
				break;
		}

	}

	public void setWall(boolean wall)
	{
		this.wall = wall;
	}

	public void setStart(String start)
	{
		this.start = DateUtils.parseLocalToServerDate(start, true);
	}

	public void setEnd(String end)
	{
		this.end = DateUtils.parseLocalToServerDate(end, true);
	}

	public void setPath(ArrayList<double[]> path)
	{
		this.path = path;
	}

	public void setParticipantsLimit(int participants) {
		this.participants_limit = participants;
	}

	public void setNewGroups(boolean newGroups)
	{
		this.new_groups = newGroups;
	}

    /**
     * A null list leaves groups untouched; a non-null list must hold at least one name, since the
     * first group is then marked as the user's.
     */
    public void setGroups(ArrayList<String> competitors)
    {
        if(competitors != null)
        {
            ArrayList<ChallengeGroup> newgroups = new ArrayList<ChallengeGroup>();

            for(String value : competitors)
            {
                newgroups.add(new ChallengeGroup(value));
            }

            this.groups = newgroups;

            setMyGroup(0);

        }
    }

	/**
	 * An unmatched label leaves category unchanged before setType runs.
	 */
	public void setCategory(Context ctx, String category)
	{
		if(category.equals(ctx.getString(R.string.ch_wizard_category_distance)))
		{
			this.category = 1;
		}
		else if(category.equals(ctx.getString(R.string.ch_wizard_category_time )))
		{
			this.category = 2;
		}
		else if(category.equals(ctx.getString(R.string.ch_wizard_category_calories)))
		{
			this.category = 3;
		}

		setType();
	}

    public void setCompetitionType(Context ctx, String competitionType)
    {
        // Any non-null label other than the individual one selects GROUP; a null label skips
        // setType entirely.
        if(competitionType != null)
        {
            if(competitionType.equals(ctx.getString(R.string.ch_wizard_type_individual)))
            {
	            this.competitionType = INDIVIDUAL;
            }
            else
            {
	            this.competitionType = GROUP;
            }

            setType();
        }
    }

	/**
	 * Precondition: type is non-null, meaning setType has already assigned it.
	 */
	public boolean isSocial()
	{
		return this.type.equals("SOCIAL_CALORIES") || this.type.equals("SOCIAL_DISTANCE");
	}


    public void setLimit(boolean limit)
    {
        this.limit = limit;
        // Turning the limit off clears both attributes before the type is recomputed.
        if(!limit)
        {
            this.attribute2 = null;
            this.attribute1 = null;
        }

        setType();
    }

    public ArrayList<ChallengeGroup> getGroups() {
        return groups;
    }

    public void setMyGroup(int position)
    {
        groups.get(position).setMyGroup(true);
    }

	public boolean isTimeTrial()
	{
		return (type != null) && type.equals("TIME_TRIAL");
	}
}
