/*
 * Shows the full challenge list and lets the user narrow it through the filter screen. On start it
 * puts an unfiltered list fragment in mode 0 into the content frame. When the filter screen
 * returns with search mode set, the extras are folded into a path-style filter string. A new list
 * fragment carrying that filter then replaces the old one.
 */
package com.velralia.challenges;

import android.content.Intent;
import android.text.TextUtils;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.util.Tools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity(R.layout.activity_empty_frame)
@OptionsMenu(R.menu.menu_challenge_all)
public class ChallengesAllActivity extends Activity {

    public static final int SHOW_FILTER_SCREEN = 1298;

    @AfterViews
    void startFragment() {
        Tools.setActionBarTitle(this, R.string.challenges);
        ChallengesListFragment fragment = ChallengesListFragment_.builder().mode(0).build();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @OptionsItem(R.id.action_filter)
    void filter() {
        ChallengesFilterActivity_.intent(this).startForResult(SHOW_FILTER_SCREEN);
    }

    @OnActivityResult(SHOW_FILTER_SCREEN)
    void onFilterResult(Intent data) {
        // If the filter screen closes without setting a result, data is null and the current list
        // is left untouched.
        if (data != null) {
            boolean mSearch = data.getBooleanExtra(ChallengesFilterActivity.SEARCH_MODE, false);

            if (mSearch) {
                boolean mSearchFriends = data.getBooleanExtra(ChallengesFilterActivity.SEARCH_FRIENDS, false);
                boolean mSearchSpecial = data.getBooleanExtra(ChallengesFilterActivity.SEARCH_SPECIAL, false);
                String mSearchString = data.getStringExtra(ChallengesFilterActivity.SEARCH_STRING);
                String mSearchType = data.getStringExtra(ChallengesFilterActivity.SEARCH_TYPE);
                String mSearchSort = data.getStringExtra(ChallengesFilterActivity.SEARCH_SORT);

                // Popularity is the default sort, and it is replaced rather than appended when a
                // sort id came back.
                String filters = "/sort:popularnosc";
                if (!TextUtils.isEmpty(mSearchSort)) {
                    filters = "/sort:" + mSearchSort;
                }

                if (!TextUtils.isEmpty(mSearchString)) {
                    filters += "/szukaj:" + mSearchString;
                }
                // The "ALL" type adds no segment, so the list is not restricted by type.
                if (!TextUtils.isEmpty(mSearchType) && !mSearchType.equals(ChallengesFilterActivity.CHALLENGE_TYPE_ALL)) {
                    filters += "/typ:" + mSearchType;
                }
                // For example, sort "do_konca", text "run", type "DISTANCE" and friends checked
                // give "/sort:do_konca/szukaj:run/typ:DISTANCE/znajomi:true".
                if (mSearchFriends) {
                    filters += "/znajomi:true";
                }
                if (mSearchSpecial) {
                    filters += "/special:true";
                }

                Tools.setActionBarTitle(this, R.string.challenges);

                // The filtered fragment replaces the current one instead of stacking on it.
                ChallengesListFragment fragment = ChallengesListFragment_.builder().mode(0).mSearch(filters).mFiler(true).build();
                getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            }

        }
    }
}
