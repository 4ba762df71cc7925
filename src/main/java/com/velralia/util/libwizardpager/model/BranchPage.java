package com.velralia.util.libwizardpager.model;

import java.util.ArrayList;

/**
 * Choice page whose chosen option decides which child pages follow it.
 */
public abstract class BranchPage extends SingleFixedChoicePage {

    private final int mDrawable;
    private final ArrayList<Integer> mChoiceDrawables = new ArrayList<>();
    private final ArrayList<PageList> mBranches = new ArrayList<>();

    public BranchPage(ModelCallbacks callbacks, String title) {
        this(callbacks, title, 0);
    }

    public BranchPage(ModelCallbacks callbacks, String title, int drawable) {
        super(callbacks, title);
        mDrawable = drawable;
    }

    /**
     * Adds a choice (with an icon, 0 for none) and the pages shown after it.
     */
    public BranchPage addBranch(String choice, int drawable, Page... childPages) {
        mChoices.add(choice);
        mChoiceDrawables.add(drawable);
        mBranches.add(new PageList(childPages));
        return this;
    }

    public int getDrawable() {
        return mDrawable;
    }

    public int getOptionDrawable(int position) {
        return mChoiceDrawables.get(position);
    }

    @Override
    public Page findByKey(String key) {
        if (getKey().equals(key)) {
            return this;
        }
        for (PageList branch : mBranches) {
            Page found = branch.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
        int chosen = mChoices.indexOf(mData.getString("_"));
        if (chosen >= 0) {
            mBranches.get(chosen).flattenCurrentPageSequence(dest);
        }
    }

    /**
     * The tree is reported first, so listeners see the new page sequence with the data change.
     */
    @Override
    public void notifyDataChanged() {
        mCallbacks.onPageTreeChanged();
        super.notifyDataChanged();
    }
}
