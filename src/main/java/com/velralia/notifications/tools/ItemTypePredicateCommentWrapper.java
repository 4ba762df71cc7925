/*
 * Turns a JSON element that wraps a notification into a type label. It reads the "type" string
 * from the object under "notification" and maps each known upper-case constant to a CamelCase
 * label, with "Wall" as the fallback. It uses the same table as the predicate that reads "type" at
 * the top level.
 */
package com.velralia.notifications.tools;

import com.google.gson.JsonElement;

public class ItemTypePredicateCommentWrapper extends RuntimeTypeAdapterPredicate {

    @Override
    public String process(JsonElement jsonElement) {

        // The element must be an object holding a "notification" object with a "type" member.
        // Gson's getAsJsonObject throws IllegalStateException on a non-object. A missing key makes
        // get return null, so the next chained call throws NullPointerException.
        String notificationType = jsonElement.getAsJsonObject().get("notification").getAsJsonObject().get("type").getAsString();

        String notificationTypeString;

        // Each test compares the whole string and is case-sensitive, so branch order never changes
        // the result: "LIKE_COMMENT_ADDED" cannot match the "LIKE_ADDED" branch.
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
            // Unknown values, and known constants written in another case such as "like_added",
            // end up here.
            notificationTypeString = "Wall";
        }

        return notificationTypeString;
    }
}
