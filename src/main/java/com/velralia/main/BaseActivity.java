package com.velralia.main;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;

import com.velralia.R;
import com.velralia.custom.Activity;

/**
 * Base of top-level screens: activity_base with the toolbar, the navigation drawer and an empty
 * R.id.container for the subclass's fragment.
 */
public class BaseActivity extends Activity {

    private ActionBarDrawerToggle mToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
    }

    /**
     * Runs after the subclass's onCreate, so the toolbar shows the title it set with setTitle.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupToolbar(false, getTitle().toString());

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.material_gray_primary_dark));

        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        mToggle = mNavigationDrawerFragment.getmDrawerToggle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the drawer here instead of going back.
        return mToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
