/*
 * Pages report their edits to the model, which is their ModelCallbacks, and the model relays each
 * one to its listeners in the order they registered. getCurrentPageSequence flattens the tree so
 * that only the pages now reachable appear, with a branch page followed by its chosen branch
 * alone. save and load move page data to and from a Bundle keyed by page key, and findByKey
 * searches the whole tree.
 */
package com.velralia.util.libwizardpager.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the page tree built by {@link #onNewRootPageList()} and passes every page change on to
 * the registered listeners.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

    protected Context mContext;
    protected PageList mRootPageList;
    private final List<ModelCallbacks> mListeners = new ArrayList<>();

    public AbstractWizardModel(Context context) {
        mContext = context;
        // This runs inside the superclass constructor, so any field a subclass assigns in its own
        // constructor still holds its default value here.
        mRootPageList = onNewRootPageList();
    }

    protected abstract PageList onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> flattened = new ArrayList<>();
        mRootPageList.flattenCurrentPageSequence(flattened);
        return flattened;
    }

    /**
     * Each page's data, keyed by page key.
     */
    public Bundle save() {
        Bundle bundle = new Bundle();
        // Only pages in the current sequence are saved, so data on branches that are not chosen is
        // left out of the Bundle.
        for (Page page : getCurrentPageSequence()) {
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void load(Bundle savedValues) {
        // Keys that match no page make findByKey return null and are skipped. findByKey searches
        // every branch, so a page outside the current sequence can still get its data back.
        for (String key : savedValues.keySet()) {
            Page page = findByKey(key);
            if (page != null) {
                page.resetData(savedValues.getBundle(key));
            }
        }
    }
}
