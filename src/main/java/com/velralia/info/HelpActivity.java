/*
 * Shows the help screen: a version line plus a list of titles taken from the help_headers array,
 * with the app version placed in the last row. A tap matches the row text against string
 * resources, ignoring case, to choose the action. Actions include the first-steps flow with the
 * stored user's profile, pages shown through WebViewActivity_, the store listing, and the
 * suggestions screen. A few items first require a network connection. A separate button opens the
 * website in a browser.
 */
package com.velralia.info;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.custom.WebViewActivity_;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.network.NetworkTools;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Help activity
 */
@EActivity (R.layout.activity_help)
public class HelpActivity extends Activity {

    // Taken from the runtime class, so a subclass logs under its own name.
    private String TAG = getClass().getSimpleName();

    private static final int ITEM_FIRST_STEPS  = 0;
    private static final int ITEM_CHALLENGES   = 1;
    private static final int ITEM_TROPHIES     = 2;
    private static final int ITEM_RULES        = 3;
    private static final int ITEM_RATE_APP     = 4;
    private static final int ITEM_SUGGESTIONS  = 5;

    @ViewById(R.id.tv_info_version)     TextView tvVersion;
    @ViewById(android.R.id.list)        ListView listView;
    @Pref                               Prefs_ prefs;
    // Injected DAO used to load the profile of the stored user id for the first-steps flow.
    @OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class) Dao<Profile, Long> profileDao;

    String url;

    String[] title2;

    /**
     * Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * AfterViews
     */
    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.help);

        // Appends the device language, so a German locale gives the suffix "mobile/de/".
        url = getString(R.string.mobile_site_address) + "mobile/" + Locale.getDefault().getLanguage() + "/";

        tvVersion.setText(getString(R.string.version) + " " + Tools.getVersion(this));

        displayListView();
    }

    /**
     * OnOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After navigating up it still falls through to super.onOptionsItemSelected.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Website
     */
    @Click(R.id.btn_website)
    void website() {
        // Removes every "/mobile/" segment from the configured site address before handing it to
        // the browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mobile_site_address).replace("/mobile/", "")));
        startActivity(browserIntent);
    }

    private void showWebsite(String url, int title) {
        WebViewActivity_.intent(this).url(url).title(title).openBrowser(true).start();
    }

    // Resolves the resource id to the URL string, then opens it in WebViewActivity_ with
    // openBrowser set.
    private void showWebsite2(int id, int title) {
        String tmp = getResources().getString(id);
        WebViewActivity_.intent(this).url(tmp).title(title).openBrowser(true).start();
    }

    private void displayListView() {
        // Sized like help_headers. The loop copies all but the last entry, and that slot receives
        // the version text. With 5 headers, indices 0–3 are copied and index 4 becomes the version
        // label.
        title2 = new String[getResources().getStringArray(R.array.help_headers).length];
        for(int i = 0; i< getResources().getStringArray(R.array.help_headers).length-1; i++) {
            title2[i] = getResources().getStringArray(R.array.help_headers)[i];
        }
        // last entry shows the app version
        title2[getResources().getStringArray(R.array.help_headers).length-1] = getString(R.string.version_app) + " " + Tools.getVersion(getApplicationContext());

        Integer[] imageId={
                R.string.first_steps,
                R.string.challenges,
                R.string.trophies,
                R.string.info_rules,
                R.string.info_rate_app,
                R.string.info_suggestions
        };
        List<Integer> rowItems = new ArrayList<Integer>();
        for (int i = 0; i < imageId.length; i++) {
            rowItems.add(imageId[i]);
        }
        // The adapter is built from title2, so list positions map directly to title2 indices.
        HelpAdapter2 adapter = new HelpAdapter2(this,
                title2);

        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The action depends on the row text, not the position, so reordering help_headers
                // keeps actions tied to their titles.
                String tmp = title2[position];
                Toast.makeText(getApplicationContext(), "tmp: " + tmp, Toast.LENGTH_LONG);

                // Only challenges, rate app and trophies need a connection; when isOnlineAlert
                // returns false, the tap is dropped.
                if (compare(tmp,R.string.info_challenges) || compare(tmp,R.string.info_rate_app) || compare(tmp,R.string.info_trophies)) {
                    if (!NetworkTools.isOnlineAlert(HelpActivity.this)) {
                        return;
                    }
                }
                // The version row normally matches no resource text, so tapping it does nothing.
                if (compare(tmp,R.string.first_steps)) {
                    try {
                        // If the profile query fails, the stack trace is printed and no screen
                        // opens.
                        FirstStepsActivity_.intent(HelpActivity.this).profile(profileDao.queryForId(prefs.userId().get())).start();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else if (compare(tmp,R.string.info_challenges)) {
                    showWebsite2(R.string.INFO_CHALLENGES_URL, R.string.challenges);
                } else if (compare(tmp,R.string.info_trophies)) {
                    showWebsite2(R.string.INFO_TROPHIES_URL, R.string.trophies);
                } else if (compare(tmp,R.string.info_rules)) {
                    showWebsite2(R.string.INFO_TERMS_URL, R.string.info_rules);
                } else if (compare(tmp,R.string.info_rate_app)) {
                    // Opens the store page for this package; without an app that can handle the
                    // market URI, a short toast is shown instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_play_store), Toast.LENGTH_SHORT).show();
                    }
                } else if (compare(tmp,R.string.info_suggestions)) {
                    SuggestionActivity_.intent(HelpActivity.this).start();
                } else if (compare(tmp,R.string.info_about_contest)) {
                    showWebsite2(R.string.INFO_CONTEST_URL, R.string.info_about_contest);
                } else if (compare(tmp,R.string.info_hr)) {
                    showWebsite2(R.string.INFO_HR_MONITOR_URL, R.string.info_hr);
                } else if (compare(tmp,R.string.info_facebook)) {
                    showWebsite2(R.string.INFO_FACEBOOK_URL, R.string.info_facebook);
                } else if (compare(tmp,R.string.info_level)) {
                    showWebsite2(R.string.INFO_LEVEL_URL, R.string.info_level);
                } else if (compare(tmp,R.string.info_status)) {
                    showWebsite2(R.string.INFO_STATUS_URL, R.string.info_status);
                }
            }

        });
    }

    // A row triggers an action only when its text equals the resource's text, ignoring case, so
    // titles and resources must stay in sync.
    private boolean compare(String tmp, int targetRes) {
        String tmp2 = getResources().getString(targetRes);
        return tmp.equalsIgnoreCase(tmp2);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        super.onBackPressed();
    }

    /**
     * Adapter
     */
    private class HelpAdapter extends ArrayAdapter<Integer> {

        public HelpAdapter(Context context, Integer[] objects) {
            super(context, R.layout.item_text, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;
            // The Integer unboxes to int, so TextView.setText treats it as a string resource id
            // rather than showing the number.
            tv.setText(getItem(position));
            return tv;
        }

    }

    private class HelpAdapter2 extends ArrayAdapter<String> {

        public HelpAdapter2(Context context, String[] objects) {
            super(context, R.layout.item_text, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // The row layout's root is cast to TextView, so item_text must be a single TextView.
            TextView tv = (TextView) v;
            tv.setText(getItem(position));
            return tv;
        }

    }
}
