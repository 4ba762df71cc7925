/*
 * A support-library fragment with no logic; AndroidAnnotations inflates fragment_step_2_data as
 * its view.
 */
package com.velralia.info;

import android.support.v4.app.Fragment;

import com.velralia.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_step_2_data)
public class step3Fragment extends Fragment {
}
