/*
 * Feeds a ViewPager with fragments for a list of page descriptors that can change. instantiateItem
 * and destroyItem queue adds, attaches, detaches and removes in one transaction, which
 * finishUpdate commits. getItemPosition finds a fragment's page by its tag, so after add or remove
 * and notifyDataSetChanged the pager moves kept pages and destroys dropped ones. setPrimaryItem
 * keeps the menu and user-visible hint on only for the shown fragment.
 */
package com.weldatro.Wizard.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of page descriptors that can grow and shrink. Each page's fragment
 * comes from createFragment and is added under its descriptor's tag, so getTag() of a page
 * fragment is its descriptor's tag. A removed page's fragment is removed from the manager.
 */
public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final ArrayList<PageDescriptor> mDescriptors;
    private FragmentTransaction mTransaction;
    private T mCurrentFragment;

    public ArrayPagerAdapter(FragmentManager fragmentManager, ArrayList<PageDescriptor> descriptors) {
        mFragmentManager = fragmentManager;
        // Copied, so later changes to the caller's list do not reach the pager behind
        // notifyDataSetChanged.
        mDescriptors = new ArrayList<>(descriptors);
    }

    protected abstract T createFragment(PageDescriptor desc);

    public void add(PageDescriptor desc) {
        mDescriptors.add(desc);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Example: with tags a, b, c, remove(1) makes getItemPosition give b POSITION_NONE, so
        // destroyItem removes its fragment, and c moves from position 2 to 1.
        mDescriptors.remove(position);
        notifyDataSetChanged();
    }

    public T getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return mDescriptors.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mDescriptors.get(position).getTitle();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        PageDescriptor desc = mDescriptors.get(position);
        // A fragment left detached by destroyItem, or restored by the manager, is reattached
        // instead of created again. Descriptor tags must therefore be unique.
        T fragment = (T) mFragmentManager.findFragmentByTag(desc.getFragmentTag());
        if (fragment == null) {
            fragment = createFragment(desc);
            mTransaction.add(container.getId(), fragment, desc.getFragmentTag());
        } else {
            mTransaction.attach(fragment);
        }
        // A new page that is not the shown one starts with its menu and hint off until
        // setPrimaryItem selects it.
        if (fragment != mCurrentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    /**
     * Pages still listed are only detached; pages no longer listed are removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        if (getItemPosition(object) == POSITION_NONE) {
            mTransaction.remove((Fragment) object);
        } else {
            mTransaction.detach((Fragment) object);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        T fragment = (T) object;
        if (fragment != mCurrentFragment) {
            if (mCurrentFragment != null) {
                mCurrentFragment.setMenuVisibility(false);
                mCurrentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            // Committed at once, so the next instantiateItem finds these fragments by tag.
            // Allowing state loss avoids an exception when the pager updates after the state was
            // saved.
            mTransaction.commitNowAllowingStateLoss();
            mTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its fragment, matched to the pager's child through the fragment's
        // view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * A page's position is looked up by its fragment tag.
     */
    @Override
    public int getItemPosition(Object object) {
        String tag = ((Fragment) object).getTag();
        for (int i = 0; i < mDescriptors.size(); i++) {
            if (mDescriptors.get(i).getFragmentTag().equals(tag)) {
                return i;
            }
        }
        // A fragment whose tag no longer has a descriptor reports POSITION_NONE and is removed in
        // destroyItem.
        return POSITION_NONE;
    }
}
