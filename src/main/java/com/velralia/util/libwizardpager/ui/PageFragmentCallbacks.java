package com.velralia.util.libwizardpager.ui;

import com.velralia.util.libwizardpager.model.Page;

/**
 * A callback interface that all activities containing a PageFragment must
 * implement. This mechanism allows activities to be no longer hardcoded and allows
 * us to use PageFragment with any activity
 */
public interface PageFragmentCallbacks {

    /**
     * Return the page that is linked to fragment
     */
    Page onGetPage(String key);

    /**
     * Call to the activity to jump to next page if exists and available
     */
    void jumpToNextPage();
}
