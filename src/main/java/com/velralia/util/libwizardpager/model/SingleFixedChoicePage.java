package com.velralia.util.libwizardpager.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Page with a fixed list of choices; the chosen one is stored under the data key "_".
 */
public abstract class SingleFixedChoicePage extends Page {

    protected ArrayList<String> mChoices = new ArrayList<>();

    public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public int getOptionCount() {
        return mChoices.size();
    }

    public String getOptionAt(int position) {
        return mChoices.get(position);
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
