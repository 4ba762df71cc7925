/*
 * Describes one entry of an activity feed, stored by ORMLite in the "wall" table and mapped to
 * JSON by Gson, where the snake_case keys bind to the camelCase fields. The entry's kind is held
 * as one of the TYPE_ strings in type. getTypeId turns that string into the matching integer code
 * so callers can switch on an int. Each nested subclass adds a public detail field for one kind of
 * payload, and its toString appends that detail after the shared fields that Wall.toString prints.
 * The poster's Profile is kept as a single serialized column, not a joined table.
 */
package com.velralia.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName ="wall")
public class Wall implements Serializable {

     /**
      * Simple class name, for use as a log tag.
      */
     public static final String TAG = Wall.class.getSimpleName();

     /**
      * Kind strings as they appear in the type field; each has an integer partner below with the
      * same name minus the TYPE_ prefix, and getTypeId is what links the two sets.
      */
     public static final String TYPE_PARTICIPANT_CHALLENGE_COMPLETED = "PARTICIPANT_CHALLENGE_COMPLETED";
     public static final String TYPE_CHALLENGE_ADDED = "CHALLENGE_ADDED";
     public static final String TYPE_PARTICIPANT_CHALLENGE_JOINED = "PARTICIPANT_CHALLENGE_JOINED";
     public static final String TYPE_ROUTE_ADDED = "ROUTE_ADDED";
     public static final String TYPE_ACTIVITY_COMPLETED = "ACTIVITY_COMPLETED";
     public static final String TYPE_ACHIEVEMENT_GAINED = "ACHIEVEMENT_GAINED";
     public static final String TYPE_MESSAGE_SEND = "MESSAGE_SEND";
     public static final String TYPE_MESSAGE_TO_USER = "MESSAGE_TO_USER";
     public static final String TYPE_STATUS_ADDED = "STATUS_ADDED";
     public static final String TYPE_LIKE_ADDED = "LIKE_ADDED";
     public static final String TYPE_LIKE_COMMENT_ADDED = "LIKE_COMMENT_ADDED";
     public static final String TYPE_COMMENT_ADDED = "COMMENT_ADDED";
     public static final String TYPE_COMMENT_REPLY_ADDED = "COMMENT_REPLY_ADDED";
     public static final String TYPE_RECORD = "RECORD";


     /**
      * Codes returned by getTypeId, numbered 1 to 14 without gaps; 0 is left free and is what
      * getTypeId returns for a string it does not recognise.
      */
     public static final int PARTICIPANT_CHALLENGE_COMPLETED = 1;
     public static final int CHALLENGE_ADDED = 2;
     public static final int PARTICIPANT_CHALLENGE_JOINED = 3;
     public static final int ROUTE_ADDED = 4;
     public static final int ACTIVITY_COMPLETED = 5;
     public static final int ACHIEVEMENT_GAINED = 6;
     public static final int MESSAGE_SEND = 7;
     public static final int MESSAGE_TO_USER = 8;
     public static final int STATUS_ADDED = 9;
     public static final int LIKE_ADDED = 10;
     public static final int LIKE_COMMENT_ADDED = 11;
     public static final int COMMENT_ADDED = 12;
     public static final int COMMENT_REPLY_ADDED = 13;
     public static final int RECORD = 14;

     /**
      * The database does not generate this key; the value set here identifies the row, so two
      * entries with the same id address the same record.
      */
     @DatabaseField(id = true)
     long id;

     /**
      * Compared against the TYPE_ constants by getTypeId, so it must be non-null before that call.
      */
     @DatabaseField
     String type;

     @DatabaseField
     @SerializedName("likes_count")
     int likesCount;

     @DatabaseField
     @SerializedName("comments_count")
     int commentsCount;

     /**
      * Kept as the text received; nothing in this class parses it.
      */
     @DatabaseField
     String created;

     @DatabaseField
     @SerializedName("user_like")
     boolean userLike;

     @DatabaseField
     int count;

     /**
      * Written as one Java-serialized column, so Profile must implement Serializable for an entry
      * to be saved, and the whole profile is stored inside each row.
      */
     @DatabaseField(dataType = DataType.SERIALIZABLE)
     Profile user;

     public long getId() {
          return id;
     }

     public void setId(long id) {
          this.id = id;
     }

     public String getType() {
          return type;
     }

     public void setType(String type) {
          this.type = type;
     }

     public int getLikesCount() {
          return likesCount;
     }

     public void setLikesCount(int likesCount) {
          this.likesCount = likesCount;
     }

     public int getCommentsCount() {
          return commentsCount;
     }

     public void setCommentsCount(int commentsCount) {
          this.commentsCount = commentsCount;
     }

     public String getCreated() {
          return created;
     }

     public void setCreated(String created) {
          this.created = created;
     }

     public boolean isUserLike() {
          return userLike;
     }

     public void setUserLike(boolean userLike) {
          this.userLike = userLike;
     }

     public int getCount() {
          return count;
     }

     public void setCount(int count) {
          this.count = count;
     }

     public Profile getUser() {
          return user;
     }

     public void setUser(Profile user) {
          this.user = user;
     }

     /**
      * Prints every persisted field; each subclass puts this output in front of its own detail
      * block, so a change to this format changes all of theirs as well.
      */
     @Override
     public String toString() {
          final StringBuilder sb = new StringBuilder("Wall{");
          sb.append("id=").append(id);
          sb.append(", type='").append(type).append('\'');
          sb.append(", likesCount=").append(likesCount);
          sb.append(", commentsCount=").append(commentsCount);
          sb.append(", created='").append(created).append('\'');
          sb.append(", userLike=").append(userLike);
          sb.append(", count=").append(count);
          sb.append(", user=").append(user);
          sb.append('}');
          return sb.toString();
     }

