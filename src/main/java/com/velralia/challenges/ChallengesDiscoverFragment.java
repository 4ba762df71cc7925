/*
 * Shows discoverable challenges as three swipeable tabs: promoted, newest and popular. Each tab is
 * a challenge list fragment built with its own mode number. The tab strip is styled and bound to
 * the pager after views are injected. Back navigation goes through goBack in two cases: from the
 * toolbar home button, and when the notifications screen forwards its back press through
 * IBackButtonDelegate.
 */
package com.velralia.challenges;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.velralia.R;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.util.AppFontManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings ("ResourceType")
@EFragment (R.layout.fragment_pager_with_tabs)
public class ChallengesDiscoverFragment extends Fragment implements IBackButtonDelegate {
    // When false and the host is the notifications screen, going back also runs the
    // arrow-to-burger transition in reverse.
    @FragmentArg
    Boolean burgerize = true;

    @ViewById (R.id.pager)
    ViewPager viewPager;

    @ViewById (R.id.tabs)
    PagerSlidingTabStrip tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment would not receive menu callbacks, and the home-button handler
        // below would never run.
        setHasOptionsMenu(true);
    }

    @SuppressLint ("ResourceAsColor")
    @AfterViews
    void afterViews() {
        // A limit of 3 with only 3 pages keeps every tab's fragment alive, so switching tabs does
        // not rebuild lists.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new ChallengesDiscoverPagerAdapter());
        tabs.setBackgroundColor(getResources().getColor(R.color.app_sea));
        tabs.setTextColorResource(android.R.color.white);
        tabs.setTypeface(AppFontManager.obtaintTypeface(getActivity(), 4), 0);
        tabs.setShouldExpand(true);

        // This must run after the adapter is set, because the strip reads its tab titles and count
        // from the pager's adapter.
        tabs.setViewPager(viewPager);
    }

    @OptionsItem(android.R.id.home)
    void goBack() {
        if (getActivity() instanceof NotificationsActivity) {
            if (!burgerize) {
                ((NotificationsActivity)getActivity()).burgerArrowTransition(false);
            }
            // Inside the notifications screen, this fragment sits on the back stack, so popping
            // removes only it and keeps the activity.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    public class ChallengesDiscoverPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 3;

        public ChallengesDiscoverPagerAdapter() {
            // The child fragment manager ties the tab fragments to this fragment's lifecycle
            // instead of the activity's.
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 gets an empty title.
            String tabTitle = "";
            switch (position) {
                case 0: {
                    tabTitle = getString(R.string.promoted);
                    break;
                }
                case 1: {
                    tabTitle = getString(R.string.newest);
                    break;
                }
                case 2: {
                    tabTitle = getString(R.string.popular);
                    break;
                }
            }
            return tabTitle;
        }

        @Override
        public Fragment getItem(int position) {
            // Tab positions 0, 1 and 2 map to list modes 14, 13 and 12, and any other position
            // returns null.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = ChallengesListFragment_.builder().mode(14).build();
                    break;
                }
                case 1: {
                    fragment = ChallengesListFragment_.builder().mode(13).build();
                    break;
                }
                case 2: {
                    fragment = ChallengesListFragment_.builder().mode(12).build();
                    break;
                }
            }
            return fragment;
        }
    }
}
