/*
 * Holds a list of Comment objects. Each nested subclass adds a public notification field typed
 * with the matching Wall class, so one wrapper can carry the comments together with the
 * notification they belong to.
 */
package com.velralia.model;

import java.io.Serializable;
import java.util.List;

public class CommentWrapper implements Serializable
{

    public static final String TAG = "CommentWrapper";

    /**
     * The setter stores the list reference as given and the getter returns it, so every caller
     * shares the same list.
     */
    List<Comment> comments;

    public List<Comment> getComments()
    {
        return comments;
    }

    public void setComments(List<Comment> comments)
    {
        this.comments = comments;
    }


    /**
     * These nested classes are inner rather than static, so creating one in code needs an
     * enclosing CommentWrapper instance.
     */
    public class StatusAdded extends CommentWrapper
    {
        public Wall.StatusAdded notification;
    }

    // typove pripojene custom instance
    public class LikeAdded extends CommentWrapper
    {
        public Wall.LikeAdded notification;
    }

    public class LikeCommentAdded extends CommentWrapper
    {
        public Wall.LikeCommentAdded notification;
    }

    public class CommentAdded extends CommentWrapper
    {
        public Wall.CommentAdded notification;
    }

    public class CommentReplyAdded extends CommentWrapper
    {
        public Wall.CommentReplyAdded notification;
    }

    public class RouteAdded extends CommentWrapper
    {
        public Wall.RouteAdded notification;
    }

    public class ParticipantChallengeCompleted extends CommentWrapper
    {

        public Wall.ParticipantChallengeCompleted notification;
    }

    public class ChallengeAdded extends CommentWrapper
    {

        public Wall.ChallengeAdded notification;
    }

    public class ParticipantChallengeJoined extends CommentWrapper
    {

        public Wall.ParticipantChallengeJoined notification;
    }

    public class ActivityCompleted extends CommentWrapper
    {

        public Wall.ActivityCompleted notification;
    }

    public class AchievementGained extends CommentWrapper
    {
        public Wall.AchievementGained notification;
    }

    public class MessageSend extends CommentWrapper
    {
        public Wall.MessageSend notification;
    }

    public class MessageToUser extends CommentWrapper
    {
        public Wall.MessageToUser notification;
    }

}
