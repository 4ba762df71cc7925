/*
 * Holds edited profile fields; Profile.updateProfile reads them directly and copies only a
 * non-null weight and non-empty strings.
 */
package com.velralia.model;

import android.text.TextUtils;

public class PostProfile
{
    String first_name;
    String last_name;
	String birthdate;
	String gender;
	String manual_location;
    /**
     * Boxed so that null means the weight was not changed.
     */
    Float weight;
	String friends_privacy_policy;
	String others_privacy_policy;

	public void setWeight(float weight)
    {
        this.weight = weight;
    }

	public void setBirthdate(String birthdate)
	{
		// Keeps the text before the first space, so "1990-05-01 00:00" becomes "1990-05-01"; the
		// argument must be non-null.
		this.birthdate = birthdate.split(" ")[0];
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

    public void setName(String name)
    {
        if(!TextUtils.isEmpty(name))
        {
            // Only the first two words are used: "Anna Maria Nowak" sets Anna and Maria. A single
            // word leaves last_name as it was.
            String first[] = name.split(" ");
            first_name = first[0];
            if(first.length > 1)
            {
                last_name = first[1];
            }
        }
    }

	public void setManualLocation(String manual_location)
	{
		this.manual_location = manual_location;
	}


    public Float getWeight()
    {
        return weight;
    }

	public String getFriends_privacy_policy() {
		return friends_privacy_policy;
	}

	public void setFriends_privacy_policy(String friends_privacy_policy) {
		this.friends_privacy_policy = friends_privacy_policy;
	}

	public String getOthers_privacy_policy() {
		return others_privacy_policy;
	}

	public void setOthers_privacy_policy(String others_privacy_policy) {
		this.others_privacy_policy = others_privacy_policy;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}
}
