/*
 * Shows one or two date fields for a wizard page and writes the chosen dates, as formatted text,
 * into that page's data. The static factory packs the page key, the hours flag, the initial dates
 * and the range limits into the arguments bundle. onCreate reads them back and looks up the page
 * through the hosting activity, which onAttach requires to implement PageFragmentCallbacks, so
 * onAttach has to run first. onCreateView fills the text views from the page's stored strings, and
 * each time the fragment becomes visible setDate formats the dates, stores them in the page data
 * and notifies the page.
 */
package com.velralia.util.libwizardpager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.Page;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 * DatePickerFragment is called over {@link com.velralia.util.libwizardpager.model.DatePage} creator
 * <p/>
 * <p/>
 * This fragment manage diferent setting
 * date or datetime
 * one or two date
 */
public class DatePickerFragment extends Fragment {
    private static final String TAG = DatePickerFragment.class.getSimpleName();
    /**
     * START_DATE and END_DATE serve both as argument keys and as page data keys, and they match
     * the strings DatePage.isCompleted reads.
     */
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String START_RANGE = "start_range";
    private static final String END_RANGE = "end_range";
    private static final String SHOW_HOURS = "show_hours";
    private static final String ARG_KEY = "key";

    private Calendar mTmpDate;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private Calendar mRangeStart;
    private Calendar mRangeEnd;
    /**
     * True only when an end date was passed to create; it decides whether the end-date row is
     * shown and which bounds checkRange uses.
     */
    private boolean mShowEndDate;
    private boolean mShowHours;
    private TextView mTvStartDate, mTvEndDate;
    private PageFragmentCallbacks mCallbacks;
    private Page mPage;

