/*
 * Collects the user's name, gender, weight, birthdate and location in the second step of a
 * first-run flow and sends them to the server. The five fields do not take typed text; a touch on
 * each one opens a picker or dialog. When the user confirms, the callback writes the chosen value
 * into updatedProfile, which becomes the request body, and also writes a display form into the
 * field. onClickConnect checks the visible fields, then updateProfile posts updatedProfile and, on
 * success, moves to step 3 through the same event the skip button posts. A Facebook profile passed
 * as an argument prefills and locks every field except weight.
 */
package com.velralia.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Otto.Events.info.EventFirstSteppsOpen;
import com.weldatro.Otto.Otto;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.PostProfile;
import com.velralia.model.Profile;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.AppFontManager;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;
import com.velralia.widget.numberpicker.NumberPicker;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_step_2_data)
public class Step2FragmentTmp extends Fragment implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = Step2FragmentTmp.class.getSimpleName();
    private static final String DATEPICKER_TAG = "datepicker";
    @ViewById(R.id.step_2_name)
    EditText edtName;
    @ViewById(R.id.step_2_gender)
    EditText edtGender;
    @ViewById(R.id.step_2_weight)
    EditText edtWeight;
    @ViewById(R.id.step_2_birthdate)
    EditText edtBirthdate;
    @ViewById(R.id.step_2_location)
    EditText edtLocation;
    @ViewById(R.id.step_2_name_secondary)
    EditText edtNameSecondary;
    /**
     * Optional argument. When it is null, every field can be edited, and all five must be filled
     * before saving.
     */
    @FragmentArg
    Profile profile;
    @ViewById(R.id.btnSkip)
    LinearLayout mBtnSkip;
    @ViewById(R.id.btnConnect)
    LinearLayout mBtnConnect;
    @ViewById(R.id.btnConnectText)
    RobotoTextView mBtnConnectText;
    @OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class)
    Dao<Profile, Integer> profileDao;
    @Pref
    Prefs_ prefs;
    /**
     * Each dialog reference also works as a guard: a touch builds a new dialog only when the
     * reference is null or the dialog is no longer showing. The weight, location and name
     * callbacks reset their reference to null on confirm or cancel; gender relies on isShowing
     * alone.
     */
    MaterialDialog dialogGender;
    DatePickerDialog dialogBirthday;
    MaterialDialog dialogLocation;
    MaterialDialog dialog;
    MaterialDialog dialogName;
    MaterialDialog dialogWeight;
    /**
     * Request body for the profile update. Only values confirmed in a dialog are set on it, so the
     * text filled in from a Facebook profile is not copied here; for such a profile, weight is the
     * only value a dialog can set.
     */
    private PostProfile updatedProfile;
    /**
     * Pickers inside the weight dialog. They are looked up again each time the dialog is built and
     * read in its confirm callback.
     */
    private NumberPicker npKg;
    private NumberPicker npGrams;
    /**
     * Text boxes inside the location and name dialogs. They are looked up after each build and
     * read when the user confirms.
     */
    private EditText etLocation;
    private EditText etName;
    private boolean ignoreChecking = false;
    private int retryCount = 0;

    /**
     * Also called after a successful save, so skipping and saving both lead to the same next step.
     */
    @Click(R.id.btnSkip)
    void onClickSkip() {
        // Open Step 3
        Otto.getInstance().post(new EventFirstSteppsOpen(3));
    }

    /**
     * Runs once the views are bound. The pickers and updateProfile all use updatedProfile, which
     * is always created here. For a Facebook profile, name, gender,
     * birthdate and location are filled from it and disabled, so weight is the only input left.
     */
    @AfterViews
    void onAfterViews() {
        updatedProfile = new PostProfile();
        if (profile != null) {
            // Any passed profile, Facebook or not, changes the main button label to save.
            mBtnConnectText.setText(getString(R.string.save));
            if (profile.is_facebook) {
                edtBirthdate.setEnabled(false);
                edtLocation.setEnabled(false);
                edtName.setEnabled(false);
                edtGender.setEnabled(false);
                edtBirthdate.setText(profile.getBirthdate());
                edtLocation.setText(profile.getLocation());
                // Shows the first and last name joined by a space. This sets only the display
                // text; updatedProfile gets no name here.
                edtName.setText(profile.getFirst_name() + " " + profile.getLast_name());
                edtGender.setText(profile.getGender());
            }
        }
    }

    @Click(R.id.btnConnect)
    void onClickConnect() {
        // Step 2 - save PROFILE data
        if (profile != null && profile.is_facebook) {
            // Only weight is checked, because the other four fields are already filled and
            // disabled.
            if (!TextUtils.isEmpty(edtWeight.getText().toString())) {
                updateProfile();
            } else {
                // Error message
                Toast.makeText(getActivity().getApplicationContext(), R.string.generic_fill_all_fields, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Validation reads the displayed text, not updatedProfile. For a profile that is not
            // from Facebook, this class sets the text of these fields only in their dialog
            // callbacks.
            if (!TextUtils.isEmpty(edtBirthdate.getText().toString()) && !TextUtils.isEmpty(edtLocation.getText().toString()) && !TextUtils.isEmpty(edtName.getText().toString()) && !TextUtils.isEmpty(edtGender.getText().toString()) && !TextUtils.isEmpty(edtWeight.getText().toString())) {
                updateProfile();
            } else {
                // Error message
                Toast.makeText(getActivity().getApplicationContext(), R.string.generic_fill_all_fields, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts updatedProfile to /users/profile while a progress dialog that cannot be cancelled
     * blocks input. On success it dismisses the dialog and advances to step 3. On error it only
     * dismisses the dialog, which leaves the user on this step with the entered values so they can
     * try again.
     */
    private void updateProfile() {
        // Show loading dialog
        dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.account_updatingprofile)
                .progress(true, 100)
                .cancelable(false)
                .show();
        PostRequest updateRequest = new PostRequest("/users/profile", updatedProfile, getActivity());
        spiceManager.execute(updateRequest, new WeBikeResponse<Object>(getActivity(), Object.class) {

            @Override
            public void handleRequestResult() {
                log("handleRequestResult()");
                dialog.dismiss();
                onClickSkip();
            }

            @Override
            public void handleRequestError(String error) {
                log("handleRequestError()");
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs for every touch event on the weight field, so the guard stops a second dialog from
     * being built while one is showing.
     */
    @Touch(R.id.step_2_weight)
    void setWeight() {
        if (dialogWeight == null || !dialogWeight.isShowing()) {
            log("setWeight");
            dialogWeight = new MaterialDialog.Builder(getActivity())
                    .title(R.string.weight)
                    .customView(R.layout.dialog_two_pickers, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Example: 72 kg with the second picker at value 5 (shown as 500)
                            // gives d = 72000 + 500 = 72500 grams. That is stored in both
                            // updatedProfile and prefs as 72.5 kg.
                            double d = npKg.getValue() * 1000 + npGrams.getValue() * 100;
                            updatedProfile.setWeight((float) (d / 1000.f));
                            // The preference is written at confirm time, separately from the
                            // request, so it keeps the value whether or not the later save
                            // succeeds.
                            prefs.weight().put((float) (d / 1000.f));
                            String tmp = Tools.formatDoubleTo2Decimals(d / (double) 1000) + " kg";
                            edtWeight.setText(tmp);
                            log("setWeight: " + tmp);
                            dialogWeight = null;
                        }

                        @Override
                        public void onNegative(MaterialDialog dialogLocal) {
                            dialogWeight = null;
                        }
                    })
                    .build();
            // The button is fetched before show and enabled after it, so the user can confirm
            // without moving either picker.
            View positiveAction = dialogWeight.getActionButton(DialogAction.POSITIVE);
            npKg = (NumberPicker) dialogWeight.getCustomView().findViewById(R.id.np_value1);
            npGrams = (NumberPicker) dialogWeight.getCustomView().findViewById(R.id.np_value2);
            // Kilograms range from 30 to 150. The second picker ranges from 0 to 9 and its
            // formatter shows each step as 100 grams, from 0 to 900.
            npKg.setMinValue(30);
            npKg.setMaxValue(150);
            npGrams.setMinValue(0);
            npGrams.setMaxValue(9);
            npGrams.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int i) {
                    return String.valueOf(i * 100);
                }
            });
            // With no weight yet, 60 kg is stored first, so the dialog opens at 60 and 0.
            // updatedProfile keeps 60 even if the user cancels.
            if (updatedProfile.getWeight() == null)
                updatedProfile.setWeight(60f);
            // Reopening starts from the stored weight to the nearest tenth. A stored
            // 72.5 opens at 72 and 5.
            int tenths = Math.round(updatedProfile.getWeight() * 10);
            npKg.setValue(tenths / 10);
            npGrams.setValue(tenths % 10);
            String input = edtWeight.getText().toString();
            dialogWeight.show();
            positiveAction.setEnabled(true);
        }
    }

    @Touch(R.id.step_2_birthdate)
    void setBirthdate() {
        // Birthdate cannot be edited for Facebook profiles. onDateSet clears the reference; a
        // cancelled picker is no longer added.
        if (profile == null || !profile.is_facebook) {
            // One touch gesture delivers several events, so this isAdded check stops a second
            // picker while the first one is still attached.
            if (dialogBirthday == null || !dialogBirthday.isAdded()) {
                Date data = new Date();
                Calendar cal = Calendar.getInstance();
                if (data.getTime() > 0) {
                    cal.setTime(data);
                }
                // The picker opens on today's date five years back, the latest allowed year.
                cal.add(Calendar.YEAR, -5);
                dialogBirthday = DatePickerDialog.newInstance(Step2FragmentTmp.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
                dialogBirthday.setOnDateSetListener(Step2FragmentTmp.this);
                // The upper year is read from a new Calendar, so it is the same year the picker
                // opens on. Selectable years run from 1920 up to it.
                dialogBirthday.setYearRange(1920, Calendar.getInstance().get(Calendar.YEAR) - 5);
                dialogBirthday.setCloseOnSingleTapDay(false);
                dialogBirthday.show(getFragmentManager(), DATEPICKER_TAG);
                // Runs the show transaction at once, so isAdded is already true when the next
                // touch event of the same gesture reaches the guard above.
                getFragmentManager().executePendingTransactions();
            }
        }
    }

    @Touch(R.id.step_2_gender)
    void setGender() {
        if (profile == null || !profile.is_facebook) {
            // The gender dialog has no cancel button and dialogGender is never reset, so the
            // isShowing check alone prevents duplicate dialogs.
            if (dialogGender == null || !dialogGender.isShowing()) {

                dialogGender = new MaterialDialog.Builder(getActivity())
                        .title(R.string.gender)
                        .items(R.array.gender)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int i, final CharSequence text) {
                                // Position 0 becomes MALE and any other position becomes FEMALE,
                                // so R.array.gender must keep male first. The field shows the item
                                // text itself.
                                updatedProfile.setGender(i == 0 ? "MALE" : "FEMALE");
                                edtGender.setText(text);
                                return true;
                            }
                        })
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }
    }

    @Touch(R.id.step_2_location)
    void setLocation() {
        if (profile == null || !profile.is_facebook) {
            if (dialogLocation == null || !dialogLocation.isShowing()) {

                dialogLocation = new MaterialDialog.Builder(getActivity())
                        .title(R.string.location)
                        .typeface(AppFontManager.getRegular(getActivity()), AppFontManager.obtaintTypeface(getActivity(), 4))
                        .customView(R.layout.dialog_edittext, true)
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The entry is copied to the request and the field unchanged. An
                                // empty entry is accepted here and leaves the field blank, which
                                // onClickConnect then rejects.
                                updatedProfile.setManualLocation(etLocation.getText().toString());
                                edtLocation.setText(etLocation.getText().toString());
                                dialogLocation = null;
                            }

                            @Override
                            public void onNegative(MaterialDialog dialogLocal) {
                                dialogLocation = null;
                            }
                        })
                        .build();
                View positiveAction = dialogLocation.getActionButton(DialogAction.POSITIVE);
                String input = edtLocation.getText().toString();
                // The dialog's text box is looked up after build and before show. It is prefilled
                // from the field, so reopening edits the previous entry.
                etLocation = (EditText) dialogLocation.getCustomView().findViewById(R.id.et_text);
                etLocation.setTypeface(AppFontManager.obtaintTypeface(getActivity(), 4));
                if (!TextUtils.isEmpty(edtLocation.getText().toString())) {
                    etLocation.setText(edtLocation.getText().toString());
                } else {
                    etLocation.setText("");
                }
                etLocation.setHint(R.string.location);

                dialogLocation.show();
                positiveAction.setEnabled(true);
            }
        }
    }

    @Touch(R.id.step_2_name)
    void setName() {
        if (profile == null || !profile.is_facebook) {
            if (dialogName == null || !dialogName.isShowing()) {

                dialogName = new MaterialDialog.Builder(getActivity())
                        .title(R.string.your_name)
                        .typeface(AppFontManager.getRegular(getActivity()), AppFontManager.getRegular(getActivity()))
                        .customView(R.layout.dialog_edittext, true)
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Stores the whole entry as a single name on updatedProfile; first
                                // and last name are not set here.
                                edtName.setText(etName.getText().toString());
                                updatedProfile.setName(etName.getText().toString());
                                dialogName = null;
                            }

                            @Override
                            public void onNegative(MaterialDialog dialogLocal) {
                                dialogName = null;
                            }
                        })
                        .build();
                View positiveAction = dialogName.getActionButton(DialogAction.POSITIVE);
                etName = (EditText) dialogName.getCustomView().findViewById(R.id.et_text);
                etName.setTypeface(AppFontManager.obtaintTypeface(getActivity(), 4));
                String tmpName = "";
                String tmpLstName = "";
                // The prefill reads first and last name from updatedProfile and joins them with no
                // separator. Nothing in this class sets those two, and when both are null or empty
                // the box opens blank with the user_name hint.
                if (updatedProfile.getFirst_name() != null) {
                    tmpName = updatedProfile.getFirst_name();
                }
                if (updatedProfile.getLast_name() != null) {
                    tmpLstName = updatedProfile.getLast_name();
                }
                etName.setText(tmpName + tmpLstName);
                if (TextUtils.isEmpty(etName.getText()))
                    etName.setHint(R.string.user_name);

                dialogName.show();
                positiveAction.setEnabled(true);
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Cleared first, so the next touch on the birthdate field can open a new picker.
        dialogBirthday = null;
        Calendar c = Calendar.getInstance();
        // Month is zero-based as in Calendar, and the time of day stays at the current time.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        // The same instant is formatted twice through DateUtils.parseDate: with true for the value
        // put in updatedProfile, and with false for the text shown in the field.
        updatedProfile.setBirthdate(DateUtils.parseDate(c.getTimeInMillis(), true));
        edtBirthdate.setText(DateUtils.parseDate(c.getTimeInMillis(), false));
    }

    /**
     * The date picker as served never calls this; setBirthdate reopens a dismissed picker instead.
     */
    public void onDialogDismissed() {
        dialogBirthday = null;
    }
}
