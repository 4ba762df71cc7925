/*
 * A leaf of the page tree: findByKey matches only this page and flattening adds only this page.
 * Subclasses build the fragment that edits mData and the rows for a summary, and they call
 * notifyDataChanged after an edit so the model's listeners hear of it.
 */
package com.velralia.util.libwizardpager.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One wizard step. Its key is its title; the answers live in a Bundle and every change is
 * reported through {@link ModelCallbacks}.
 */
public abstract class Page implements PageTreeNode {

    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Because the key is the title, two pages with the same title can't be told apart, and the
     * first match in tree order wins.
     */
    public String getKey() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    public boolean isTitleVisible() {
        return true;
    }

    /**
     * A page counts as complete unless a subclass overrides this, so being required blocks the
     * wizard only for pages that define completion.
     */
    public boolean isCompleted() {
        return true;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    /**
     * The Bundle object itself is swapped in and no listener is notified. It is package-private,
     * so only code in this package, such as the model's load, calls it.
     */
    void resetData(Bundle data) {
        mData = data;
    }

    @Override
    public Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }
}
