package com.velralia.workouts;

import android.net.Uri;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Poi;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the photo and description of a workout or route POI p, which must have an image.
 */
@EActivity(R.layout.activity_poi_photo)
public class PoiPhotoActivity extends Activity {

    @ViewById(R.id.iv_pic)
    SimpleDraweeView ivPic;

    @ViewById(R.id.tv_text)
    TextView tvText;

    @Extra
    Poi p;

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.poi_summary_title);

        // Photos of a workout not yet sent are a file path, sent ones a URL.
        String image = p.getImage();
        ivPic.setImageURI(image.startsWith("/") ? Uri.fromFile(new File(image)) : Uri.parse(image));

        tvText.setText(p.getDescription());
    }
}
