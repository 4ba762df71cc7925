/*
 * Base list activity that inflates activity_toolbar_list, installs its toolbar as the action bar
 * and keeps the android.R.id.list ListView for subclasses. A RoboSpice manager runs between
 * onStart and onStop.
 */
package com.velralia.custom;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.octo.android.robospice.SpiceManager;
import com.velralia.R;
import com.velralia.network.WeBikeSpiceService;

public class ListActivity extends ActionBarActivity {

    ListView listView;
    protected SpiceManager spiceManager = new SpiceManager(WeBikeSpiceService.class);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextAppearance(this, R.style.toolbar_title);
        setSupportActionBar(toolbar);

        // The ListView is looked up only here, so getListView returns null until onCreate has run.
        listView = (ListView)findViewById(android.R.id.list);

    }

    protected ListView getListView() {
        return listView;
    }

    /**
     * Up navigation from the toolbar is handled as a back press.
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
