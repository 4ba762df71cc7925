/*
 * Models a user both as a row of the users table and as a parsed server response. Fields with
 * @DatabaseField are stored through ORMLite, while the rest, such as counts, statistics and weekly
 * arrays, live only in memory. Getters substitute display defaults for missing data, and
 * updateProfile merges edits from a PostProfile. The weekly distance and activity arrays are
 * turned into ten BarData entries each for charts, and compareTo orders profiles by name.
 */
package com.velralia.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velralia.R;
import com.velralia.db.DbTools;
import com.velralia.tracker.WorkoutType;
import com.velralia.util.DateUtils;

import weldatro.com.view.charts.Data.BarData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;

@DatabaseTable(tableName = "users")
public class Profile implements Serializable, Comparable<Profile>
{
	public static final String PRIVACY_BASIC = "BASIC";
	public static final String PRIVACY_BASIC_STATS = "BASIC_STATS";
	public static final String PRIVACY_FULL = "FULL";

	public Profile()
	{

	}

	public Profile(long id, String name, String avatar)
	{
		this.id = id;
		this.first_name = name;
		this.photo_url = avatar;
	}

	public boolean isSelf()
	{
		return isSelf;
	}

	public void setIsSelf(boolean set)
	{
		this.isSelf = set;
	}

	/**
	 * Starts true for every new instance until setIsSelf changes it.
	 */
	boolean isSelf = true;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public static final String TYPE_EMPTY = "TYPE_EMPTY";
	private String type;

	private boolean invited;

	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private String first_name;
	@DatabaseField
	private String last_name;
	@DatabaseField
	private float weight;

	@DatabaseField
	private String photo_url;

	private boolean is_friend;
	private int friends_count;
	private int achievements_count;
	@DatabaseField
	private String location;
	@DatabaseField
	private String manual_location;
	private String rules_acceptation;
	/**
	 * Read from the JSON key new, which is a Java keyword and cannot be a field name.
	 */
	@SerializedName("new")
	private boolean new_account;
	private Record newest_record;
	private String token;
	/**
	 * Numeric codes that getCity and getState resolve to names through DbTools.
	 */
	@Deprecated
	@DatabaseField
	private int city;
	@Deprecated
	@DatabaseField
	private int state;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String birthdate;

	@SerializedName("friends_privacy_policy")
	@DatabaseField(columnName = "friends_privacy_policy")
	private String privacyFriends;

	@SerializedName("others_privacy_policy")
	@DatabaseField(columnName = "others_privacy_policy")
	private String privacyOthers;

	public Rank rank;
	private String[] favourite_sports;
	/**
	 * Stored in one column as a serialized Java object.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<Record> records;
	private Integer[] distance_weekly;
	private Integer[] activities_weekly;
	private ProfileStatistics statistics;
	private LastSession last_session;

	private ArrayList<Trophy> last_achievements;

	public boolean is_facebook;
	public String email;

	public long getId()
	{
		return id;
	}

	public void setId(long userId)
	{
		this.id = userId;
	}

	public boolean isNewAccount()
	{
		return new_account;
	}

	public String getFirst_name()
	{
		return first_name;
	}

	public String getLast_name()
	{
		return last_name;
	}

	public String getFullName()
	{
		// Joins the non-empty parts with a space after the first name: Anna and Nowak give "Anna
		// Nowak", Anna alone gives "Anna ", and neither gives an empty string.
		return (TextUtils.isEmpty(first_name) ? "" : first_name + " ") + (TextUtils.isEmpty(last_name) ? "" : last_name);
	}

	public ProfileStatistics getStatistics()
	{
		return statistics;
	}

	public ArrayList<Record> getRecords()
	{
		return records;
	}

	public Record getNewestRecord()
	{
		return newest_record;
	}

	@Deprecated
	public String getCity(Context ctx)
	{
		return DbTools.getCityString(ctx, city);
	}

	@Deprecated
	public String getState(Context ctx)
	{
		return DbTools.getStateString(ctx, state);
	}

	/**
	 * Returns a string resource id, not text; any value other than MALE or FEMALE yields
	 * R.string.empty.
	 */
	public int getGender()
	{
		int gender_id = R.string.empty;
		if(!TextUtils.isEmpty(gender))
		{
			if(gender.equals("MALE"))
			{
				gender_id = R.string.male;
			}
			else if(gender.equals("FEMALE"))
			{
				gender_id = R.string.female;
			}
		}

		return gender_id;
	}

	public String[] getRawFavSports()
	{
		return favourite_sports;
	}

