/*
 * Shows one Commercial passed in as an intent extra, either as a web page or as an image, and lets
 * the user open its details or opt out of seeing it again. afterViews picks the view from isSite,
 * and details branches between a challenge screen and an outside ACTION_VIEW intent. The checkbox
 * handler edits a ";"-separated id list kept in preferences under commercials.
 */
package com.velralia.commercials;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.challenges.ChallengeDetailsActivity_;
import com.velralia.custom.Activity;
import com.velralia.model.Commercial;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_commercial)
@OptionsMenu(R.menu.menu_commercial)
public class CommercialActivity extends Activity {

    @ViewById(R.id.iv_pic)
    SimpleDraweeView imageView;

    @ViewById(R.id.webView)
    WebView webView;

    @Pref
    Prefs_ prefs;

    @Extra
    Commercial commercial;

    /**
     * Runs once the injected views exist, so imageView and webView are non-null here; commercial
     * must also have been supplied as an extra, since its name is read first.
     */
    @AfterViews
    void afterViews(){
        Tools.setActionBarTitle(this, commercial.getName());

        // Only one of the two views stays visible. Site commercials load getContenUrl into the
        // WebView with wide viewport and overview mode so the page fits the screen width; others
        // show that URL as an image.
        if (commercial.isSite()){
            imageView.setVisibility(View.GONE);

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(commercial.getContenUrl());
        }else {
            webView.setVisibility(View.GONE);
            imageView.setImageURI(Uri.parse(commercial.getContenUrl()));
        }

    }

    @OptionsItem(R.id.action_details)
    void details(){
        // Challenge commercials open the in-app challenge details with the attached challenge;
        // otherwise getCommercialUrl goes to whichever app handles ACTION_VIEW.
        if (commercial.isChallege()){
            ChallengeDetailsActivity_.intent(this).ch(commercial.getChallenge()).start();
        }else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(commercial.getCommercialUrl()));
            startActivity(i);
        }

    }

    @CheckedChange(R.id.checkDonShowAgain)
    void doNotShow(CompoundButton browseTrackingSwitch, boolean isChecked) {
        // Checking with id 7 on "" gives "7", and then id 12 gives "7;12". Unchecking 12 finds the
        // ";12" suffix and keeps substring(0, 4 - 2 - 1) = "7".
        String commercials = prefs.commercials().getOr("");
        if (isChecked){
            commercials += TextUtils.isEmpty(commercials) ? "" : ";";
            commercials += String.valueOf(commercial.getId());
        }else {
            // drop this commercial's id, appended last with its ";" separator
            String id = String.valueOf(commercial.getId());
            if (commercials.equals(id))
                commercials  = "";
            else if (commercials.endsWith(";" + id))
                commercials = commercials.substring(0, commercials.length() - id.length() - 1);
        }
        prefs.edit().commercials().put(commercials).apply();
    }
}
