/*
 * Wraps an access token as a serializable body whose single field is named access_token in JSON.
 */
package com.velralia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostFbToMail implements Serializable
{
    public static final String TAG = "PostFbToMail";

    public PostFbToMail()
    {

    }

    public PostFbToMail(String accessToken)
    {
        this.accessToken = accessToken;
    }

    @SerializedName("access_token")
    public String accessToken;
}
