/*
 * Shows one point of interest on its own screen. After the views are injected, it sets the toolbar
 * title, loads the image from the POI's URI string and shows the POI's description.
 */
package com.velralia.routes;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Poi;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_poi_details)
public class PoiDetailsActivity extends Activity {

    @ViewById(R.id.iv_pic)
    ImageView ivPic;

    @ViewById(R.id.tv_text)
    TextView tvText;

    @Extra Poi poi;

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.poi_summary_title);

        // getImage is non-null when the gallery opens this screen, because the gallery lists only
        // POIs that have an image.
        Uri uri = Uri.parse(poi.getImage());
        ivPic.setImageURI(uri);

        tvText.setText(poi.getDescription());
    }
}
