/*
 * Hosts the discover screen: a toolbar titled "take part" with the tabbed discover fragment in its
 * container.
 */
package com.velralia.challenges;

import android.os.Bundle;

import com.velralia.R;
import com.velralia.custom.Activity;

public class ChallengesDiscoverActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_frame);
        setupToolbar(true, R.string.challenges_take_part);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ChallengesDiscoverFragment_.builder().build()).commit();
    }
}
