/*
 * Holds a single public url string with no accessors.
 */
package com.velralia.model;

public class InvitationLink {

    public String url;
}
