/*
 * Hosts the route list in mode 3 with no profile, under a titled toolbar, with the navigation
 * drawer locked closed and its indicator off. A back press while a route list is visible ends the
 * activity with a cancelled result and a slide animation.
 */
package com.velralia.routes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.main.NavigationDrawerFragment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Activity for choosing a route to track
 */
@EActivity(R.layout.activity_base)
public class RoutesListActivity extends Activity {

    public static final String TAG = "RoutesListActivity";
    @ViewById(R.id.my_toolbar)
    Toolbar mToolbar;


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;

    @AfterViews
    void afterViews() {
        setupToolbar(true,R.string.choose_route_to_track);

        // The fragment is added to the back stack, so a plain back would pop it and leave an empty
        // container; onBackPressed finishes the activity first while the list is visible.
        Fragment fragment = RoutesListFragment_
                .builder()
                .mode(3)
                .profile(null)
                .build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("main");
        transaction.replace(R.id.container, fragment);
        transaction.commit();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.material_gray_primary_dark));

        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // The toggle and the layout are read from the drawer fragment after setUp has received the
        // drawer layout.
        mToggle = mNavigationDrawerFragment.getmDrawerToggle();
        mDrawerLayout = mNavigationDrawerFragment.getmDrawerLayout();
        // Hides the drawer indicator, and the lock below keeps the drawer from opening by swipe.
        mToggle.setDrawerIndicatorEnabled(false);

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // instanceof is false for null entries, so empty slots in the fragment list are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof RoutesListFragment && f.isVisible()) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        }
        // This still runs after finish(), so the back stack is also popped on the finishing
        // activity.
        super.onBackPressed();
    }

}