     /**
      * Tests the TYPE_ strings one after another and returns the code paired with the first match,
      * e.g. "ROUTE_ADDED" gives 4 and "RECORD" gives 14; any string not in the list gives 0.
      * contentEquals is called on type, so type must not be null. The strings all differ, so the
      * order of the tests does not affect the result.
      */
     public int getTypeId() {

          return type.contentEquals(TYPE_ACHIEVEMENT_GAINED) ? Wall.ACHIEVEMENT_GAINED :
                 type.contentEquals(TYPE_ACTIVITY_COMPLETED) ? Wall.ACTIVITY_COMPLETED :
                 type.contentEquals(TYPE_PARTICIPANT_CHALLENGE_COMPLETED) ? Wall.PARTICIPANT_CHALLENGE_COMPLETED :
                 type.contentEquals(TYPE_CHALLENGE_ADDED) ? Wall.CHALLENGE_ADDED :
                 type.contentEquals(TYPE_PARTICIPANT_CHALLENGE_JOINED) ? Wall.PARTICIPANT_CHALLENGE_JOINED :
                 type.contentEquals(TYPE_ROUTE_ADDED) ? Wall.ROUTE_ADDED :
                 type.contentEquals(TYPE_MESSAGE_SEND) ? Wall.MESSAGE_SEND :
                 type.contentEquals(TYPE_MESSAGE_TO_USER) ? Wall.MESSAGE_TO_USER :
                 type.contentEquals(TYPE_STATUS_ADDED) ? Wall.STATUS_ADDED :
                 type.contentEquals(TYPE_LIKE_ADDED) ? Wall.LIKE_ADDED :
                 type.contentEquals(TYPE_LIKE_COMMENT_ADDED) ? Wall.LIKE_COMMENT_ADDED :
                 type.contentEquals(TYPE_COMMENT_ADDED) ? Wall.COMMENT_ADDED :
                 type.contentEquals(TYPE_COMMENT_REPLY_ADDED) ? Wall.COMMENT_REPLY_ADDED :
                 type.contentEquals(TYPE_RECORD) ? Wall.RECORD : 0;

     }

     /**
      * A non-static inner class, so an instance can only be made through an existing Wall
      * (outer.new StatusAdded()) and keeps a reference to that outer object; the kind-specific
      * payload lives in detail rather than in Wall.
      */
     public class StatusAdded extends Wall{
          public WallDetail.StatusAdded detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("StatusAdded{");
               sb.append("detail=").append(detail);
               sb.append('}');
               // Result is the Wall fields, a space, then this block, e.g. Wall{id=5, ...}
               // StatusAdded{detail=...}.
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the MESSAGE_TO_USER kind, built the same way as StatusAdded.
      */
     public class MessageToUser extends Wall{
          public WallDetail.MessageToUser detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("MessageToUser{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the MESSAGE_SEND kind.
      */
     public class MessageSend extends Wall{
          public WallDetail.MessageSend detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("MessageSend{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Carries a Record as its detail; its toString labels the block Record{...} instead of using
      * the class name.
      */
     public class RecordBeaten extends Wall{
          public com.velralia.model.Record detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("Record{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Carries a Trophy as its detail, where the other subclasses mostly use a WallDetail type.
      */
     public class AchievementGained extends Wall{
          public Trophy detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("AchievementGained{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the ACTIVITY_COMPLETED kind.
      */
     public class ActivityCompleted extends Wall{
          public WallDetail.ActivityCompleted detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("ActivityCompleted{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the PARTICIPANT_CHALLENGE_JOINED kind.
      */
     public class ParticipantChallengeJoined extends Wall{
          public WallDetail.ParticipantChallengeJoined detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("ParticipantChallengeJoined{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the CHALLENGE_ADDED kind.
      */
     public class ChallengeAdded extends Wall{
          public WallDetail.ChallengeAdded detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("ChallengeAdded{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the PARTICIPANT_CHALLENGE_COMPLETED kind.
      */
     public class ParticipantChallengeCompleted extends Wall{
          public WallDetail.ParticipantChallengeCompleted detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("ParticipantChallengeCompleted{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the ROUTE_ADDED kind.
      */
     public class RouteAdded extends Wall{
          public WallDetail.RouteAdded detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("RouteAdded{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the COMMENT_REPLY_ADDED kind.
      */
     public class CommentReplyAdded extends Wall{
          public WallDetail.CommentReplyAdded detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("CommentReplyAdded{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the COMMENT_ADDED kind.
      */
     public class CommentAdded extends Wall{
          public WallDetail.CommentAdded detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("CommentAdded{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Uses the same detail type, WallDetail.CommentAdded, as CommentAdded, and differs from it
      * only in the label its toString prints.
      */
     public class LikeCommentAdded extends Wall{
          public WallDetail.CommentAdded detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("LikeCommentAdded{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }

     /**
      * Payload holder for the LIKE_ADDED kind.
      */
     public class LikeAdded extends Wall{
          public WallDetail.LikeAdded detail;

          @Override
          public String toString() {
               final StringBuilder sb = new StringBuilder("LikeAdded{");
               sb.append("detail=").append(detail);
               sb.append('}');
               return super.toString() + " " + sb.toString();
          }
     }


}
