/*
 * Wizard page for choosing categories; its fragment is built from the page key, and the page
 * counts as complete once at least one id is stored under "_", with a missing list counted as
 * incomplete.
 */
package com.velralia.workouts.wizard;

import android.support.v4.app.Fragment;

import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.model.ReviewItem;

import java.util.ArrayList;

public class CategoriesPage extends Page {

	public CategoriesPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	@Override
	public Fragment createFragment() {
		return CategoriesFragment.create(getKey());
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		dest.add(new ReviewItem(getTitle(), "list", getKey()));
	}

	@Override
	public boolean isCompleted() {
		ArrayList<Integer> list = mData.getIntegerArrayList("_");
		return list != null && list.size() > 0;
	}
}
