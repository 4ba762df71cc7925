/*
 * A support-library fragment whose view, fragment_step_1_facebook, is inflated by
 * AndroidAnnotations.
 */
package com.velralia.info;

import android.support.v4.app.Fragment;

import com.velralia.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_step_1_facebook)
public class step2Fragment extends Fragment {
}
