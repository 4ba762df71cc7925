package com.velralia.util.libwizardpager.model;

/**
 * Callback interface used to communicate between UI components and
 * the {@link com.velralia.util.libwizardpager.model.PageTreeNode}
 */
public interface ModelCallbacks {

    /**
     * Notification that structure of pages has changed (e.g. the number of possible
     * child nodes).
     */
    void onPageTreeChanged();

    /**
     * Notification that data have changed in the given page.
     *
     * @param page to notify change
     */
    void onPageDataChanged(Page page);
}
