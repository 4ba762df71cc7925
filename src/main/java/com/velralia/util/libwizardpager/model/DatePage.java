package com.velralia.util.libwizardpager.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velralia.util.libwizardpager.ui.DatePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Page-object associated with {@link com.velralia.util.libwizardpager.ui.DatePickerFragment}
 * if datepage enables select start date and end date you need initialize both date
 * if not, you only need initialize startDate
 * <p/>
 * It is possible to define a date range using {@link #setDateRange(Calendar, Calendar)}.
 */
public class DatePage extends TextPage {
    /**
     * These keys must stay equal to the ones DatePickerFragment writes the formatted date under,
     * since isCompleted reads them back from the page data.
     */
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";

    protected boolean hours;
    protected Calendar startDate;
    protected Calendar endDate;
    protected Calendar startRange;
    protected Calendar endRange;

    public DatePage(ModelCallbacks callbacks, String title, boolean hours) {
        super(callbacks, title);
        this.hours = hours;
    }

    /**
     * select hour too
     * @param hours, hour over date
     * @return current object
     */
    public DatePage setHours(boolean hours) {
        this.hours = hours;
        return this;
    }

    /**
     * Initialize start date
     * @param startDate
     * @return this
     */
    public DatePage setStartDate(Calendar startDate) {
        this.startDate = startDate;
        return this;
    }

    /**
     * Date range with the maximum and minimum selectable dates
     *
     * @param startRange minimum date
     * @param endRange maximum date
     * @return this page
     */
    public DatePage setDateRange(Calendar startRange, Calendar endRange) {
        this.startRange = startRange;
        this.endRange = endRange;
        return this;
    }

    /**
     * select end date too
     * @param endDate
     * @return this page
     */
    public DatePage setEndDate(Calendar endDate) {
        // A non-null end date puts the page in two-date mode: the fragment shows the end-date
        // field and isCompleted then requires both dates.
        this.endDate = endDate;
        return this;
    }

    @Override
    public boolean isCompleted() {
        boolean completed = true;
        // Without an end date only the start text is required. A missing key and an empty string
        // both count as not entered.
        if (endDate == null) {
            if (TextUtils.isEmpty(getData().getString(START_DATE)))
                completed = false;
        } else {
            if (TextUtils.isEmpty(getData().getString(START_DATE)) ||
                    TextUtils.isEmpty(getData().getString(END_DATE)))
                completed = false;
        }
        return completed;
    }

    @Override
    public Fragment createFragment() {
        return DatePickerFragment.create(
                getKey(), hours, startDate, endDate, startRange, endRange);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString(START_DATE), getKey()));
    }
}
