/*
 * Shows a three-page pager for inviting friends, with buttons that jump to a page and a text view
 * that shows the selected page's title. Page positions follow the constants APP_FRIENDS 0,
 * CONTACT_FRIENDS 1 and FB_FRIENDS 2, and every position builds an AppSuggestedFriendsFragment.
 */
package com.velralia.team;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Activity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_find_friends)
public class FindFriendsActivity extends Activity {

    /**
     * These are pager positions; the button handlers use the same numbers as literals, so changing
     * a constant means changing them too.
     */
    public static final int APP_FRIENDS = 0;
    public static final int FB_FRIENDS = 2;
    public static final int CONTACT_FRIENDS = 1;

    @ViewById(R.id.cb_select_all)
    CheckBox cbSelectAll;

    @ViewById(R.id.tv_text)
    TextView tvText;



    private PagerAdapter adapter;

    @Click(R.id.btn_app_list)
    void appList(){
        viewPager.setCurrentItem(0);
    }
    @Click(R.id.btn_fb_list)
    void fbList(){
        // Position 2 is FB_FRIENDS; the constants are numbered by page order, not by declaration
        // order.
        viewPager.setCurrentItem(2);
    }
    @Click(R.id.btn_contacts_list)
    void contactsList(){
        viewPager.setCurrentItem(1);
    }
    @Click(R.id.btn_send)
    void send(){

    }

    @ViewById(R.id.pager)
    ViewPager viewPager;


    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.invite);
        adapter = new FriendsAdapter();

        // Matches the title of page 0, which is shown first, because onPageSelected does not fire
        // for the initial page.
        tvText.setText(R.string.app_name);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // adapter is the FriendsAdapter set above, so this shows its title for the new
                // position.
                tvText.setText(adapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class FriendsAdapter extends FragmentStatePagerAdapter {

        final int PAGE_COUNT = 3;

        public FriendsAdapter() {
            // Pages are held by the activity's fragment manager, and FragmentStatePagerAdapter may
            // drop and recreate page fragments as the user moves between pages.
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String result = "";
            // Any position other than the three constants gives an empty title.
            switch (position) {
                case APP_FRIENDS:
                    result = getString(R.string.app_name);
                    break;
                case CONTACT_FRIENDS:
                    result = getString(R.string.contacts);
                    break;
                case FB_FRIENDS:
                    result = getString(R.string.facebook);
                    break;
            }
            return result;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment tabFragment = null;
            // Each of the three positions gets its own new AppSuggestedFriendsFragment; an unknown
            // position would return null, and getCount keeps the pager from asking for one.
            switch (position) {
                case APP_FRIENDS:
                    tabFragment  = AppSuggestedFriendsFragment_.builder().build();
                    break;
                case CONTACT_FRIENDS:
                    tabFragment  = AppSuggestedFriendsFragment_.builder().build();
                    break;
                case FB_FRIENDS:
                    tabFragment  = AppSuggestedFriendsFragment_.builder().build();
                    break;
            }

            return tabFragment;
        }
    }
}
