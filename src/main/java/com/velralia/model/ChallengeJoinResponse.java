/*
 * Reports two booleans about a challenge join request: whether it was sent now and whether one had
 * been sent before.
 */
package com.velralia.model;

public class ChallengeJoinResponse {

	boolean join_request_send;
	boolean join_request_send_before;

	public boolean isSendBefore() {
		return join_request_send_before;
	}

	public boolean isSend() {
		return join_request_send;
	}

}
