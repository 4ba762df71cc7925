/*
 * Completes a workout by adding a mood, a note and a share flag to the Timer argument. When the
 * save menu item is chosen, it writes the timer back through the ORMLite DAO. After saving it
 * starts the sync service if needed, then either shows a rating prompt or opens the notifications
 * screen and closes the activity. The rating watcher reports the prompt's buttons back through
 * this class. The share switch leads either to a sign-in screen or to a publish-permission
 * request, and their results return through onActivityResult.
 */
package com.velralia.tracker;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Rating.DeadswinesRatingWatcher;
import com.weldatro.adapters.DeadswinesMoodAdapter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.info.FirstStepsActivity_;
import com.velralia.model.Profile;
import com.velralia.network.SyncService_;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.AppFontManager;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;

import java.sql.SQLException;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment (R.layout.fragment_workout_note)
@OptionsMenu (R.menu.menu_save)
public class WorkoutNoteFragment extends Fragment implements DeadswinesRatingWatcher.ratingInterface, CompoundButton.OnCheckedChangeListener, FacebookCallback<LoginResult> {

    MaterialDialog mMaterialDialog;

    @Pref
    Prefs_ prefs;

    @FragmentArg
    Timer t;

    @ViewById (R.id.et_note)
    EditText etNote;


    @ViewById (R.id.my_recycler_view)
    RecyclerView mRecycler;
    private DeadswinesMoodAdapter mAdapter;

    @Bean
    DeadswinesRatingWatcher mDeadswinesRatingWatcher;

    @ViewById (R.id.switch_fb_share)
    SwitchCompat switchFb;


    @ViewById (R.id.layout_fb_share)
    View layoutFb;

    // The DAO that save uses to write the edited Timer back; it is keyed by Integer.
    @OrmLiteDao (helper = OrmDbHelper.class)
    Dao<Timer, Integer> timerDao;


    // onCheckedChanged uses it to load the current user's profile for the sign-in screen.
    @OrmLiteDao (helper = OrmDbHelper.class, model = Profile.class)
    Dao<Profile, Integer> profileDao;

    private static final String TAG = "WorkoutNoteFragment";
    // Static; it is only created when publish permission is requested and is released in
    // onDestroy.
    public static CallbackManager callbackManager;
    // Limits the rating prompt to once per fragment instance; a later save goes straight to the
    // notifications screen.
    boolean didWeAskedForRate = false;
    // Set just before the sign-in screen opens, so that the next checked-state change is swallowed
    // and resets the flag instead of starting sign-in again.
    boolean askedForFacebook = false;

    @OptionsItem (R.id.action_save)
        void save(){
            // A selected index of -1 means no mood was picked, and the stored feeling is then left
            // as it was. The note and share flag are overwritten on every save.
            if (mAdapter.getSelectedItem() > -1) {
                t.setFeeling(mAdapter.getSelectedItem());
            }
            t.setNote(etNote.getText().toString());
            t.setFbShare(switchFb.isChecked());

            // An update failure is only logged; the save still goes on to sync and navigation.
            try {
                timerDao.update(t);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage());
            }

            // The running check matches the generated service by its class-name string.
            if (!Tools.isServiceRunning(getActivity(), "com.velralia.network.SyncService_")){
                SyncService_.intent(getActivity()).sync().start();
            }

            // Registered before the prompt can appear, so the prompt's buttons call onPositive,
            // onNegative and onAny on this fragment.
            mDeadswinesRatingWatcher.setListener(this);

                if (mDeadswinesRatingWatcher.shouldWeAskForRating() && !didWeAskedForRate) {
                    didWeAskedForRate = true;
                    mDeadswinesRatingWatcher.showRatingDialog();
                } else {
                    NotificationsActivity_.intent(getActivity())
                            .fragmentToOpen(5)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start();
                    getActivity().finish();
                }
        }

    @AfterViews
    void afterViews(){
        switchFb.setOnCheckedChangeListener(this);

        // The share row is shown only when the fb preference is true.
        layoutFb.setVisibility(prefs.fb().get() ? View.VISIBLE : View.GONE);
        // A horizontal list of mood items; save later reads the chosen index from this adapter.
        mAdapter = new DeadswinesMoodAdapter(getActivity().getApplicationContext(), R.layout.item_mood_type);

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecycler.setHasFixedSize(true);

            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(mLayoutManager);

            // specify an adapter
            mRecycler.setAdapter(mAdapter);

        etNote.setTypeface(AppFontManager.obtaintTypeface(getActivity(), 0));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the static callback manager when this fragment is destroyed; a result arriving
        // after that is not forwarded.
        callbackManager = null;
        super.onDestroy();
    }

    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {
        // Declining the rating prompt ends the same way as a save without a prompt: the activity
        // finishes and the notifications screen opens.
        getActivity().finish();
        NotificationsActivity_.intent(getActivity())
                .fragmentToOpen(5)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .start();
    }

    @Override
    public void onAny() {

    }

    // Draws the on icon for the selected position and the off icon otherwise. Both arrays are
    // indexed by the same position, so onIcons must be at least as long as offIcons.
    private class NoteDetailsAdapter extends ArrayAdapter<Integer> {
        private final Integer[] on, off;
        public int selected = -1;
        public NoteDetailsAdapter(Context context, Integer[] offIcons, Integer[] onIcons) {
            super(context, 0, offIcons);
            off = offIcons;
            on = onIcons;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.item_pic, parent, false);

            ImageView iv = (ImageView) v.findViewById(R.id.iv_pic);

            if (position == selected){
                iv.setImageResource(on[position]);
            }else {
                iv.setImageResource(off[position]);
            }
            return v;
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d(TAG,"onSuccess()");
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {

    }

    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Swallows the one change caused by the switch reset after sign-in and clears the flag.
        // The handler otherwise runs for either checked state, because isChecked is not consulted.
        if (askedForFacebook){
            askedForFacebook = false;
            return;
        }

        // With no access token, the profile is loaded by the user id preference, narrowed from
        // long to int. The first-steps screen then opens in sign-in-only mode for request 3325.
        if (AccessToken.getCurrentAccessToken() == null){

            Profile p;
            try {
                p = profileDao.queryForId((int) (long) prefs.userId().get());

            } catch (SQLException e) {
                // If the profile query fails, a toast is shown and the switch keeps the state the
                // user gave it.
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.error_something_went_very_wrong),Toast.LENGTH_SHORT).show();
                return;
            }

                askedForFacebook = true;
                FirstStepsActivity_.intent(this)
                        .profile(p)
                        .onlyFacebook(true)
                        .startForResult(3325);
                return;
        }
        // With a token that lacks publish_actions, a new callback manager is created and
        // registered with this fragment before the permission is requested. Success only logs.
        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
            Log.d(TAG, "onClick_publishWorkoutOnFacebook() - RETURNING - asking for publish actions: " + AccessToken.getCurrentAccessToken().getPermissions());
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
         LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + "  resultCode: " + resultCode);

        // Results for request 3325, and any result while no callback manager exists, are not
        // forwarded; all other results go to the callback manager.
        if (callbackManager == null || requestCode == 3325){

        }else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // The switch is unchecked whatever the sign-in result was; the change event this causes is
        // absorbed by the askedForFacebook flag.
        if (requestCode == 3325){
            // back from the Facebook sign-in screen
            switchFb.setChecked(false);
        }
    }
}
