/*
 * Lets the user choose a challenge's start and end dates. onAfterViews defaults them to now and
 * fourteen days later, writes both to the parent challenge, and marks the step complete once the
 * view has posted. A single date picker dialog serves both fields. onDateSet tells them apart by
 * the fragment tag, stores the picked value in the challenge, and calls validateDate, which sets
 * the completion state and the error text.
 */
package com.weldatro.Wizard.challenge;

import android.widget.Toast;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_pick_time_frame)

public class FragmentStep06_PickTimeFrame extends FragmentChallengeBase implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    String TAG = getClass().getSimpleName();
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    private static final String DATE_FORMAT_2 = "MMM dd,yyyy HH:mm";
    private static final String DATEPICKER_TAG_START = "date_start";
    private static final String DATEPICKER_TAG_END = "date_end";
    public static final String TIMEPICKER_TAG = "time_picker";
    /**
     * 24 × 60 × 60 × 1000 milliseconds; this is the minimum length validateDate accepts.
     */
    private final long MILISECONDS_IN_DAY = 86400000;

    @ViewById(R.id.textError)
    RobotoTextView mTextViewError;

    @ViewById(R.id.date_start)
    RobotoTextView mTextViewStart;

    @ViewById(R.id.date_end)
    RobotoTextView mTextViewEnd;

    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;

    listenerStep06_PickTimeFrame mListener;

    private long dateStart;
    private long dateEnd;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;

    public interface listenerStep06_PickTimeFrame {
        public void callbackStep06_PickTimeFrame(Boolean completed);
    }

    public void setListener(listenerStep06_PickTimeFrame mListener) {
        this.mListener = mListener;
    }

    public FragmentStep06_PickTimeFrame() {
        setFragmentCompleted(false);
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_time_title));
        setFragmentCompleted(false);
        mTextViewError.setText("");
        // Called without a null check, so setListener must come before the views are bound.
        mListener.callbackStep06_PickTimeFrame(isFragmentCompleted());
        dateStart = System.currentTimeMillis();
        // 604800000 ms is seven days, so adding it twice gives the fourteen-day default.
        dateEnd = dateStart + 604800000 + 604800000; //14 days
        getParentActivity().getChallange().setDateStart(dateStart);
        getParentActivity().getChallange().setDateEnd(dateEnd);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date resultdate = new Date(dateStart);
        mTextViewStart.setText("" + sdf.format(resultdate));
        resultdate = new Date(dateEnd);
        mTextViewEnd.setText("" + sdf.format(resultdate));

        // Posted to run after the current view work. Only the flag changes here; the listener
        // still holds the "incomplete" value sent above.
        mTextViewEnd.post(new Runnable() {
            @Override
            public void run() {
                setFragmentCompleted(true);
            }
        });

        // The dialogs open on yesterday's date, with the current time of day and the seconds set
        // to zero.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);


        calendar.set(Calendar.SECOND, 0);


        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

        datePickerDialog.setOnDateSetListener(this);
        timePickerDialog.setOnTimeSetListener(this);
    }

    @Click(R.id.date_start)
    void onClickDateStart() {
        // Offers the current year through two years ahead; this is set again on each click because
        // the same dialog instance is reused.
        datePickerDialog.setYearRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 2);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getChildFragmentManager(), DATEPICKER_TAG_START);
    }

    @Click(R.id.date_end)
    void onClickDateEnd() {
        datePickerDialog.setYearRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 2);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getChildFragmentManager(), DATEPICKER_TAG_END);
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Only the year, month and day are replaced, so the stored timestamp keeps the current
        // time of day rather than midnight.
        Calendar c = Calendar.getInstance();
        c.get(Calendar.SECOND);

        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // the same dialog serves both dates; the tag tells which one was picked
        if (datePickerDialog.getTag().equals(DATEPICKER_TAG_END)) {
            dateEnd = c.getTimeInMillis();
            Date resultdate = new Date(dateEnd);
            getParentActivity().getChallange().setDateEnd(dateEnd);
            mTextViewEnd.setText("" + sdf.format(resultdate));
        } else {
            dateStart = c.getTimeInMillis();
            getParentActivity().getChallange().setDateStart(dateStart);
            Date resultdate = new Date(dateStart);
            mTextViewStart.setText("" + sdf.format(resultdate));
        }

        validateDate();
        return;
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
    }

    public void onDialogDismissed() {

    }

    private void validateDate() {

        // An end before the start blocks the step and shows an error message.
        if (dateEnd < dateStart) {
            setFragmentCompleted(false);
            notifyListener(false);
            mTextViewError.setText("Wyzwanie nie może się kończyć przed rozpoczeciem!");
        } else if ((dateEnd - dateStart) < MILISECONDS_IN_DAY) {
            Toast.makeText(getActivity(), "(dateEnd - dateStart) < MILISECONDS_IN_DAY", Toast.LENGTH_SHORT).show();
        } else {
            // The range is accepted, so any earlier error text is cleared.
            mTextViewError.setText("");
            setFragmentCompleted(true);
            notifyListener(true);
        }

    }

    private void notifyListener(boolean completed) {
        if(mListener!=null) {
            mListener.callbackStep06_PickTimeFrame(completed);
        }

    }
}
