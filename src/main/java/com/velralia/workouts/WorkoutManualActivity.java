/*
 * Lets the user enter a workout by hand and upload it. Taps on the type, distance, duration and
 * date labels open pickers. Each picker's confirm handler writes its value into the shared workout
 * object and into the tapped label, so the labels also record what has been set. The date picker
 * chains into the time picker, and the workout gets a manual date only after both are confirmed.
 * Submit checks that no label still reads "-". It then posts the workout and closes the activity
 * with an "added" result on success, or shows an error dialog on failure.
 */
package com.velralia.workouts;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Workout;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.tracker.WorkoutType;
import com.velralia.tracker.WorkoutTypeActivity_;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.widget.numberpicker.NumberPicker;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_workout_manual)
public class WorkoutManualActivity extends Activity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public final static String TIMEPICKER_TAG = "time_picker";
    private static final String DATEPICKER_TAG = "day_picker";
    @ViewById(R.id.parent)
    LinearLayout parent;

    /**
     * Built in afterViews and filled in by the picker callbacks; it is the object that sendWorkout
     * posts.
     */
    Workout workout;
    /**
     * Created fresh in onDateSet and completed in onTimeSet, which relies on onDateSet having run
     * first.
     */
    Calendar workoutDate;

    @ViewById(R.id.tv_distance)
    TextView tvDistance;
    @ViewById(R.id.tv_duration)
    TextView tvDuration;
    @ViewById(R.id.tv_type)
    TextView tvType;
    @ViewById(R.id.tv_date)
    TextView tvDate;

    /**
     * Bound each time a dialog is built and read by that dialog's confirm handler, so they hold
     * the views of the most recently opened dialog.
     */
    private NumberPicker npHours, npMinutes, npSeconds, npKm, npMeters;

    private final String TAG = WorkoutManualActivity.class.getSimpleName();
    private boolean isSnackShowing =false;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * The progress dialog shown while uploading and the error dialog shown if the upload fails;
     * both are built anew on each submit.
     */
    MaterialDialog mMaterialDialog,mMaterialDialogError;

    @Pref
    Prefs_ prefs;


    @Click(R.id.tv_type)
    void setType() {
        // The request code 432 has to match the one on onWorkoutTypeChanges, which receives the
        // chosen type.
        WorkoutTypeActivity_.intent(this).mode(1).startForResult(432);
    }




    @Click(R.id.tv_distance)
    void setDistance() {
        showDistanceDialog();
    }

    @Click(R.id.tv_duration)
    void setDuration() {
        showDurationDialog();
    }

    @Click(R.id.tv_date)
    void setDate() {
        // Reapplied on every tap; the dialog itself was created once in afterViews with yesterday
        // as its default.
        datePickerDialog.setYearRange(1985,2028);
        datePickerDialog.setCloseOnSingleTapDay(true);
        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }


    @Click(R.id.btn_submit)
    void sendWorkout() {
        // validateFields shows its own toast when it fails, so nothing else happens here in that
        // case.
        if(validateFields()) {
            // The error dialog is built up front but not shown, so the failure callback only needs
            // to call show on it.
            mMaterialDialogError=new MaterialDialog.Builder(this)
                    .positiveText(getResources().getString(android.R.string.ok))
                    .content(getResources().getString(R.string.workaut_manual_uploading_track_failed))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {


                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    })
                    .build();

            // Not cancelable, so back or an outside tap cannot close it mid-upload; it is
            // dismissed in both request callbacks.
            mMaterialDialog = new MaterialDialog.Builder(this)
                    .content(getResources().getString(R.string.workaut_manual_uploading_track))
                    .progress(true, 0)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {


                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    })
                    .cancelable(false)
                    .show();

            // Body weight comes from preferences with 65 as the fallback and is rounded to an int
            // (72.6 becomes 73) before calories are worked out from it.
            int tmp=Math.round(prefs.weight().getOr(65f));
            workout.calculateCalories(tmp);
            // Calories and the finish date are set only now, after the picker values are in place.
            workout.setFinishDate();
            PostRequest workoutPostRequest = new PostRequest("/activities/", workout, this);
            // The request runs through the base activity's spiceManager; the anonymous response
            // handles both outcomes on this screen.
            spiceManager.execute(workoutPostRequest, new WeBikeResponse<Object>(this, Object.class) {
                @Override
                public void handleRequestResult() {
                    Toast.makeText(getApplicationContext(), getString(R.string.successful), Toast.LENGTH_SHORT).show();
                    Intent resultIntent = new Intent();
                    // The caller can read the boolean "added" extra to learn that a workout was
                    // created.
                    resultIntent.putExtra("added", true);
                    setResult(android.app.Activity.RESULT_OK, resultIntent);
                    mMaterialDialog.dismiss();
                    mMaterialDialogError=null;
                    finish();
                }

                @Override
                public void handleRequestError(String errorMsg) {
                    Log.d(TAG, "handleRequestError: " + errorMsg);
                    mMaterialDialog.dismiss();
                    // On failure the screen stays open with the entered values, so the user can
                    // submit again, which rebuilds both dialogs.
                    mMaterialDialogError.show();
                }
            });
        }
    }

    @OnActivityResult(432)
    void onWorkoutTypeChanges(@OnActivityResult.Extra String type){
        // The type string is mapped to an id and back to display text for the label, while the
        // workout keeps the raw string.
        tvType.setText(WorkoutType.getActivityText(WorkoutType.findId(type)));
        workout.setType(type);
    }

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.new_workout);
        workout = new Workout();

        // The default pick is yesterday at the current hour and minute; for example, 14:37 on the
        // 10th gives 14:37 on the 9th.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar.set(Calendar.SECOND, 0);


        datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false, false);


        datePickerDialog.setOnDateSetListener(this);
        timePickerDialog.setOnTimeSetListener(this);

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // A fresh calendar keeps the current time of day, seconds and milliseconds. Only the date
        // fields are replaced here, and hour and minute follow in onTimeSet.
        workoutDate=Calendar.getInstance();
        workoutDate.set(Calendar.YEAR, year);
        workoutDate.set(Calendar.MONTH,month);
        workoutDate.set(Calendar.DATE,day);
        // Chaining the time picker from here makes date and time one step for the user.
        timePickerDialog.setCloseOnSingleTapMinute(true);
        timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }



    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        workoutDate.set(Calendar.HOUR_OF_DAY,hour);
        workoutDate.set(Calendar.MINUTE,minute);
        // The same formatter produces both the label text and the value stored on the workout, so
        // the two agree.
        tvDate.setText(DateUtils.getFormatter(true).format(workoutDate.getTime()));
        workout.setManualDate(DateUtils.getFormatter(true).format(workoutDate.getTime()));
    }

    public void onDialogDismissed() {
    }

    private void showDurationDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(R.string.workout_time)
                .customView(R.layout.dialog_workout_time, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {


                        // Total seconds from the three pickers; for example, 1 h 5 min 30 s gives
                        // 3600 + 300 + 30 = 3930.
                        double duration = (
                                npHours.getValue() * 60 * 60 +
                                npMinutes.getValue() * 60 +
                                npSeconds.getValue()
                        );

                        workout.setDuration((long) duration);

                        // The label shows zero-padded hours, minutes and seconds, for example
                        // 01:05:30.
                        String text="";
                        text+=String.format("%02d", npHours.getValue())+":";
                        text+=String.format("%02d", npMinutes.getValue())+":";
                        text+=String.format("%02d", npSeconds.getValue());
                        tvDuration.setText(text);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // nothing to do...
                    }
                })
                .build();

        View positiveAction = materialDialog.getActionButton(DialogAction.POSITIVE);
        // The pickers can only be bound after build(), because the custom view exists only then;
        // the confirm handler reads them later.
        npHours = (NumberPicker) materialDialog.getCustomView().findViewById(R.id.np_hours);
        npMinutes = (NumberPicker) materialDialog.getCustomView().findViewById(R.id.np_minutes);
        npSeconds = (NumberPicker) materialDialog.getCustomView().findViewById(R.id.np_seconds);

        // Hours are capped at 23, so a manual entry cannot exceed 23:59:59.
        npHours.setMinValue(0);
        npHours.setMaxValue(23);
        npMinutes.setMinValue(0);
        npMinutes.setMaxValue(59);
        npSeconds.setMinValue(0);
        npSeconds.setMaxValue(59);

        materialDialog.show();
        positiveAction.setEnabled(true);
    }

    private void showDistanceDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(R.string.distance)
                .customView(R.layout.dialog_two_pickers, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // Metres from the two pickers: kilometres times 1000 plus the second
                        // picker's index times 50. For example, 3 km and index 7 give 3000 + 350 =
                        // 3350 m, and the label is formatted from 3.35.
                        double duration = (
                                npKm.getValue() * 1000 +
                                npMeters.getValue() * 50
                        );

                        workout.setDistance((long) duration);
                        tvDistance.setText(Tools.formatDoubleTo2Decimals(duration / 1000) + " km");
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // nothing to do...
                    }
                })
                .build();

        View positiveAction = materialDialog.getActionButton(DialogAction.POSITIVE);
        npKm = (NumberPicker) materialDialog.getCustomView().findViewById(R.id.np_value1);
        npMeters = (NumberPicker) materialDialog.getCustomView().findViewById(R.id.np_value2);

        npKm.setMinValue(0);
        // Up to 300 km; the second picker's range of 0 to 19 covers 0 to 950 m in 50 m steps.
        npKm.setMaxValue(300);
        npMeters.setMinValue(0);
        npMeters.setMaxValue(19);
        // the second picker counts in steps of 50 m
        npMeters.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.valueOf(i * 50);
            }
        });

        materialDialog.show();
        positiveAction.setEnabled(true);
    }

    private boolean validateFields() {
        // A label still reading "-" is treated as never set, and any one of the four blocks
        // submission.
        if (tvType.getText().toString().equals("-")||tvDate.getText().toString().equals("-")||tvDistance.getText().toString().equals("-")||tvDuration.getText().toString().equals("-")){
            showWarning();
            return false;
        }
        return true;
    }

    private void showWarning() {
        Toast.makeText(this,getString(R.string.validation_fill_up_fields),Toast.LENGTH_SHORT).show();
    }

}
