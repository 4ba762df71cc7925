/*
 * Stores one Profile as a single row of the ORMLite profileCache table, with the profile written
 * as a serialized column and the row keyed by the profile's own id. setProfile must come before
 * any direct setId call, because it copies the id across itself.
 */
package com.velralia.model;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "profileCache")
public class ProfileCache implements Serializable {

    private final String TAG = this.getClass().getSimpleName();

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Profile profile;

    @DatabaseField(id = true)
    long id;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        Log.d(TAG, "setProfile: "+ profile.getId());
        Log.d(TAG, "setProfile: "+ profile.getFirst_name());
        Log.d(TAG, "setProfile: "+ profile.getFullName());
        setId(profile.getId());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        // Throws UnknownError until a profile is set, so the key cannot be assigned without its
        // profile.
        if (profile ==null) {
            throw new UnknownError("profile is null! First set profile id will set autommatically");
        }
        Log.d(TAG, "setId: "+id);
        this.id = id;
    }
}
