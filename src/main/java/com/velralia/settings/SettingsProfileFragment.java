/*
 * Shows the signed-in user's profile and lets them edit it. afterViews fills the views from the
 * Profile argument p and starts a fresh PostProfile, updatedProfile. Each edit dialog writes its
 * field into updatedProfile, and updateProfile posts it. On success, updateProfileInDb merges it
 * into p, stores p through ORMLite, broadcasts PROFILE_UPDATED and redraws the views. When
 * p.is_facebook or the fb pref is set, the photo, name, location, birthdate and gender are locked
 * and a toast is shown instead; weight and privacy stay editable. The file also uploads photos,
 * signs out by wiping prefs and user data, and links or unlinks Facebook through a checkbox whose
 * programmatic changes are muted by ignoreChecking.
 */
package com.velralia.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.info.FirstStepsActivity_;
import com.velralia.login.LoginActivity_;
import com.velralia.model.PostProfile;
import com.velralia.model.Profile;
import com.velralia.model.UserPhoto;
import com.velralia.network.api.GetUserProfileRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.AppFontManager;
import com.velralia.util.DateUtils;
import com.velralia.util.PhotoHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoCheckBox;
import com.velralia.widget.dialogs.CustomDialog;
import com.velralia.widget.numberpicker.NumberPicker;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations wires the layout, views, argument p, prefs, DAO and click handlers into a
 * generated subclass, which is the class actually instantiated.
 */
