/*
 * Builds the body of a post: the id of the item it refers to, a type of COMMENT or NOTIFICATION,
 * the message text and a thumbnail size string. Gson writes foreignId under the name foreign_id.
 * All four constructors lead to the first one. The shorter ones default the thumbnail to "60x60",
 * and those without a flag set the type to NOTIFICATION.
 */
package com.velralia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentPost implements Serializable
{

    public static final String TAG = "CommentPost";

    public static final String COMMENT = "COMMENT";
    public static final String NOTIFICATION = "NOTIFICATION";

    @SerializedName("foreign_id")
    long foreignId;
    /**
     * Every constructor overwrites these initial values, so they matter only if code creates the
     * object without a constructor.
     */
    String type = NOTIFICATION;
    String message;
    String thumb = "60x60";

    public CommentPost(long foreignId, boolean isNotification, String message, String thumbSize)
    {
        this.foreignId = foreignId;

        if (isNotification)
            this.type = NOTIFICATION;
        else
            this.type = COMMENT;


        this.message = message;
        // A null thumbSize replaces the "60x60" default with null.
        this.thumb = thumbSize;
    }

    public CommentPost(long foreignId, boolean isNotification, String message)
    {
        this(foreignId, isNotification, message, "60x60");
    }

    /**
     * Both overloads without a flag always make a notification post.
     */
    public CommentPost(long notificationId, String comment, String thumbString)
    {
        this(notificationId, true, comment, thumbString);
    }

    public CommentPost(long notificationId, String comment)
    {
        this(notificationId, true, comment, "60x60");
    }

    public long getForeignId()
    {
        return foreignId;
    }

    public void setForeignId(long foreignId)
    {
        this.foreignId = foreignId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String comment)
    {
        this.message = comment;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

}
