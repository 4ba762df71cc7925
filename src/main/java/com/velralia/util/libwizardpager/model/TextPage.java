/*
 * The page counts as complete only when its text is neither null nor empty, and it reports that
 * text as its single review row.
 */
package com.velralia.util.libwizardpager.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Page holding one text under the data key "_".
 */
public abstract class TextPage extends Page {

    public TextPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey()));
    }
}
