/*
 * Maps a trophy row in the ORMLite trophies table. type is not a column and defaults to 0, with
 * TYPE_HEADER_TOP and TYPE_HEADER_BOTTOM as the other values it can take.
 */
package com.velralia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velralia.util.DateUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "trophies")
public class Trophy implements Serializable {

    public static final int MODE_MINE = 1;
    public static final int MODE_ALL = 2;

    public static final int TYPE_HEADER_TOP = 10;
    public static final int TYPE_HEADER_BOTTOM = 20;

    private int type = 0;

    @DatabaseField
    private String photo_url;


    /**
     * The name is the primary key, so two trophies that share a name map to one row.
     */
    @DatabaseField(id = true)
    private String name;


    @DatabaseField
    private String description;


    @DatabaseField
    private String achieved_date;

    @DatabaseField
    private int points;

    public String getPoints() {
        return String.valueOf(points);
    }
    public String getPhotoUrl() {
        return photo_url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }


    public String getAchievedDate() {
        // A null date becomes an empty string; otherwise it is converted with the flag set to
        // false, unlike in Record.
        return achieved_date == null ? "" : DateUtils.parseServerToLocalDate(achieved_date, false);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
