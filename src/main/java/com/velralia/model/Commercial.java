/*
 * Describes one promoted item, which is either a commercial or a challenge, shown either as an
 * image or as an HTML page. The commercial's url sits in a nested CommercialType that Gson reads
 * from the key commercial.
 */
package com.velralia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Commercial implements Serializable
{

	public static final String TYPE_COMMERCIAL = "COMMERCIAL";
	public static final String TYPE_CHALLENGE = "CHALLENGE";
	public static final String VIEW_TYPE_IMAGE = "IMAGE";
	public static final String VIEW_TYPE_HTML = "HTML";

	int id;
	String name;
	String type;
	String view_type;
	String content_url;
	
	@SerializedName("commercial") CommercialType commercialUrl;
	
	/**
	 * The challenge id is held apart from the challenge object, and neither is derived from the
	 * other here.
	 */
	int challengeId;
	public int getId()
	{
		return id;
	}
	public String getName()
	{
		return name;
	}
	public String getType()
	{
		return type;
	}
	public String getViewType()
	{
		return view_type;
	}
	public String getContenUrl()
	{
		return content_url;
	}
	public int getChallengeId()
	{
		return challengeId;
	}
	public Challenge getChallenge()
	{
		return challenge;
	}
	public String getCommercialUrl()
	{
		// With no commercial object present, this throws NullPointerException.
		return commercialUrl.url;
	}
	
	Challenge challenge;
	
	public boolean isChallege()
	{
		// The comparison is case-sensitive, and a null type throws.
		return type.equals(TYPE_CHALLENGE);
	}
	
	public boolean isSite()
	{
		return view_type.equals(VIEW_TYPE_HTML);
	}	
	
}
