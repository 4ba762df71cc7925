/*
 * Hosts the statistics screen: it sets up the toolbar and puts a StatisticsFragment for the passed
 * Profile into the container. It also overlays an offline mask that follows the network state. The
 * mask is set from Global on each resume and then updated by EventNetworkStateChanged events from
 * the Otto bus, including the offline event StatisticsListFragment posts when a request errors.
 */
package com.velralia.statistics;

import android.view.View;

import com.weldatro.Global.Global;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Otto;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Profile;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_toolbar_frame)
public class StatisticsActivity extends Activity {

    @Extra
    Profile p;
    @ViewById(R.id.mask_offline)
    RobotoTextView mask_offline;

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.my_stats_small);

        // replace rather than add, so a second afterViews run still leaves a single fragment in
        // the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, StatisticsFragment_
                                .builder()
                                .p(p)
                                .build()
                ).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so state changes while the screen is in
        // the background are not delivered; the Global check below covers them on return.
        Otto.getInstance().register(this);
        // 400 = offline
        if (Global.getStateNetwork() == Global.STATE_NETWORK_OFFLINE) {
            mask_offline.setVisibility(View.VISIBLE);
        } else {
            mask_offline.setVisibility(View.GONE);
            mask_offline.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Otto.getInstance().unregister(this);
    }

    @Subscribe
    public void onEventNetworkStateChanged(EventNetworkStateChanged event) {
        // States other than online and offline leave the mask as it is.
        if (event != null) {
            // 200 = online, 400 = offline
            if (event.getState() == EventNetworkStateChanged.STATE_ONLINE) {
                mask_offline.setVisibility(View.GONE);
            } else if (event.getState() == EventNetworkStateChanged.STATE_OFFLINE) {
                mask_offline.setVisibility(View.VISIBLE);
            }
        }
    }
}
