/*
 * Wizard page model for the challenge target; its fragment edits the page's data bundle, and this
 * class turns that bundle into a review line and a completion rule.
 */
package com.velralia.challenges.wizard;

import android.support.v4.app.Fragment;

import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.model.ReviewItem;

import java.util.ArrayList;

/**
 * Page holding the challenge targets: ATTR1 and ATTR2 as doubles and LIMIT and TIME as flags,
 * written by AttributesFragment.
 */
public class AttributesPage extends Page {

    public static final String TIME = "time";
    public static final String ATTR1 = "attr1";
    public static final String ATTR2 = "attr2";
    public static final String LIMIT = "limit";

    public AttributesPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return AttributesFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Both targets appear as text on two lines; a missing key reads as 0.0.
        dest.add(new ReviewItem(getTitle(), mData.getDouble(ATTR1) + "\n" + mData.getDouble(ATTR2), getKey()));
    }

    @Override
    public boolean isCompleted() {
        
        // Time challenges need a nonzero target and a nonzero duration; otherwise either no limit
        // or a nonzero target is enough, and a missing LIMIT counts as limited.
        boolean time = getData().getBoolean(TIME, false);
        
        if (time) {
            return (mData.getDouble(ATTR1) != 0 && mData.getDouble(ATTR2) != 0);
        } else {
            boolean limit = getData().getBoolean(LIMIT, true);
            return !limit || mData.getDouble(ATTR1) != 0;
        }
    }
}
