/*
 * Wizard page holding the invite type and Facebook share flag that SocialShareFragment edits; it
 * adds no review items.
 */
package com.velralia.challenges.wizard;

import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.model.ReviewItem;

import java.util.ArrayList;

public class SocialSharePage extends Page {
    public static final String INVITE_TYPE =  "invite_type";
    public static final String FB_SHARE =  "fb_share";

    /**
     * Invite types stored under INVITE_TYPE; the fragment treats a missing value as INVITE_PUBLIC.
     */
    public static final int INVITE_PUBLIC = 0, INVITE_PRIVATE = 1, INVITE_HIDDEN = 2;

    public SocialSharePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return SocialShareFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
    }
}
