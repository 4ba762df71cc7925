/*
 * Exposes a Toolbar and sets its title, optionally with a resource id.
 */
package com.velralia.interfaces;

import android.support.v7.widget.Toolbar;

public interface IToolbarHelper {
    Toolbar getToolbar();

    void setupToolbar(String title);

    void setupToolbar(String title, int resId);
}
