/*
 * Activity that shows the records of the Profile passed in its extra. After views are ready it
 * sets a toolbar titled my_records with a back button.
 */
package com.velralia.team;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Profile;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_toolbar_frame)
public class RecordsActivity extends Activity{

    @Extra
    Profile p;
    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.my_records);
        // The same Profile is forwarded to RecordsFragment, which builds its list from it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, RecordsFragment_.builder().p(p).build())
                .commit();
    }

}
