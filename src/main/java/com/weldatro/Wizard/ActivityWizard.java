/*
 * Activity shell whose layout AndroidAnnotations inflates from activity_wizard; it adds no
 * behavior of its own.
 */
package com.weldatro.Wizard;

import com.velralia.R;
import com.velralia.custom.Activity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_wizard)
public class ActivityWizard extends Activity {

    private final String TAG = ActivityWizard.class.getSimpleName();

}
