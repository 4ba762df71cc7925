/*
 * Wraps a single device token string for posting elsewhere.
 */
package com.JALNELIN;

public class GCMPostObject {
    String device_token;


    public GCMPostObject(String device_token) {
        this.device_token = device_token;
    }
}
