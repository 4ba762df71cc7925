/*
 * Shows a user's statistics as three swipeable tabs, all time, month and week, each holding a
 * StatisticsListFragment for the same Profile in a different mode. afterViews attaches the inner
 * adapter to the ViewPager and then binds the tab strip to it. The up button and the back delegate
 * both go through goBack.
 */
package com.velralia.statistics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.velralia.R;
import com.velralia.model.Profile;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.util.AppFontManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pager_with_tabs)
public class StatisticsFragment extends Fragment implements IBackButtonDelegate {

    @ViewById(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @ViewById(R.id.pager)
    ViewPager viewPager;
    @FragmentArg
    Profile p;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needed so that the home options item reaches goBack through the OptionsItem annotation.
        setHasOptionsMenu(true);
    }


    @SuppressLint("ResourceAsColor")
    @AfterViews
    void afterViews() {
        // With three pages, a limit of 3 keeps all of them in memory once created, so switching
        // tabs does not rebuild a list and fetch it again.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new StatisticsPagerAdapter());
        tabs.setTextColorResource(android.R.color.white);
        tabs.setTypeface(AppFontManager.obtaintTypeface(getActivity(), 4), 0);
        tabs.setShouldExpand(true);
        // Must follow setAdapter, since the strip reads the titles and page count from the pager's
        // adapter.
        tabs.setViewPager(viewPager);
    }


    @OptionsItem(android.R.id.home)
    void goBack() {
        // Inside the notifications screen this fragment sits on that activity's back stack, so it
        // reverses the toolbar icon and pops itself; anywhere else the normal back handling runs.
        if (getActivity() instanceof NotificationsActivity) {
            ((NotificationsActivity) getActivity()).burgerArrowTransition(false);
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    /**
     * An inner class so it can reach getChildFragmentManager, getResources and the profile p of
     * the enclosing fragment; the pages are nested fragments, hence the child manager.
     */
    public class StatisticsPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 3;

        public StatisticsPagerAdapter() {
            super(getChildFragmentManager());

        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string;
            switch (position) {
                case 0:
                    string = getResources().getString(R.string.statistics_timeframe_alltime);
                    break;
                case 1:
                    string = getResources().getString(R.string.statistics_timeframe_month);
                    break;
                case 2:
                    string = getResources().getString(R.string.statistics_timeframe_week);
                    break;
                default:
                    string = "";
                    break;
            }
            return string;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            switch (position) {
                case 0:
                    // Position maps to mode: 0 all time, 1 month, 2 week, matching the titles in
                    // getPageTitle; positions past PAGE_COUNT give a null page and an empty title.
                    fragment = StatisticsListFragment_.builder().profile(p).mMode(StatisticsListFragment.MODE_ALL).build();
                    break;
                case 1:
                    fragment = StatisticsListFragment_.builder().profile(p).mMode(StatisticsListFragment.MODE_MONTH).build();
                    break;
                case 2:
                    fragment = StatisticsListFragment_.builder().profile(p).mMode(StatisticsListFragment.MODE_WEEK).build();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }
    }
}
