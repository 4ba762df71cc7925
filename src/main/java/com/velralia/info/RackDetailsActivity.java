/*
 * Shows one bike rack passed in as an extra: its count with a plural label, description, name,
 * picture and location. The city and state names are read from the local database by id. The
 * picture is loaded from the rack's image string through a Fresco view.
 */
package com.velralia.info;

import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Bikerack;
import com.velralia.model.City;
import com.velralia.model.State;

import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bikerack_details)
public class RackDetailsActivity extends Activity {
    private static final String TAG = RackDetailsActivity.class.getSimpleName();
    @Extra Bikerack bikerack;
    @ViewById(R.id.tv_rack) TextView tvRack;
    @ViewById(R.id.tv_count) TextView tvCount;
    @ViewById(R.id.tv_text) TextView tvText;
    @ViewById(R.id.tv_name) TextView tvName;
    @ViewById(R.id.tv_city) TextView tvCity;
    @ViewById(R.id.tv_state) TextView tvState;

    @ViewById(R.id.iv_pic) SimpleDraweeView ivPic;
    @OrmLiteDao(helper = OrmDbHelper.class) Dao<State, Integer> statesDao;
    @OrmLiteDao(helper = OrmDbHelper.class, model = City.class) Dao<City, Integer> citiesDao;

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.here_you_park);
        setToolbarResColor(R.color.orange_new);
        // The plural form follows the count under the locale's rules, for example 1 picks the
        // "one" form and 3 the "other" form in English. The count is passed only as a quantity,
        // and the number itself goes in tvCount.
        String racksFound = getResources().getQuantityString(R.plurals.numberOfBikeracks, bikerack.getCount());
        tvCount.setText(String.valueOf(bikerack.getCount()));
        tvRack.setText(racksFound);
        tvText.setText(bikerack.getDescription());
        tvName.setText(bikerack.getName());

        try {
            // The state is found through the city's state id, so it needs the city lookup to
            // succeed first.
            City city = citiesDao.queryForId(bikerack.getCity());

            city.getDispName();
            State state = statesDao.queryForId(city.getStateId());

            tvCity.setText(city.getDispName());
            tvState.setText(state.getDispName());
        } catch (SQLException e) {
            // Falls back to toString when the exception carries no message. The city and state
            // labels stay as they were.
            Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
        }

        // Runs after the catch, so the picture is set even when the location lookup fails.
        Uri uri = Uri.parse(bikerack.getImage());
        ivPic.setImageURI(uri);
    }
}
