/*
 * Screen for naming a point of interest whose picture file path arrives as the path extra. It
 * shows the picture, binds to the location service while visible (from onStart to onStop), and on
 * save passes the entered name and path to the service's current workout, then goes back.
 */
package com.velralia.tracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.custom.Activity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_poi_summary)
@OptionsMenu(R.menu.menu_save)
public class PoiSummaryActivity extends Activity {

    @Extra
    String path;

    @ViewById(R.id.et_name)
    EditText etName;

    @ViewById(R.id.iv_pic)
    SimpleDraweeView ivPic;

    @OptionsItem(R.id.action_save)
    void save() {
        String descr = "";
        if (etName.getText() != null) {
            descr = etName.getText().toString();
        }
        if (!mBound || mService == null) {
            return;
        }
        mService.addPoi(descr, path);
        onBackPressed();
    }

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.poi_summary_title);
        // The path is loaded as a local file URI.
        Uri uri = Uri.parse("file:///"+path);
        ivPic.setImageURI(uri);
    }

    private LocationService mService;
    private boolean mBound;
    /**
     * Holds what bindService returned, so onStop unbinds only a connection that was registered;
     * unbindService throws IllegalArgumentException for a connection that is not bound.
     */
    private boolean mBindRequested;

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            LocationService.LocalBinder b = (LocationService.LocalBinder) binder;
            mService = b.getServerInstance();
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // This runs only when the service process dies; onStop clears mBound itself when it
            // unbinds.
            mBound = false;
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running, so the binding does not
        // depend on a workout being active.
        mBindRequested = bindService(LocationService_.intent(getApplication()).get(), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
        }
        mBound = false;
    }
}
