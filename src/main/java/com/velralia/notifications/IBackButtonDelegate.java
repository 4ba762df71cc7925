/*
 * Single callback; PeopleLikesListFragment implements it by navigating up.
 */
package com.velralia.notifications;

public interface IBackButtonDelegate {
    void backButtonOverlord();
}
