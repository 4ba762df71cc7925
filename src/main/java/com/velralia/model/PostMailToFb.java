package com.velralia.model;

/**
 * E-mail account credentials sent to merge a new Facebook account into that account.
 */
public class PostMailToFb
{
    public PostMailToFb(String email, String password)
    {
        this.email = email;
        this.password = password;
    }

    public String email;
    public String password;
}
