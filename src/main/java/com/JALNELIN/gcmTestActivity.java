/*
 * Activity that only inflates the gcm_test_layout layout when created.
 */
package com.JALNELIN;

import android.app.Activity;
import android.os.Bundle;

import com.velralia.R;

public class gcmTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_test_layout);
    }
}
