/*
 * Hosts a single container that first shows AddNewFriendsFragment, configured by the extras
 * actionMode, challengeId and groupId, and later swaps in a profile fragment when showProfile is
 * called. The toolbar title depends on actionMode. A back press goes to the visible fragment if it
 * implements IBackButtonDelegate, and is otherwise handled normally. Profile lookups by id go
 * through a SpiceManager that is started in onStart and told to stop in onStop, so
 * showProfile(long) is meant to be called while the activity is started.
 */
package com.velralia.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Profile;
import com.velralia.network.WeBikeSpiceService;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.util.ProfileUtilities;
import com.velralia.util.Tools;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_new_friends)
public class AddNewFriendsActivity extends Activity {

    public static final String TAG = "AddNewFriendsActivity";

    /**
     * Values for the actionMode extra; they are passed unchanged to AddNewFriendsFragment and from
     * there to its tab lists.
     */
    public static final int MODE_ADD_FRIENDS = 0;
    public static final int MODE_INVITE_TO_CHALLENGE = 1;
    @ViewById(R.id.my_toolbar)
    Toolbar mToolbar;

    @Extra
    int actionMode = MODE_ADD_FRIENDS;
    /**
     * -1 is the value when the caller supplies no extra; both ids are passed through as they are.
     */
    @Extra
    long challengeId = -1;
    @Extra
    long groupId = -1;

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @AfterViews
    public void afterViews() {
        // Any actionMode other than these two leaves the toolbar unset by this method.
        if (actionMode == MODE_ADD_FRIENDS)
            setupToolbar(true, getString(R.string.find_friends));
        else if (actionMode == MODE_INVITE_TO_CHALLENGE)
            setupToolbar(true, getString(R.string.invite));

        // After recreation the fragment manager restores the existing fragment into the container,
        // so a new one is only added when the container is empty; otherwise a second list fragment
        // would be stacked on the restored one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            ft.replace(R.id.container, AddNewFriendsFragment_.builder().actionMode(actionMode).challengeId(challengeId).groupId(groupId).build());
            ft.commit();
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Only the first visible fragment implementing IBackButtonDelegate gets the press, and the
        // return skips the default handling; null entries in the list are skipped.
        // AddNewFriendsFragment answers by finishing this activity.
        if (this.getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : this.getSupportFragmentManager().getFragments())
                if (fragment != null)
                    if (fragment.isVisible())
                        if (fragment instanceof IBackButtonDelegate) {
                            ((IBackButtonDelegate) fragment).backButtonOverlord();
                            return;
                        }
            super.onBackPressed();
        } else
            super.onBackPressed();
    }


    public void showProfile(Profile me) {
        // The millisecond timestamp makes each back-stack entry name differ between calls.
        long timeStamp = new Date().getTime();
        // Both branches build the same FullProfileFragment with mode 1 and the privacy computed
        // for that mode; replacing the container and adding to the back stack lets Back return to
        // the list.
        if (me.isFriend()) {
            int mode = 1;
            int privacy = ProfileUtilities.getPrivacyForMode(mode, me);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            ft.addToBackStack("fragment" + timeStamp);
            ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(me).burgerize(false).build());
            ft.commit();
        } else {
            int mode = 1;
            int privacy = ProfileUtilities.getPrivacyForMode(mode, me);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            ft.addToBackStack("fragment" + timeStamp);
            ft.replace(R.id.container, FullProfileFragment_.builder().mode(mode).privacy(privacy).profile(me).burgerize(false).build());
            ft.commit();
        }

    }

    /**
     * Fetches the user's profile and, on success, shows it through showProfile(Profile); on error
     * only a short toast appears and nothing is pushed.
     */
    public void showProfile(long id) {
        String size = Tools.thumbSize(getResources().getDimensionPixelSize(R.dimen.profile_small));
        String mUrl = "/users/" + id + size;

        GetRequest request = new GetRequest(mUrl, this);
        spiceManager.execute(request, new WeBikeResponse<Profile>(this, Profile.class) {
            @Override
            public void handleRequestResult() {
                showProfile(getResponse());
            }

            @Override
            public void handleRequestError(String errorMessage) {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created with the activity; requests executed on it need start(this) from onStart to have
     * run.
     */
    protected SpiceManager spiceManager = new SpiceManager(
            WeBikeSpiceService.class);


    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        // Si le spiceManager est démarré on l'arrête
        if (spiceManager.isStarted()) {
            // shouldStop is only called when the manager is started, which pairs it with the start
            // in onStart.
            spiceManager.shouldStop();
        }
        super.onStop();
    }

}
