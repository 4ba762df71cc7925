/*
 * Carries a challenge id, an optional group id and friend ids for an invitation request; the
 * friends-only constructor leaves both ids null.
 */
package com.velralia.model;

import java.util.List;

public class PostInvitations
{
    private Long challenge_id;

    private Integer group_id;

    private List<Long> friends;


    public PostInvitations(long challenge_id, List<Long> friends)
    {
        this.challenge_id = challenge_id;
        this.friends = friends;
    }

    public void setGroupId(Integer group_id)
    {
        this.group_id = group_id;
    }

    public PostInvitations(List<Long> friends)
    {
        this.friends = friends;
    }
}
