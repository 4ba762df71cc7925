/*
 * Shows and edits workout tracking preferences: start countdown, minimum distance and accuracy,
 * location mode, autopause, keep-screen-on and voice notifications. Each click or checkbox handler
 * writes the choice into the shared Prefs_ store and then calls afterViews to redraw from those
 * prefs, so the stored values decide what is shown. On resume, on API 21 and above, a TextToSpeech
 * engine is created. Its onInit callback then either offers the voice checkbox or turns the row
 * into a link to a speech engine's store page. onPause shuts that engine down.
 */
package com.velralia.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Otto.Events.Service.EventServiceRequest;
import com.weldatro.Otto.Otto;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.AppFontManager;
import com.velralia.util.D;
import com.velralia.util.Prefs_;

import java.util.Locale;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_settings_tracker)
@OptionsMenu(R.menu.menu_settings_location_advanced)
public class SettingsTrackerFragment extends Fragment implements TextToSpeech.OnInitListener, View.OnClickListener {
    @ViewById(R.id.tv_start_count)
    TextView tvCountdown;
    @ViewById(R.id.cb_autopause)
    CheckBox cbAutopause;
    @ViewById(R.id.cb_screen_on)
    CheckBox cbScreenOn;
    @ViewById(R.id.cb_voice)
    CheckBox cbVoice;
    @ViewById(R.id.layout_voice)
    LinearLayout layoutVoice;
    @ViewById(R.id.tv_voice)
    TextView tvVoice;
    @Pref
    Prefs_ prefs;
    /**
     * Created fresh in each onResume on API 21+ and released and nulled in onPause; onInit reads
     * it, so it must be non-null when the engine calls back.
     */
    private TextToSpeech textToSpeech;
    boolean isLocaleChecked;

    @Click(R.id.layout_start_count)
    void onClick_CountDown() {


        new MaterialDialog.Builder(getActivity())
                .title(R.string.countDown)
                .typeface(AppFontManager.getRegular(getActivity()), AppFontManager.getLight(getActivity()))
                .items(D.COUNTDOWN)
                .autoDismiss(true).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, final int which, CharSequence charSequence) {
                // The list position itself is stored, not a number of seconds; afterViews turns it
                // back into text with D.COUNTDOWN[position], so that array must keep its order.
                // Picking the third row stores 2 and shows D.COUNTDOWN[2] followed by the seconds
                // label.
                prefs.edit().workoutCountdown().put(which).apply();
                afterViews();
            }
        }).show();
    }

    @Click(R.id.layout_distance)
    void onClick_distance() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.distance)
                .typeface(AppFontManager.getRegular(getActivity()), AppFontManager.getLight(getActivity()))
                .items(D.DISTANCE)
                .autoDismiss(true).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, final int which, CharSequence charSequence) {
                // Unlike the countdown, the stored value is looked up in D.DISTANCE_VALUES at the
                // picked index, so that array must line up entry for entry with the labels in
                // D.DISTANCE.
                prefs.edit().workoutMinDistance().put(D.DISTANCE_VALUES[which]).apply();
                afterViews();
            }
        }).show();
    }


    @Click(R.id.layout_accuracy)
    void onClick_accuracy() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.accuracy)
                .typeface(AppFontManager.getRegular(getActivity()), AppFontManager.getLight(getActivity()))
                .items(D.ACCURACY)
                .autoDismiss(true).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, final int which, CharSequence charSequence) {
                // Same pattern as distance: D.ACCURACY_VALUES needs an entry at every index of
                // D.ACCURACY.
                prefs.edit().workoutMinAccuracy().put(D.ACCURACY_VALUES[which]).apply();
                afterViews();
            }
        }).show();
    }


    @CheckedChange(R.id.cb_location)
    void locationFused(boolean checked) {
        prefs.edit().isLocationFused().put(checked).apply();
        afterViews();
        // Posted after apply(), whose in-memory update is immediate, so anything on the shared
        // Otto bus that reacts to the request already sees the new isLocationFused value.
        Otto.getInstance().post(new EventServiceRequest(1));
    }

    @CheckedChange(R.id.cb_autopause)
    void autopause(boolean checked) {
        prefs.edit().workoutAutopause().put(checked).apply();
        // afterViews re-sets the checkbox to the value just saved; setChecked only notifies
        // listeners when the state actually changes, so this does not re-enter the handler.
        afterViews();
    }


    @CheckedChange(R.id.cb_screen_on)
    void screenOn(boolean checked) {
        prefs.edit().workoutKeepScreenOn().put(checked).apply();
        afterViews();
    }

    @CheckedChange(R.id.cb_voice)
    void voiceOn(boolean checked) {
        prefs.edit().isTtsEnabled().put(checked).apply();
        afterViews();
    }

    @OptionsItem(R.id.action_settings_advanced)
    void onClicK_advancedSettings() {
        startActivity(new Intent(getActivity().getApplicationContext(), SettingsAdvancedActivity_.class));
    }

    @AfterViews
    void afterViews() {
        // getOr(0) falls back to index 0 when no countdown has been picked yet; a stored index
        // outside D.COUNTDOWN would throw here.
        tvCountdown.setText(D.COUNTDOWN[prefs.workoutCountdown().getOr(0)] + " " + getString(R.string.seconds));
        cbAutopause.setChecked(prefs.workoutAutopause().get());
        cbScreenOn.setChecked(prefs.workoutKeepScreenOn().get());
        cbVoice.setChecked(prefs.isTtsEnabled().get());
    }

    @Override
    public void onResume() {
        super.onResume();
        // getAvailableLanguages, used in onInit, exists only from API 21, so older devices hide
        // the whole voice row and never create an engine.
        if (Build.VERSION.SDK_INT < 21) {
            layoutVoice.setVisibility(View.GONE);
        } else {
            checkLockale();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here pairs with the engine built in onResume, so coming back to the screen
        // always starts a new engine and a new onInit check.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    @SuppressWarnings("all")
    private void checkLockale() {
        textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), this);
        isLocaleChecked = true;
    }

    @SuppressWarnings("all")
    @Override
    @TargetApi(21)
    public void onInit(int status) {
        // The status argument is not checked; if the engine failed, the lookup below can throw or
        // find nothing, and both lead to the update prompt.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Set<Locale> tmp = textToSpeech.getAvailableLanguages();
                boolean hasPolish = false;
                // Only the country code is compared, so any available locale with country PL
                // counts, whatever its language.
                for (Locale o : tmp) {
                    if (o.getCountry().equals("PL")) {
                        hasPolish = true;
                    }
                }
                // With a match the row is plain: the checkbox shows and the row's click listener
                // is removed, so tapping the row does nothing extra.
                if (hasPolish) {
                    tvVoice.setText(R.string.voice_notifications);
                    cbVoice.setVisibility(View.VISIBLE);
                    layoutVoice.setOnClickListener(null);
                } else {
                    cbVoice.setVisibility(View.GONE);
                    layoutVoice.setOnClickListener(this);
                    tvVoice.setText(R.string.voice_notifications_update);
                }
            } catch (Exception e) {
                e.printStackTrace();
                cbVoice.setVisibility(View.GONE);
                layoutVoice.setOnClickListener(this);
                tvVoice.setText(R.string.voice_notifications_update);
            }
            // Runs after either branch or the catch, so the row appears only once the check has
            // finished.
            layoutVoice.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(android.net.Uri.parse("market://details?id=" + "com.google.android.tts"));
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // No app can open the store page.
        }
    }
}
