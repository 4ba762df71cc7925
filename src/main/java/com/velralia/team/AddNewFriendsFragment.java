/*
 * Shows a two-tab pager whose pages are FriendsListFragment lists, mode 0 under the searchbox
 * title and mode 1 under contacts. Each page receives the same actionMode, challengeId and groupId
 * that this fragment got as arguments. The tab strip is bound to the pager after the adapter is
 * set. The toolbar home item and the activity's back press, via backButtonOverlord, both finish
 * the host activity with a slide transition.
 */
package com.velralia.team;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.util.AppFontManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pager_with_tabs)
public class AddNewFriendsFragment extends Fragment implements IBackButtonDelegate {


    public static final String TAG = "AddNewFriendsFragment";
    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.tabs)
    PagerSlidingTabStrip tabs;


    @FragmentArg
    int actionMode;
    @FragmentArg
    long challengeId = -1;
    @FragmentArg
    long groupId = -1;


    @AfterViews
    public void afterViews() {
        pager.setAdapter(getAdapter());
        // With only two pages, a limit of 3 keeps both tab fragments alive while switching.
        pager.setOffscreenPageLimit(3);

        tabs.setViewPager(pager);
        tabs.setTextColorResource(android.R.color.white);
        // Font index 4 is passed to AppFontManager as it stands.
        tabs.setTypeface(AppFontManager.obtaintTypeface(getActivity(), 4), 0);

    }

    FriendsFragmentPagerAdapter mAdapter;

    /**
     * Created once and kept in mAdapter; because onCreate retains the instance, the same adapter
     * is reused when the views are rebuilt.
     */
    private FriendsFragmentPagerAdapter getAdapter() {
        if (mAdapter == null)
            mAdapter = new FriendsFragmentPagerAdapter();
        return mAdapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so its arguments and mAdapter
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @OptionsItem(android.R.id.home)
    void goBack() {
        getActivity().finish();
        // Called after finish so the closing transition uses these animations instead of the
        // default ones.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public class FriendsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        final int PAGE_COUNT = 2;

        public FriendsFragmentPagerAdapter() {
            // The child fragment manager nests the tab fragments inside this fragment rather than
            // in the activity.
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String result = "";
            // Positions other than 0 and 1 give an empty title; getCount keeps the pager from
            // asking for them.
            switch (position) {
                case 0:
                    result = getString(R.string.searchbox);
                    break;
                case 1:
                    result = getString(R.string.contacts);
                    break;
            }
            return result;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            android.support.v4.app.Fragment tabFragment = null;
            // Only the mode differs between the two tabs; for example, position 1 yields a list
            // built with mode(1) and the same three pass-through values.
            switch (position) {
                case 0:
                    tabFragment = FriendsListFragment_.builder().mode(0)
                            .actionMode(actionMode).challengeId(challengeId).groupId(groupId).build();
                    break;
                case 1:
                    tabFragment = FriendsListFragment_.builder().mode(1)
                            .actionMode(actionMode).challengeId(challengeId).groupId(groupId).build();
                    break;
            }

            return tabFragment;
        }
    }


    @Override
    public void backButtonOverlord() {
        goBack();
    }
}
