/*
 * Maps a notification JSON element to a type label by reading its top-level "type" string, and
 * returns "Wall" for anything unmatched. It expects the notification object itself rather than a
 * wrapper that holds it under a "notification" key. Its constant-to-CamelCase table matches the
 * comment-wrapper predicate's table.
 */
package com.velralia.notifications.tools;

import com.google.gson.JsonElement;

public class ItemTypePredicateWall extends RuntimeTypeAdapterPredicate {

    @Override
    public String process(JsonElement jsonElement) {

        // A non-object element throws IllegalStateException, and a missing "type" key throws
        // NullPointerException, instead of falling back to "Wall".
        String notificationType = jsonElement.getAsJsonObject().get("type").getAsString();

        String notificationTypeString;

        // Comparisons are exact and case-sensitive. Keeping this table equal to the
        // comment-wrapper predicate's table needs each change made in both files.
        if (notificationType.contentEquals("ACHIEVEMENT_GAINED")) {
            notificationTypeString = "AchievementGained";
        } else if (notificationType.contentEquals("ACTIVITY_COMPLETED")) {
            notificationTypeString = "ActivityCompleted";
        } else if (notificationType.contentEquals("PARTICIPANT_CHALLENGE_COMPLETED")) {
            notificationTypeString = "ParticipantChallengeCompleted";
        } else if (notificationType.contentEquals("CHALLENGE_ADDED")) {
            notificationTypeString = "ChallengeAdded";
        } else if (notificationType.contentEquals("PARTICIPANT_CHALLENGE_JOINED")) {
            notificationTypeString = "ParticipantChallengeJoined";
        } else if (notificationType.contentEquals("ROUTE_ADDED")) {
            notificationTypeString = "RouteAdded";
        } else if (notificationType.contentEquals("MESSAGE_SEND")) {
            notificationTypeString = "MessageSend";
        } else if (notificationType.contentEquals("MESSAGE_TO_USER")) {
            notificationTypeString = "MessageToUser";
        } else if (notificationType.contentEquals("STATUS_ADDED")) {
            notificationTypeString = "StatusAdded";
        } else if (notificationType.contentEquals("LIKE_ADDED")) {
            notificationTypeString = "LikeAdded";
        } else if (notificationType.contentEquals("LIKE_COMMENT_ADDED")) {
            notificationTypeString = "LikeCommentAdded";
        } else if (notificationType.contentEquals("COMMENT_ADDED")) {
            notificationTypeString = "CommentAdded";
        } else if (notificationType.contentEquals("COMMENT_REPLY_ADDED")) {
            notificationTypeString = "CommentReplyAdded";
        } else {
            // Any string not listed above, including a listed constant in another case, returns
            // this label.
            notificationTypeString = "Wall";
        }

        return notificationTypeString;
    }
}