    /**
     * Set this Fragment for setting single or double date
     *
     * @param key, identifier of page
     * @param showHours, show hours over date
     * @param startDate, enter startDate
     * @param endDate, enter endDate, if null, only edit start date
     * @param startRange, range limit
     * @param endRange, range limit
     * @return this fragment
     */
    public static DatePickerFragment create(String key, boolean showHours, Calendar startDate,
                                            Calendar endDate, Calendar startRange, Calendar endRange) {
        Bundle args = new Bundle();

        args.putString(ARG_KEY, key);
        args.putBoolean(SHOW_HOURS, showHours);
        // A null date or limit is stored as null, so onCreate gets null back for anything not
        // given.
        args.putSerializable(START_DATE, startDate);
        args.putSerializable(END_DATE, endDate);
        args.putSerializable(START_RANGE, startRange);
        args.putSerializable(END_RANGE, endRange);

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void showDialogs(final String method) {
    }

    /**
     * Check selected date is in range
     * @param date is selected date, from date or end date
     * @param method, keyword for associate date
     * @return true is selected date is in range
     */
    private boolean checkRange(Calendar date, String method) {

        // Each bound starts as passing, so a missing limit never rejects the date.
        boolean in_range_s = true, in_range_e = true;
        Calendar first, last;

        // For the start date the upper bound is the current end date in two-date mode, otherwise
        // the range end; for the end date the lower bound is the current start date. Example: with
        // an end date on day 10 and a range ending on day 31, a start on day 12 fails the upper
        // check.
        if (method.equals(START_DATE)) {
            first = mRangeStart;
            last = mShowEndDate ? mEndDate : mRangeEnd;
        } else {
            first = mStartDate;
            last = mRangeEnd;
        }

        if (first != null) {
            in_range_s = (date.getTimeInMillis() >= first.getTimeInMillis());
        }

        if (last != null) {
            in_range_e = (date.getTimeInMillis() <= last.getTimeInMillis());
        }

        // The toast only informs the user; the caller still receives false and decides what to do.
        if (!(in_range_s & in_range_e))
            Toast.makeText(getActivity(), getString(R.string.wrong_date),
                    Toast.LENGTH_SHORT).show();

        return (in_range_s & in_range_e);
    }

    /**
     * update TextView with selected date
     *
     * @param method identify the date to set
     */
    private void setDate(String method) {
        String strDate;
        Log.d(TAG, "setDate " + method);
        NumberFormat nfTime = new DecimalFormat("00");

        // Any method other than START_DATE reads mEndDate, so END_DATE must only be passed when an
        // end date is set.
        int year = method.equals(START_DATE) ? mStartDate.get(Calendar.YEAR) : mEndDate.get(Calendar.YEAR);
        int month = method.equals(START_DATE) ? mStartDate.get(Calendar.MONTH) : mEndDate.get(Calendar.MONTH);
        int day = method.equals(START_DATE) ? mStartDate.get(Calendar.DAY_OF_MONTH) : mEndDate.get(Calendar.DAY_OF_MONTH);
        int hour = method.equals(START_DATE) ? mStartDate.get(Calendar.HOUR_OF_DAY) : mEndDate.get(Calendar.HOUR_OF_DAY);
        int minute = method.equals(START_DATE) ? mStartDate.get(Calendar.MINUTE) : mEndDate.get(Calendar.MINUTE);

        // Calendar months start at zero, so month index 2 and day 5 become 03 and 05 after the
        // two-digit format; seconds are always written as 00.
        strDate = year + "-" + nfTime.format(month + 1) + "-" + nfTime.format(day);
        if (mShowHours)
            strDate += " " + nfTime.format(hour) + ":" + nfTime.format(minute) + ":00";

        if (method.equals(START_DATE)) {
            mTvStartDate.setText(strDate);
        } else {
            mTvEndDate.setText(strDate);
        }

        // The text is stored under the same key as the date, so the page's completion check, which
        // tests these strings, sees the new value.
        mPage.getData().putString(method, strDate);
        mPage.notifyDataChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        mStartDate = (Calendar) args.getSerializable(START_DATE);
        mEndDate = (Calendar) args.getSerializable(END_DATE);
        mRangeStart = (Calendar) args.getSerializable(START_RANGE);
        mRangeEnd = (Calendar) args.getSerializable(END_RANGE);

        mShowHours = args.getBoolean(SHOW_HOURS);
        // Whether an end date was passed fixes the one- or two-date mode for the rest of the
        // fragment's life.
        mShowEndDate = (mEndDate != null);

        // mCallbacks is set in onAttach, which runs before onCreate; the page found here is used
        // by every later method.
        mPage = mCallbacks.onGetPage(args.getString(ARG_KEY));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_wizard_date, container, false);

        if (!mShowEndDate) {
            rootView.findViewById(R.id.layout_end_date).setVisibility(View.GONE);
        } else {
            mTvEndDate = (TextView) rootView.findViewById(R.id.tv_date2);
            mTvEndDate.setText(mPage.getData().getString(END_DATE));
            mTvEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogs(END_DATE);
                }
            });
        }

        ((TextView) rootView.findViewById(R.id.tv_title1)).setText(mPage.getTitle());

        // Without a start date in the arguments, the fragment falls back to a Calendar stored in
        // the page data under the same key; if that is absent too, mStartDate stays null.
        if (mStartDate == null)
            mStartDate = (Calendar) mPage.getData().getSerializable(START_DATE);

        // The end date falls back to the page data only in two-date mode, so a single-date page
        // never gains an end date here.
        if (mShowEndDate && mEndDate == null)
            mEndDate = (Calendar) mPage.getData().getSerializable(END_DATE);

        mTvStartDate = (TextView) rootView.findViewById(R.id.tv_date1);
        mTvStartDate.setText(mPage.getData().getString(START_DATE));
        mTvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogs(START_DATE);
            }
        });

        return rootView;
    }

    /**
     * Set the dates in the view when they are visible.
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Posting to a new Handler runs both setDate calls on a later pass of the message loop
            // instead of inside the visibility change itself.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setDate(START_DATE);
                    if (mShowEndDate) setDate(END_DATE);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing here stops a host without PageFragmentCallbacks before onCreate would call
        // onGetPage on it.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mCallbacks = null;
    }

}
