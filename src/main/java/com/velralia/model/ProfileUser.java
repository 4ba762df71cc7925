/*
 * Carries a user's account data, of which only the id, token and new-account flag are exposed
 * through accessors.
 */
package com.velralia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileUser implements Serializable{

    private long id;
    private String first_name;
    private String last_name;
    private String gender;
    private String birthdate;
    private String photo_url;
    private int state;
    private float weight;
    private int city;
    private String location;
    private String manual_location;
    private String token;
    private boolean is_friend;
    /**
     * Gson maps the JSON key "new" onto this field, since new is a Java keyword and cannot be a
     * field name.
     */
    @SerializedName("new")
    private boolean new_account;
    private String rules_acceptation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public boolean isNewAccount() {
        return new_account;
    }
}
