/*
 * Builds a status post from text and lifetime, with an optional location and a friends-only flag.
 * Three constructors cover growing sets of fields, and setters allow changes after construction.
 */
package com.velralia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @brief Request for posting a status.
 */
public class PostStatusRequest implements Serializable
{
    public static final String TAG = "PostStatus";

    public PostStatusRequest(String text, int lifetime)
    {
        this.text = text;
        this.lifetime = lifetime;
    }

    /**
     * Location stays null unless it is given here or through setLocation.
     */
    public PostStatusRequest(String text, int lifetime, Location location)
    {
        this.text = text;
        this.lifetime = lifetime;
        this.location = location;
    }

    public PostStatusRequest(String text, int lifetime, Location location, boolean onlyFriends)
    {
        this.text = text;
        this.lifetime = lifetime;
        this.location = location;
        this.onlyFriends = onlyFriends;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getLifetime()
    {
        return lifetime;
    }

    public void setLifetime(int lifetime)
    {
        this.lifetime = lifetime;
    }

    public boolean isOnlyFriends()
    {
        return onlyFriends;
    }

    public void setOnlyFriends(boolean onlyFriends)
    {
        this.onlyFriends = onlyFriends;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    /**
     * The fields are public alongside the accessors, so both routes reach the same state.
     */
    public String text;
    public int lifetime;

    /**
     * Sent as only_friends; it defaults to false, so the two shorter constructors post without
     * that restriction.
     */
    @SerializedName("only_friends")
    public boolean onlyFriends = false;

    public Location location;
}
