/*
 * The Timer arrives as an intent extra and is passed unchanged to the note fragment once the
 * toolbar is set up with the note title.
 */
package com.velralia.tracker;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.util.Timer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Hosts WorkoutNoteFragment for the finished workout's Timer t.
 */
@EActivity(R.layout.activity_toolbar_frame)
public class WorkoutNoteActivity extends Activity {

    @Extra
    Timer t;

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.note);
        // replace rather than add: when the activity is re-created, a restored fragment is swapped
        // for a fresh one, so the container never holds two.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, WorkoutNoteFragment_.builder().t(t).build())
                .commit();
    }
}
