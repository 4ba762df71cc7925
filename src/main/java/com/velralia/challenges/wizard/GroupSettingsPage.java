/*
 * Wizard page whose data holds the list of group names under "_" and whose fragment is
 * GroupSettingsFragment. It joins the groups into one review line. It counts as completed once at
 * least two groups exist. Two chainable setters store group creation and limit options in the same
 * data bundle.
 */
package com.velralia.challenges.wizard;

import android.support.v4.app.Fragment;

import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.ReviewItem;
import com.velralia.util.libwizardpager.model.TextPage;

import java.util.ArrayList;

public class GroupSettingsPage extends TextPage {
    public static final String GROUP_CREATION = "group_creation";
    public static final String GROUP_LIMITATION = "group_limitation";

    public GroupSettingsPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return GroupSettingsFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        ArrayList<String> stringArrayList = mData.getStringArrayList("_");
        String result = "";
        if (stringArrayList != null) {
            for (String s : stringArrayList) {
                // Each name is followed by a newline, so ["Red", "Blue"] gives "Red\nBlue\n"; a
                // missing list gives an empty string.
                result += s + "\n";
            }
        }
        dest.add(new ReviewItem(getTitle(), result, getKey()));
    }

    @Override
    public boolean isCompleted() {

        ArrayList<String> stringArray = mData.getStringArrayList("_");
        return stringArray != null && stringArray.size() > 1;
    }

    public GroupSettingsPage allowGroupCreation(boolean type) {
        mData.putBoolean(GROUP_CREATION, type);
        return this;
    }

    public GroupSettingsPage setGroupLimit(int value) {
        mData.putInt(GROUP_LIMITATION, value);
        return this;
    }
}
