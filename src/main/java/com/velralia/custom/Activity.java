/*
 * Base activity for screens with a custom toolbar, an optional tab strip and a RoboSpice request
 * manager. Subclasses call setupToolbar after their layout is set, which stores the toolbar that
 * getToolbar and setToolbarResColor use, and call setupTabs to bind a PagerAdapter to the tab
 * strip. The SpiceManager is started in onStart and asked to stop in onStop, so its lifetime
 * follows the activity's start/stop cycle.
 */
package com.velralia.custom;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.octo.android.robospice.SpiceManager;
import com.velralia.R;
import com.velralia.network.WeBikeSpiceService;
import com.velralia.util.AppFontManager;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;

public class Activity extends ActionBarActivity {

    private Toolbar toolbar;
    private PagerSlidingTabStrip tabs;

    /**
     * One manager per activity instance; subclasses issue requests through it between onStart and
     * onStop.
     */
    protected SpiceManager spiceManager = new SpiceManager(WeBikeSpiceService.class);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * The toolbar's up button arrives as android.R.id.home and is treated as a back press; other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setupToolbar(boolean hasBackArrow, int titleRes) {
        setupToolbar(hasBackArrow, getString(titleRes));
    }

    /**
     * Requires R.id.my_toolbar in the current layout. Views added to a previously stored toolbar
     * are removed first, so repeated calls do not stack title views. The built-in title is cleared
     * and replaced by a RobotoTextView sized in pixels from actionbar_text_size and drawn in
     * opaque white.
     */
    public void setupToolbar(boolean hasBackArrow, String title) {

        if (getToolbar() != null) {
            getToolbar().removeAllViews();
        }

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        if (hasBackArrow) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        }


        setSupportActionBar(toolbar);
        Tools.setToolbarTitle(this, "");

        RobotoTextView tvTitle = new RobotoTextView(getApplicationContext());
        Typeface font = AppFontManager.obtaintTypeface(getApplicationContext(), 4);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.actionbar_text_size));
        tvTitle.setTypeface(font);
        Color col = new Color();
        tvTitle.setTextColor(0xffffffff);
        tvTitle.setText(title);
        getToolbar().addView(tvTitle);
    }

    /**
     * The layout must contain R.id.tabs and an R.id.pager of type NonSwipeableViewPager, which
     * gets setPagingEnabled(false); the tabs stretch to fill the width and use white text.
     */
    public void setupTabs(PagerAdapter adapter) {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        NonSwipeableViewPager pager = (NonSwipeableViewPager) findViewById(R.id.pager);

        pager.setAdapter(adapter);
        pager.setPagingEnabled(false);

        tabs.setShouldExpand(true);
        tabs.setTextColorResource(android.R.color.white);
        tabs.setViewPager(pager);

        Typeface font = AppFontManager.obtaintTypeface(this, 4);
        tabs.setTypeface(font, Typeface.NORMAL);

    }

    /**
     * Uses the toolbar stored by setupToolbar, so it must be called after that method.
     */
    public void setToolbarResColor(int id) {
        toolbar.setBackgroundColor(getResources().getColor(id));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }


    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }
}
