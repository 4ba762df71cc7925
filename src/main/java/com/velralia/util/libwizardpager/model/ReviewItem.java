package com.velralia.util.libwizardpager.model;

/**
 * One row of a wizard summary: a page's title, its answer as text and the page key.
 */
public class ReviewItem {

    public final String title;
    public final String displayValue;
    public final String pageKey;

    public ReviewItem(String title, String displayValue, String pageKey) {
        this.title = title;
        this.displayValue = displayValue;
        this.pageKey = pageKey;
    }
}
