/*
 * Shows the settings screen as tabs in a pager: profile, counter and heart rate. After the views
 * are bound, the activity sets up its toolbar, hands a SettingsAdapter to the tab setup and turns
 * off the pull-to-refresh container. The adapter picks the tab count from BLE availability and
 * builds each tab's fragment on request, passing the p extra only to the profile fragment.
 */
package com.velralia.settings;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Profile;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Tools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_toolbar_tabs)
public class SettingsActivity extends Activity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Injected from the launching intent's extras and forwarded only to the fragment built for
     * position 0.
     */
    @Extra Profile p;

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout mPtr;

    SettingsAdapter adapter;

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.settings);

        adapter = new SettingsAdapter();

        setupTabs(adapter);

        // No refresh listener is set here, so swiping is disabled to keep the gesture from doing
        // nothing visible.
        mPtr.setEnabled(false);
    }

    class SettingsAdapter extends FragmentPagerAdapter {
        /**
         * With BLE available, getCount returns 3; otherwise it returns 3 - 1 = 2, which cuts off
         * position 2, so the heart rate page must stay at the highest index.
         */
        int PAGE_COUNT = 3;
        SettingsProfileFragment profile;
        SettingsTrackerFragment trackerFragment;
        HrSettingsFragment hrFragment;

        public SettingsAdapter() {
            super(getSupportFragmentManager());
        }

        // The heart rate tab is only shown when BLE is available
        @Override
        public int getCount() {
            return (Tools.isBleAvailable(SettingsActivity.this)) ? PAGE_COUNT : PAGE_COUNT - 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.profile);
                    break;
                case 1:
                    title = getString(R.string.counter);
                    break;
                case 2:
                    title = getString(R.string.heart_rate);
                    break;
            }

            return title;
        }

        @Override
        public Fragment getItem(int i) {
            // Positions outside 0 to 2 fall through and return null, and getCount keeps the pager
            // from asking for them. Each call builds a new fragment and overwrites the matching
            // field, so each field holds the latest instance for its tab.
            Fragment f = null;

            switch (i) {
                case 0:
                    profile = SettingsProfileFragment_.builder().p(p).build();
                    f = profile;
                    break;
                case 1:
                    trackerFragment = SettingsTrackerFragment_.builder().build();
                    f = trackerFragment;
                    break;
                case 2:
                    hrFragment = HrSettingsFragment_.builder().build();
                    f = hrFragment;
                    break;
            }

            return f;
        }
    }


    @OptionsItem(R.id.menu_notifications)
    void openNotifications() {
        NotificationsActivity_.intent(this).fragmentToOpen(5).start();
        // Finishing after the start removes settings from the back stack, so Back does not return
        // here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
