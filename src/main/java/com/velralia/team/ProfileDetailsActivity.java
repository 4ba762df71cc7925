/*
 * Hosts FullProfileFragment for the Profile passed as an extra. It picks MODE_MINE for the user's
 * own profile, MODE_FRIEND for a friend and MODE_OTHERS otherwise, and gets the privacy level for
 * that mode from ProfileUtilities. After setting up the toolbar, it puts the fragment into the
 * container.
 */
package com.velralia.team;

import android.support.v4.app.FragmentTransaction;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Profile;
import com.velralia.util.ProfileUtilities;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_toolbar_frame)
public class ProfileDetailsActivity extends Activity {

    private static final String TAG = ProfileDetailsActivity.class.getSimpleName();

    /**
     * Required extra: a null profile throws at isSelf.
     */
    @Extra
    Profile profile;
    int mode;
    int privacy;

    @AfterViews
    void reloadData() {
        setupToolbar(true, R.string.profile);
        // The own-profile check comes before the friend check, so a profile that is both is shown
        // as MODE_MINE.
        if (profile.isSelf()) {
            mode = FullProfileFragment.MODE_MINE;
            privacy = ProfileUtilities.getPrivacyForMode(mode, profile);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever is already in the container. burgerize is false, so going
            // back skips the host's burger/arrow transition.
            ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(profile).burgerize(false).build());
            ft.commit();
        } else if (profile.isFriend()) {
            mode = FullProfileFragment.MODE_FRIEND;
            privacy = ProfileUtilities.getPrivacyForMode(mode, profile);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(profile).burgerize(false).build());
            ft.commit();
        } else {
            mode = FullProfileFragment.MODE_OTHERS;
            privacy = ProfileUtilities.getPrivacyForMode(mode, profile);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(profile).burgerize(false).build());
            ft.commit();
        }
    }
}
