/*
 * Represents a route that is both persisted by ORMLite in the routes table and passed around as
 * Serializable. Array and list fields such as categories, points of interest, path and tags are
 * stored as serialized blobs, while likes, user_like and type carry no DatabaseField and are not
 * columns. Getters mostly turn raw fields into display strings, using "-" as the placeholder for
 * missing text. getDistanceTo measures from the last stored location to the nearest point of the
 * path.
 */
package com.velralia.model;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "routes")
public class Route implements Serializable {

    public static final int MODE_PUBLIC = 0;
    public static final int MODE_PRIVATE = 1;
    public static final int MODE_TRACK = 3;

    public static final String TYPE_EMPTY = "TYPE_EMPTY";

    /**
     * Primary key of the routes table, so ids must be unique within it.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private int[] categories;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Poi> poi;

    @DatabaseField
    private String thumb;

    @DatabaseField
    private String updated;

    /**
     * getDistanceTo reads each entry as latitude at index 0 and longitude at index 1.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<double[]> path;


    @DatabaseField
    private long distance;

    @DatabaseField
    private boolean published;

    @DatabaseField
    private int author_id;

    @DatabaseField
    private long duration;

    @DatabaseField
    private String description;

    @DatabaseField
    private String author;

    /**
     * Not a database column, so likes and user_like are not stored in the routes table.
     */
    private int likes;

    private boolean user_like;

    @DatabaseField
    private String manual_location;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] tags;

    @DatabaseField
    private String date;

    private String type;

    public String getLikes() {
        return String.valueOf(likes);
    }
    public boolean isUseLike() {
        return user_like;
    }

    public int getAuthorId() {
        return author_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLocation() {
        return !TextUtils.isEmpty(manual_location) ? manual_location : "-";
    }

    /**
     * Joins tags with ", ", so {"hill","loop"} gives "hill, loop"; a null or empty array gives
     * "-".
     */
    public String getTagsString() {
        String string = "-";
        if (tags!=null){
            for (int i = 0; i < tags.length; i++) {
                if (i==0) string = tags[i];
                else string = string + ", " + tags[i];
            }
        }
        return string;

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isPublished() {
        return published;
    }

    public String getAvgSpeed() {
        return Tools.getAvgSpeed(distance,duration) + " [km/h]";
    }

    public int[] getCategories() {
        return categories;
    }

    public String[] getTags() {
        return tags;
    }

    public String getDistanceString() {
        return Tools.getDistanceString(distance);
    }

    public long getDuration() {
        return duration;
    }

    public ArrayList<double[]> getPath() {
        return path;
    }

    /**
     * Creates an empty list on first access so that callers and hasGallery never see null.
     */
    public ArrayList<Poi> getPoi() {
        if (poi==null){
            poi = new ArrayList<>();
        }
        return poi;
    }

    public String getDurationString() {
        return Tools.getDurationString(duration);
    }

    public String getDistanceTo(Context ctx) {
        String distance = "-";
        if (path!=null && path.size()!=0){
            Prefs_ prefs = new Prefs_(ctx);
            // Zero doubles as "not yet set", so the first point always replaces it and each later
            // point replaces it only when nearer.
            float distance_to = 0;
            Location location = Tools.getLastLocation(prefs);
            // Without a stored location the loop is skipped and zero is formatted, while a null or
            // empty path gives "-".
            if (location!=null) {
                // nearest point of the path to the last known location
                for (double[] p : path) {
                    Location pathpoint = new Location("");
                    pathpoint.setLatitude(p[0]);
                    pathpoint.setLongitude(p[1]);
                    float compare_to = pathpoint.distanceTo(location);
                    if (distance_to == 0 || compare_to < distance_to) {
                        distance_to = compare_to;
                    }
                }
            }
            // Metres are divided by 1000 and passed to Tools.round with 2, so 1534 m goes in as
            // 1.534.
            distance = String.valueOf(Tools.round(distance_to/1000F, 2)) + " [km]";
        }
        return distance;
    }


    public boolean hasGallery() {
        return getPoi().size()>0;
    }

    public void setUser_like(boolean user_like) {
        this.user_like = user_like;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getLikesNumber() {
        return likes;
    }
}
