/*
 * Shows one trophy passed in as an intent extra: its image from the photo URL, name, description,
 * points and achieved date. All fields are filled only when the trophy and its photo URL are both
 * non-null. Otherwise the name view shows "Error" and the other views keep what the layout
 * defines.
 */
package com.velralia.trophies;

import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Trophy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_trophy_description)
public class TrophyDetailsActivity extends Activity {

    @ViewById(R.id.tv_name)
    TextView tvName;

    @ViewById(R.id.tv_descr)
    TextView tvDescr;

    @ViewById(R.id.tv_points)
    TextView tvPoints;

    @ViewById(R.id.iv_trophy)
    SimpleDraweeView ivPicture;

    @ViewById(R.id.tv_date)
    TextView tvDate;

    @Extra
    Trophy trophy;

    @AfterViews void afterViews() {

        setupToolbar(true, R.string.trophy);

        Log.d(this.getClass().getSimpleName(), "afterViews()");
        if ((trophy != null) && (trophy.getPhotoUrl() !=null)) {

            Uri uri = Uri.parse(trophy.getPhotoUrl());
            ivPicture.setImageURI(uri);
            Log.d("TrophyDetailsActivity", "Uri.parse(t.getPhotoUrl()): " + uri.toString());

            tvName.setText(trophy.getName());
            tvDescr.setText(trophy.getDescription());
            // Example: 50 points shows "+ 50 " followed by the short points label string.
            tvPoints.setText("+ " + trophy.getPoints() + " " + getString(R.string.points_short));
            tvDate.setText(trophy.getAchievedDate());

        } else {
            tvName.setText("Error");
        }

    }

}