	/**
	 * Maps up to three sport names to activity image ids; later entries are ignored and missing
	 * slots stay 0.
	 */
	public int[] getFavSports()
	{
		int[] favs = {0, 0, 0};

		if(favourite_sports != null)
		{
			if(favourite_sports.length > 0)
			{
				favs[0] = WorkoutType.getActivityImage(WorkoutType.findId(favourite_sports[0]), false);
			}
			if(favourite_sports.length > 1)
			{
				favs[1] = WorkoutType.getActivityImage(WorkoutType.findId(favourite_sports[1]), false);
			}
			if(favourite_sports.length > 2)
			{
				favs[2] = WorkoutType.getActivityImage(WorkoutType.findId(favourite_sports[2]), false);
			}
		}

		return favs;
	}

	/**
	 * An empty gender becomes MALE and the two known values swap; any other value is returned
	 * unchanged.
	 */
	public String changeGender()
	{
		if(TextUtils.isEmpty(gender))
		{
			gender = "MALE";
		}
		else if(gender.equals("MALE"))
		{
			gender = "FEMALE";
		}
		else if(gender.equals("FEMALE"))
		{
			gender = "MALE";
		}

		return gender;
	}

	public boolean isGenderMale()
	{
		// An empty gender counts as male, matching the MALE that changeGender picks first.
		return (TextUtils.isEmpty(gender) || gender.equals("MALE"));
	}

	public void setName(String name)
	{
		if(!TextUtils.isEmpty(name))
		{
			// Same splitting as PostProfile.setName: only the first two words are kept, and a
			// single word leaves last_name untouched.
			String first[] = name.split(" ");
			first_name = first[0];
			if(first.length > 1)
			{
				last_name = first[1];
			}
		}
	}


	public String getBirthDateFull()
	{
		return birthdate;
	}

	public String getBirthdate()
	{
		// An empty value or "0000-00-00" shows as "-"; any other value is formatted by
		// DateUtils.splitDate.
		return (!TextUtils.isEmpty(birthdate) && !birthdate.equals("0000-00-00") ? DateUtils.splitDate(birthdate) : "-");

	}

	public void setBirthdate(String date)
	{
		this.birthdate = date;
	}