@EFragment(R.layout.fragment_settings_profile)
public class SettingsProfileFragment extends Fragment implements
        DatePickerDialog.OnDateSetListener {
    private static final String TAG = "SettingsProfileFragment";
    @ViewById(R.id.cb_join_fb)
    RobotoCheckBox cbJoinFbAcc;
    private static final String DATEPICKER_TAG = "datepicker";
    private NumberPicker npKg;
    private NumberPicker npGrams;
    /**
     * Holds only the fields edited since the last refresh. afterViews replaces it with an empty
     * object, so any change that the server rejected is sent again with the next edit until a
     * refresh drops it.
     */
    private PostProfile updatedProfile;
    @ViewById(R.id.d_pic)
    SimpleDraweeView ivPhoto;
    @ViewById(R.id.tv_name)
    TextView tvName;
    @ViewById(R.id.tv_location)
    TextView tvLocation;
    @ViewById(R.id.tv_date)
    TextView tvDate;
    @ViewById(R.id.tv_gender)
    TextView tvGender;
    @FragmentArg
    Profile p;
    @ViewById(R.id.tv_weight)
    TextView tvWeight;
    @ViewById(R.id.tv_privacy_friends)
    TextView tvPrivacyFriends;
    @ViewById(R.id.tv_privacy_others)
    TextView tvPrivacyOthers;
    private EditText etName;
    private EditText etLocation;
    /**
     * Kept across recreation so the pending picker's file path survives while the photo picker
     * activity is in front. onResult clears it.
     */
    @InstanceState
    String requestPhotoPath;
    @SystemService
    LayoutInflater mInflater;
    @ViewById(R.id.materialLetterIcon)
    MaterialLetterIcon profileIconLetter;
    @ViewById(R.id.marker_progress)
    ProgressBar progressBarFb;

    @Pref
    Prefs_ prefs;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class)
    Dao<Profile, Integer> profileDao;

    /**
     * Broadcast action sent on sign-out. The reason extra carries why, here "logout".
     */
    public static final String KILL_SWITCH = "com.velralia.Settings.KILL_SWITCH";
    public static final String KILL_REASON = "reason";
    /**
     * Broadcast sent after the profile changes. It carries the first name and photo URL so other
     * screens can redraw without reading the database.
     */
    public static final String PROFILE_UPDATED = "com.velralia.Settings.PROFILE_UPDATED";
    public static final String PROFILE_NAME = "profile_name";
    public static final String PROFILE_PHOTO_URL = "profile_photo_url";

    @Click({R.id.d_pic, R.id.s_photo})
    void changePhoto() {
        // Facebook-backed profiles keep the photo from that account, so only the toast is shown.
        if(p.is_facebook || prefs.fb().get()) {
            showMessage();
        } else {
            Intent i = new PhotoHelper(getActivity()).showPhotoPicker();
            // Read after showPhotoPicker has built the intent. The path is kept in instance state
            // until onResult runs for request 1321.
            requestPhotoPath = PhotoHelper.getFilePath();
            startActivityForResult(i, 1321);
        }
    }

    @Click(R.id.btn_logout)
    void logout() {
        CustomDialog.Builder dialog = new CustomDialog.Builder(getActivity(), R.string.logout, android.R.string.yes);
        dialog.content(getString(R.string.logout_text))
                .negativeText(android.R.string.no);

        CustomDialog logoutDialog = dialog.build();
        logoutDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                // The lastUpdate value is saved before prefs.clear() and written back, so it
                // survives sign-out. firstSteps is set to true in the same edit.
                String hash = prefs.lastUpdate().get();
                prefs.clear();
                prefs.edit()
                        .lastUpdate().put(hash)
                        .firstSteps().put(true)
                        .apply();
                // clear DB also
                OrmDbHelper dbHelper = OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class);
                dbHelper.clearUserData();
                OpenHelperManager.releaseHelper();

                // LoginManager needs an initialized SDK, so it is initialized here if no earlier
                // screen did it.
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
                }
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.logOut();
                // Sent before the login screen starts, so receivers of KILL_SWITCH can close
                // themselves with reason "logout".
                sendKillSwitch("logout");
                WeBikeApp.getTracker().send(
                        new HitBuilders.EventBuilder()
                                .setCategory("app_flow")
                                .setAction("sign_out")
                                .build()
                );
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing login screen and
                // reuses it. finish() then closes this host activity.
                LoginActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
                getActivity().finish();
            }

            @Override
            public void onCancelClick() {
            }
        });
        logoutDialog.show();
    }

    private void sendKillSwitch(String reason) {
        Intent killIntent = new Intent(KILL_SWITCH);
        killIntent.putExtra("reason", reason);
        getActivity().sendBroadcast(killIntent);
    }

    @Click(R.id.layout_weight)
    void setWeight() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.weight)
                .customView(R.layout.dialog_two_pickers, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Works in grams: the kg picker gives thousands and the second picker
                        // gives hundreds. For example, 72 and 5 give 72000 + 500 = 72500, which
                        // becomes 72.5 kg.
                        double weight = npKg.getValue()*1000 + npGrams.getValue()*100;
                        updatedProfile.setWeight((float)(weight/1000));
                        // The weight pref and the label are updated at once, before the server
                        // replies, while updatedProfile carries the same value to updateProfile.
                        prefs.weight().put((float)(weight/1000));
                        double lol = weight / 1000;
                        tvWeight.setText(Tools.formatDoubleTo2Decimals(lol) + " kg");
                        updateProfile();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();
        final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

        // The pickers are kept in fields because onPositive reads their values after the dialog
        // closes.
        npKg = (NumberPicker) dialog.getCustomView().findViewById(R.id.np_value1);
        npGrams = (NumberPicker) dialog.getCustomView().findViewById(R.id.np_value2);
        npKg.setMinValue(30);
        npKg.setMaxValue(150);
        npGrams.setMinValue(0);
        // The second picker steps by 100 g. Its formatter shows 0 to 900 while the stored value
        // stays 0 to 9.
        npGrams.setMaxValue(9);
        npGrams.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf(value * 100);
            }
        });
        // The cast truncates the stored weight to whole kilograms. The remainder times ten,
        // rounded, picks the hundreds. For 72.46 this gives 72 and round(4.6) = 5.
        npKg.setValue((int) p.getWeight());
        float gramsToSet = p.getWeight() - npKg.getValue();
        npGrams.setValue(Math.round(gramsToSet * 10));
        dialog.show();
        // The positive button is explicitly enabled after show so OK can be pressed without
        // touching the pickers.
        positiveAction.setEnabled(true);
    }

    @Click(R.id.layout_birthdate)
    void setBirthdate() {
        if(p.is_facebook || prefs.fb().get()) {
            showMessage();
        } else {
            // The stored full birth date is parsed to a Date whose timestamp decides where the
            // picker opens.
            Date date = DateUtils.parseDate(p.getBirthDateFull());

            Calendar c = Calendar.getInstance();
            // A zero or negative timestamp opens the picker on the latest allowed year.
            if (date.getTime() > 0) {
                c.setTime(date);
            } else {
                c.add(Calendar.YEAR, -5);
            }
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH), false);
            datePickerDialog.setOnDateSetListener(this);
            // Selectable years run from 1920 up to five years before the current year, matching
            // the fallback start date above.
            datePickerDialog.setYearRange(1920, Calendar.getInstance().get(Calendar.YEAR) - 5);
            // With this off, tapping a day selects it without closing the picker; onDateSet is the
            // callback that receives the date.
            datePickerDialog.setCloseOnSingleTapDay(false);
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Click(R.id.layout_gender)
    void setGender() {
        if(p.is_facebook || prefs.fb().get()) {
            showMessage();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.gender)
                    .items(R.array.gender)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Index 0 of the gender array maps to "MALE"; every other index maps
                            // to "FEMALE". The tapped item's text is shown as is.
                            updatedProfile.setGender(which == 0 ? "MALE" : "FEMALE");
                            tvGender.setText(text);
                            updateProfile();
                            // Returning true accepts the choice. The request is already sent by
                            // then, and the label changes before the server answers.
                            return true;
                        }
                    })
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

    @Click(R.id.layout_location)
    void setLocation() {
        if(p.is_facebook || prefs.fb().get()) {
            showMessage();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.location)
                    .typeface(AppFontManager.getRegular(getActivity()), AppFontManager.getRegular(getActivity()))
                    .customView(R.layout.dialog_edittext, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // The text is taken whole, even empty, and sent as the manual
                            // location.
                            updatedProfile.setManualLocation(etLocation.getText().toString());
                            updateProfile();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    })
                    .build();
            final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

            etLocation = (EditText) dialog.getCustomView().findViewById(R.id.et_text);
            // The field is cleared, then the current value is appended, which leaves the cursor at
            // its end. A null or empty location appends nothing.
            etLocation.setText("");
            etLocation.setHint(R.string.location);
            etLocation.append(TextUtils.isEmpty(p.getLocation()) ? "" : p.getLocation());
            dialog.show();
            positiveAction.setEnabled(true);
        }
    }

    @Click(R.id.layout_name)
    void setName() {
        if(p.is_facebook || prefs.fb().get()) {
            showMessage();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.your_name)
                    .typeface(AppFontManager.getRegular(getActivity()), AppFontManager.getRegular(getActivity()))
                    .customView(R.layout.dialog_edittext, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            updatedProfile.setName(etName.getText().toString());
                            updateProfile();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    })
                    .build();
            final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

            etName = (EditText) dialog.getCustomView().findViewById(R.id.et_text);
            etName.setText("");
            etName.setHint(R.string.user_name);
            // The current full name is preloaded the same way as the location, so the user edits
            // the existing text.
            etName.append(p.getFullName());
            dialog.show();
            positiveAction.setEnabled(true);
        }
    }

    @Click(R.id.layout_privacy_friends)
    void setPrivacyFriends() {
            showPrivacyDialog(true);
    }

    @Click(R.id.layout_privacy_others)
    void setPrivacyOthers() {
            showPrivacyDialog(false);
    }

    /**
     * One dialog serves both audiences. friends selects which policy field of updatedProfile and
     * which label change.
     */
    void showPrivacyDialog(final boolean friends) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.privacy)
                .items(R.array.privacy_levels)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        String privacyLevel;
                        String privacyLevelDesc;
                        // Indices 0, 1 and 2 map to the server codes FULL, BASIC and BASIC_STATS
                        // and their labels. Any other index returns false, which leaves the
                        // profile unchanged and sends nothing.
                        switch(which) {
                            case 0:
                                privacyLevel = "FULL";
                                privacyLevelDesc = getString(R.string.everything);
                                break;
                            case 1:
                                privacyLevel = "BASIC";
                                privacyLevelDesc = getString(R.string.basic_data);
                                break;
                            case 2:
                                privacyLevel = "BASIC_STATS";
                                privacyLevelDesc = getString(R.string.basic_data_and_stats);
                                break;
                            default:
                                return false;
                        }
                        if(friends) {
                            updatedProfile.setFriends_privacy_policy(privacyLevel);
                            tvPrivacyFriends.setText(privacyLevelDesc);
                        } else {
                            updatedProfile.setOthers_privacy_policy(privacyLevel);
                            tvPrivacyOthers.setText(privacyLevelDesc);
                        }
                        updateProfile();
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * The application context is used so the toast does not depend on the activity's window.
     */
    public void showMessage() {
        Toast.makeText(getActivity().getApplicationContext(),R.string.facebook_changewall, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reverse of the mapping in showPrivacyDialog. It turns a stored policy code into its label,
     * and a null or unknown code gives an empty label.
     */
    private String getStringForPrivacyLevel(String privacyLevelDec) {
        if (privacyLevelDec == null){
            return "";
        } else {
            if (privacyLevelDec.equals("FULL")){
                return getString(R.string.everything);
            } else {
                if (privacyLevelDec.equals("BASIC"))
                    return getString(R.string.basic_data);
                else if (privacyLevelDec.equals("BASIC_STATS")) {
                    return getString(R.string.basic_data_and_stats);
                }
            }}
        return "";
    }

    /**
     * Runs after the views are bound. onResume, updateProfileInDb and updateMyProfile also call it
     * to redraw from p. Each run drops unsent edits by replacing updatedProfile.
     */
    @AfterViews
    void afterViews() {
        updatedProfile = new PostProfile();
        // A null, empty or this fixed URL shows the letter icon instead of the picture. Any other
        // URL goes through Tools.facebookDownscalePhoto before loading.
        if (p.getPhotoUrl() != null && !TextUtils.isEmpty(p.getPhotoUrl()) && !p.getPhotoUrl().equals("https://photos.example/img/photo.missing.jpg")) {
            String downscaledUrl = Tools.facebookDownscalePhoto(p.getPhotoUrl());
            ivPhoto.setImageURI(Uri.parse(downscaledUrl));

            profileIconLetter.setVisibility(View.GONE);
        } else{
            ivPhoto.setVisibility(View.GONE);
            // The letter icon gets first and last name joined by a space and uses typeface index 4
            // from AppFontManager.
            profileIconLetter.setLetter(p.getFirst_name() + " " + p.getLast_name());

            Typeface tf = AppFontManager.obtaintTypeface(getActivity().getApplicationContext(), 4);
            profileIconLetter.setLetterTypeface(tf);
        }
        tvName.setText(p.getFullName());
        tvLocation.setText(p.getLocation());
        tvDate.setText(p.getBirthdate());
        tvGender.setText(p.getGender());
        tvWeight.setText(p.getWeightString());

        tvPrivacyFriends.setText(getStringForPrivacyLevel(p.getPrivacyFriends()));
        tvPrivacyOthers.setText(getStringForPrivacyLevel(p.getPrivacyOthers()));

        // Both redraws swap the progress bar back for the checkbox, ending any wait started in
        // joinFbClicked.
        progressBarFb.setVisibility(View.GONE);
        cbJoinFbAcc.setVisibility(View.VISIBLE);

        // Muted so the setChecked calls below only reflect state and do not start linking or
        // unlinking in joinFbClicked.
        ignoreChecking = true;
        // Three states. The fb flag gives an enabled, checked box that can be unchecked to unlink.
        // A fbId without the flag gives a checked but disabled box. Otherwise the access token is
        // removed and the box is enabled and unchecked so the user can link.
        if(prefs.fb().get()) {
            Log.d(TAG, ":D:D:D");
            cbJoinFbAcc.setEnabled(true);
            cbJoinFbAcc.setChecked(true);
        }else {
            Log.d(TAG, "D:");
            if(prefs.fbId().get() != null && prefs.fbId().get().length() > 0) {
                cbJoinFbAcc.setEnabled(false);
                cbJoinFbAcc.setChecked(true);
                Log.d(TAG, "single fb acc");
            } else {
                Log.d(TAG, "regular acc, we can join with fb acc");
                prefs.accessToken().remove();
                cbJoinFbAcc.setEnabled(true);
                cbJoinFbAcc.setChecked(false);
            }
        }
        ignoreChecking = false;
    }

    private void sendPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            // Priority 0 is set on the upload. The picked bitmap is shown and the letter icon
            // hidden before the request runs, so the user sees the new photo at once.
            PostRequest postUserPhoto = new PostRequest("/users/photo", null, getActivity());
            postUserPhoto.setPriority(0);
            postUserPhoto.setBitmap(bitmap);
            ivPhoto.setVisibility(View.VISIBLE);
            ivPhoto.setImageBitmap(bitmap);
            profileIconLetter.setVisibility(View.GONE);

            spiceManager.execute(postUserPhoto, new WeBikeResponse<UserPhoto>(getActivity(), UserPhoto.class) {
                @Override
                public void handleRequestResult() {
                    // The server's photo URL replaces the local bitmap. updateProfileInDb then
                    // saves p, broadcasts the change and redraws.
                    p.setPhotoUrl(getResponse().getPhoto());
                    ivPhoto.setVisibility(View.VISIBLE);
                    ivPhoto.setImageURI(Uri.parse(p.getPhotoUrl()));
                    updateProfileInDb();
                }

                @Override
                public void handleRequestError(String message) {
                }
            });
        }
    }

    @OnActivityResult(1321)
    void onResult(Intent data) {
        requestPhotoPath = null;
        // Request 1321 comes from changePhoto. A null bitmap from the result shows the generic
        // error toast and nothing is uploaded.
        Bitmap bm = new PhotoHelper(getActivity()).getBitmapFromResult(data);
        if (bm == null) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        } else {
            sendPhoto(bm);
        }
    }

    private void updateProfileInDb() {
        try {
            // updatedProfile is merged into p before saving. A SQLException is only logged, and
            // the broadcast and redraw still run.
            p.updateProfile(updatedProfile);
            profileDao.createOrUpdate(p);
        } catch (SQLException e) {
            Log.w(TAG, "Error while updating profile");
        }
        sendSyncProfileUpdate();
        // Redrawing also resets updatedProfile, so the next edit sends only its own field.
        afterViews();
    }

    private void updateProfile() {
        // Every edit posts the whole accumulated updatedProfile. Only a successful reply reaches
        // updateProfileInDb.
        PostRequest updateRequest = new PostRequest("/users/profile" , updatedProfile, getActivity());
        spiceManager.execute(updateRequest, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestResult() {
                updateProfileInDb();
            }

            @Override
            public void handleRequestError(String message) {
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The calendar starts from now, so only year, month and day change and the time of day
        // stays current. The month is the zero-based value the picker passes.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        // The two parseDate variants produce the value sent to the server (true) and the label
        // text (false) from the same timestamp.
        updatedProfile.setBirthdate(DateUtils.parseDate(c.getTimeInMillis(), true));
        tvDate.setText(DateUtils.parseDate(c.getTimeInMillis(), false));
        updateProfile();
    }

    public void onDialogDismissed() {

    }

    //fb

    private boolean ignoreChecking = false;
    /**
     * Counts retries of updateMyProfile after transport failures. It is reset after a successful
     * load.
     */
    private int retryCount = 0;
    @CheckedChange (R.id.cb_join_fb)
    void joinFbClicked(boolean checked) {
        // While a request or the linking screen is pending, the checkbox is hidden behind the
        // progress bar so it cannot be toggled again.
        if(!ignoreChecking)  {
            progressBarFb.setVisibility(View.VISIBLE);
            cbJoinFbAcc.setVisibility(View.GONE);

            Log.d(TAG, "checked: " + checked);
            if(checked) {
                // Checking hands linking to the first-steps screen in Facebook-only mode with
                // request code 3325. onActivityResult and the next afterViews restore the
                // checkbox.
                FirstStepsActivity_.intent(this).profile(p).onlyFacebook(true).startForResult(3325);

            } else {
                Log.d(TAG, "");
                // This local p is the request object. The profile field p is not touched in this
                // branch.
                PostRequest p = new PostRequest("/users/disconnectfb", new Object(), getActivity());
                spiceManager.execute(p, new WeBikeResponse<Object>(getActivity(), Object.class) {
                    @Override
                    public void handleRequestResult() {
                        // The box is unchecked again with the guard set so the change does not
                        // trigger another request.
                        ignoreChecking = true;
                        cbJoinFbAcc.setChecked(false);
                        ignoreChecking = false;

                        // Facebook id, fb flag and access token are cleared together so afterViews
                        // shows a regular account afterwards. updateMyProfile then reloads the
                        // profile from the server.
                        prefs.edit()
                                .fbId().put(null)
                                .fb().put(false)
                                .accessToken().put(null)
                                .apply();
                        Toast.makeText(getActivity().getApplicationContext(),getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        updateMyProfile();
                    }

                    @Override
                    public void handleRequestError(String message) {
                        // On a server error the box is silently re-checked, because the account is
                        // still linked, and the checkbox is shown again.
                        ignoreChecking = true;
                        cbJoinFbAcc.setChecked(true);
                        ignoreChecking = false;
                        progressBarFb.setVisibility(View.GONE);
                        cbJoinFbAcc.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {

                        // Transport failures roll back the same way as server errors.
                        ignoreChecking = true;
                        cbJoinFbAcc.setChecked(true);
                        ignoreChecking = false;

                        progressBarFb.setVisibility(View.GONE);
                        cbJoinFbAcc.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + "  resultCode: " + resultCode);

        // 3325 is the Facebook linking screen. The box is re-checked only if that flow stored a
        // non-empty access token.
        if(requestCode == 3325) {
            if(!TextUtils.isEmpty(prefs.accessToken().get())) {
               cbJoinFbAcc.setChecked(true);
            }
        }
    }

    /**
     * Loads the profile from the server after unlinking, saves it, makes it the current p, redraws
     * and broadcasts. A database error is only printed and the screen still updates.
     */
    private void updateMyProfile() {
        spiceManager.execute(new GetUserProfileRequest(getActivity()), new WeBikeResponse<Profile>(getActivity(), Profile.class) {
            @Override
            public void handleRequestResult() {
                Profile prof = getResponse();
                try {
                    profileDao.createOrUpdate(prof);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                retryCount = 0;
                p = prof;
                afterViews();
                sendSyncProfileUpdate();
            }

            @Override
            public void handleRequestError(String message) {
            }
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.d(TAG, "get user profile failed retry " + retryCount);
                // Retries while retryCount is below 3, so after the first failure at most three
                // more attempts follow, four in all. After that the checkbox returns without a
                // refreshed profile.
                if(retryCount < 3) {
                    retryCount++;
                    updateMyProfile();
                } else {
                    progressBarFb.setVisibility(View.GONE);
                    cbJoinFbAcc.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Called after each local save or reload so listeners of PROFILE_UPDATED get the current first
     * name and photo URL.
     */
    private void sendSyncProfileUpdate() {
        Intent updateProfileViews = new Intent(PROFILE_UPDATED);
        updateProfileViews.putExtra(PROFILE_NAME, p.getFirst_name());
        updateProfileViews.putExtra(PROFILE_PHOTO_URL, p.getPhotoUrl());
        getActivity().sendBroadcast(updateProfileViews);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws from p, which also resets updatedProfile and the Facebook checkbox
        // state.
        afterViews();
    }
}
