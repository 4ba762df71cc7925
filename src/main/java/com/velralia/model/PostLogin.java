package com.velralia.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * Login, register, Facebook login and password recovery body: the client details plus the
 * credentials that are set.
 */
public class PostLogin extends PostLoginInfo
{
	public PostLogin(Context ctx)
	{
		super(ctx);
	}

	String email;
	String password;

	@SerializedName("access_token")
	String accessToken;

	@SerializedName("facebook_id")
	String facebookId;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public void setFacebookId(String facebookId)
	{
		this.facebookId = facebookId;
	}
}