	public float getWeight()
	{
		// A stored weight of 0 means unknown, and a default by gender is returned instead: 70 for
		// MALE, 55 for FEMALE, 60 otherwise. getWeightString shows "-" for the same case rather
		// than the default.
		if(this.weight != 0)
		{
			return weight;
		}
		else
		{
			if(!TextUtils.isEmpty(gender))
			{
				if(gender.equals("MALE"))
				{
					return 70f;
				}
				else if(gender.equals("FEMALE"))
				{
					return 55f;
				}
			}
			return 60f;

		}
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public String getWeightString()
	{
		return weight == 0 ? "-" : String.valueOf(weight) + " kg";

	}

	public String getPhotoUrl()
	{
		// Falls back to a fixed drawable URI when no photo url is set.
		return !TextUtils.isEmpty(photo_url) ? photo_url : "drawable://2130837962";
	}

	public void setPhotoUrl(String url)
	{
		this.photo_url = url;
	}

	public String getFriendsCount()
	{
		return String.valueOf(friends_count);
	}

	public String getAchievementsCount()
	{
		return String.valueOf(achievements_count);
	}

	public String getLocation()
	{
		// Prefers location, then manual_location, and returns null when both are empty.
		return !TextUtils.isEmpty(location) ? location : !TextUtils.isEmpty(manual_location) ? manual_location : null;
	}


	public String getRules_acceptation()
	{
		return rules_acceptation;
	}

	public Rank getRank()
	{
		// A missing rank yields a fresh default Rank that is not stored in the field.
		return rank == null ? new Rank() : rank;
	}

	public ArrayList<Trophy> getAchievements()
	{
		return this.last_achievements;
	}

	public LastSession getLast_session()
	{
		return this.last_session == null ? new  LastSession() : this.last_session;

	}

	public boolean isFriend()
	{
		return is_friend;
	}

	public void setManualLocation(String manual_location)
	{
		this.manual_location = manual_location;
	}


	@Override
	public int compareTo(Profile p)
	{
		// Precondition: both first names are non-null. Last names break ties only when both are
		// non-empty, so equal first names with one last name missing compare as equal.
		int result = this.first_name.compareToIgnoreCase(p.first_name);

		if (result == 0 && !TextUtils.isEmpty(this.last_name) && !TextUtils.isEmpty(p.last_name))
		{
			result = this.last_name.compareToIgnoreCase(p.last_name);
		}

		return result;
	}

	public void setInvited(boolean invited)
	{
		this.invited = invited;
	}
	public boolean isInvited(){return invited;};
	public ArrayList<BarData> getDistanceWeekly()
	{
		ArrayList<BarData> distanceValues = new ArrayList<BarData>();
		ArrayList<Float> tmp = new ArrayList<Float>();

		// A null or empty array is replaced in the field by ten zeros; a non-empty array must hold
		// at least ten values.
		if(ArrayUtils.isEmpty(this.distance_weekly))
		{
			distance_weekly = new Integer[10];
			for (int i = 0; i <10 ; i++)
			{
				distance_weekly[i]  = 0;
			}
		}

		// Reads the array backwards, so the last element becomes the first bar.
		for (int i = 0; i < 10; i++)
		{
			// meters to kilometers
			float i1 = distance_weekly[9 - i] / 1000f;
			tmp.add(i1);
		}
		// When every value is zero the max is 0, but each bar then takes the zero branch, so no
		// division by zero occurs.
		Float maxValue = Collections.max(tmp);
		for (int i = 0; i < tmp.size(); i++)
		{
			if(tmp.get(i) != 0f && tmp.get(i) != 0)
			{
				// Example: 5000 and then 2500 meters at the end of the array give 5.0 km at 100
				// percent and 2.5 km at 50 percent. Both figures are floored to two decimals, so
				// 1234 m shows as 1.23.
				float percent = tmp.get(i)*100/maxValue;
				double tmpPercent = percent;
				double tmpValue = tmp.get(i);
				tmpPercent = Math.floor(tmpPercent * 100) / 100;
				tmpValue = Math.floor(tmpValue * 100) / 100;
				// Every bar gets the same fixed label.
				distanceValues.add(new BarData(tmpValue, tmpPercent, ("16/11")));
			}
			else
			{
				distanceValues.add(new BarData(0.0, 0.0, ("16/11")));
			}
		}

		return distanceValues;
	}
	
	public ArrayList<BarData> getActivitiesWeekly()
	{
		ArrayList<BarData> activitiesValues = new ArrayList<BarData>();

		// Same zero fill and ten-value precondition as getDistanceWeekly.
		if(ArrayUtils.isEmpty(this.activities_weekly))
		{
			activities_weekly = new Integer[10];
			for (int i = 0; i <10 ; i++)
			{
				activities_weekly[i] = 0;
			}
		}

		for (int i = 0; i < 10; i++)
		{
			int i1 = activities_weekly[9 - i];
			// Counts become bar values with a percent of 0 and a fixed label that includes quote
			// characters.
			activitiesValues.add(new BarData(Double.valueOf(Math.round(i1)), 0.0d, ("\"16/11\"")));

		}

		return activitiesValues;
	}


	public void updateProfile(PostProfile updatedProfile)
	{
        // Only a non-null weight and non-empty strings overwrite, so an update cannot clear a
        // field back to empty.
        if(updatedProfile.weight != null)
        {
            this.weight = updatedProfile.getWeight();
        }
		if(!TextUtils.isEmpty(updatedProfile.first_name))
		{
			this.first_name = updatedProfile.first_name;
		}
		if(!TextUtils.isEmpty(updatedProfile.last_name))
		{
			this.last_name = updatedProfile.last_name;
		}
		if(!TextUtils.isEmpty(updatedProfile.gender))
		{
			this.gender = updatedProfile.gender;
		}
		if(!TextUtils.isEmpty(updatedProfile.birthdate))
		{
			this.birthdate = updatedProfile.birthdate;
		}
		if(!TextUtils.isEmpty(updatedProfile.manual_location))
		{
			this.manual_location = updatedProfile.manual_location;
		}
		if(!TextUtils.isEmpty(updatedProfile.friends_privacy_policy))
		{
			this.privacyFriends = updatedProfile.friends_privacy_policy;
		}
		if(!TextUtils.isEmpty(updatedProfile.others_privacy_policy))
		{
			this.privacyOthers = updatedProfile.others_privacy_policy;
		}
	}

	@Override
	public String toString()
	{
		// Lists only the id, names, photo and location fields.
		final StringBuilder sb = new StringBuilder("Profile{");
		sb.append("id=").append(id);
		sb.append(", first_name='").append(first_name).append('\'');
		sb.append(", last_name='").append(last_name).append('\'');
		sb.append(", photo_url='").append(photo_url).append('\'');
		sb.append(", location='").append(location).append('\'');
		sb.append(", manual_location='").append(manual_location).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public String getPrivacyFriends() {
		return privacyFriends;
	}

	public void setPrivacyFriends(String privacyFriends) {
		this.privacyFriends = privacyFriends;
	}

	public String getPrivacyOthers() {
		return privacyOthers;
	}

	public void setPrivacyOthers(String privacyOthers) {
		this.privacyOthers = privacyOthers;
	}
}
