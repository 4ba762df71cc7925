/*
 * Runs a three-step introduction inside the content frame. After the views are bound it shows step
 * 1, then moves between steps when EventFirstSteppsOpen arrives on the Otto bus. The activity
 * listens to that bus only between onResume and onPause. Each step fragment is created once and
 * then reused, and the skipIntro and onlyFacebook extras can end the activity early with
 * RESULT_OK.
 */
package com.velralia.info;

import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import com.weldatro.Otto.Events.info.EventFirstSteppsOpen;
import com.weldatro.Otto.Otto;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Profile;
import com.velralia.util.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_first_steps)
public class FirstStepsActivity extends Activity {

    private static final String TAG = "FirstStepsActivity";
    private void log(String log) {
        Log.d(TAG,log);
    }

    FragmentTransaction ft;
    Step1FragmentTmp fragment1;
    Step2FragmentTmp fragment2;
    Step3FragmentTmp_ fragment3;
    @ViewById(R.id.content) FrameLayout mContent;
    @Pref Prefs_ prefs;

    Boolean DEBUG = true;
    @Extra Profile profile;
    @Extra Boolean skipIntro = false;
    @Extra Boolean onlyFacebook = false;

    @AfterViews
    void onAfterViews() {
        // A transaction can be committed only once, so each screen change starts a new one.
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, getFragment1());
        ft.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so step events are handled only while the
        // activity is resumed.
        Otto.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Otto.getInstance().register(this);
    }

    private Step1FragmentTmp getFragment1() {
        if (fragment1 == null) {
            // Built with the profile held at first use; a later setProfile call does not reach a
            // fragment that already exists.
            fragment1 = Step1FragmentTmp_.builder().profile(profile).build();
        }
        return fragment1;
    }

    private Step2FragmentTmp getFragment2() {
        if (fragment2 == null) {
            fragment2 = Step2FragmentTmp_.builder().profile(profile).build();
        }
        return fragment2;
    }
    private Step3FragmentTmp_ getFragment3() {
        if (fragment3 == null) {
            // Unlike the other steps, it is created directly, with no arguments and no profile.
            fragment3 = new Step3FragmentTmp_();
        }
        return fragment3;
    }

    public FirstStepsActivity() {}

    public void setProfile(Profile p) {
        profile = p;
    }

    @Subscribe
    public void EventFirstSteppsOpen(EventFirstSteppsOpen event) {
        // Branch order matters: state 1 always shows step 1, but with onlyFacebook set, any other
        // state, 2 and 3 included, finishes with RESULT_OK before its own branch is reached.
        if (event.getState() == 1) {

            ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            ft.add(R.id.content, getFragment1());
            ft.commit();
        } else if (onlyFacebook){
            setResult(Activity.RESULT_OK);
            finish();

        } else if (event.getState() == 2) {

            ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            // Adding step 2 and removing step 1 in one transaction makes them animate as one swap.
            ft.add(R.id.content, getFragment2());

            ft.remove(getFragment1());
            ft.commit();
        } else if (event.getState() == 3) {
            // With skipIntro, reaching state 3 ends the activity instead of showing step 3.
            if (skipIntro) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                ft.add(R.id.content, getFragment3());
                ft.remove(getFragment2());
                ft.commit();
            }
        } else {
            // Any state other than 1, 2 or 3 throws when onlyFacebook is false.
            throw new UnknownError("Illegal state");
        }
    }

}
