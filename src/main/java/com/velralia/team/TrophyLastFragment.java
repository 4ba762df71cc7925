/*
 * Shows one trophy passed as a fragment argument: its picture, name, description and points.
 * Tapping the row opens the trophy details screen.
 */
package com.velralia.team;

import android.net.Uri;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Trophy;
import com.velralia.trophies.TrophyDetailsActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment showing the details of a last trophy
 */
@EFragment(R.layout.view_last_activity)
public class TrophyLastFragment extends Fragment {

    /**
     * Must be set, since loadValues and the click handler read it with no check.
     */
    @FragmentArg Trophy t;
    
    @ViewById(R.id.tv_last_name)TextView tvName;
    @ViewById(R.id.tv_last_value1) TextView tvValue1;
    @ViewById(R.id.tv_last_value2) TextView tvValue2;
    @ViewById(R.id.d_last_pic) SimpleDraweeView dPic;
    
    @Click(R.id.ll_last)
    void trophyClicked() {
        TrophyDetailsActivity_.intent(getActivity()).trophy(t).start();
    }
    
    @AfterViews
    void loadValues() {
        dPic.setImageURI(Uri.parse(t.getPhotoUrl()));
        tvName.setText(t.getName());
        tvValue1.setText(t.getDescription());
        // Points are followed by the short label, so 25 points shows as "25 " and then that label.
        tvValue2.setText(t.getPoints()+" "+getString(R.string.points_short));
    }
}
