/*
 * Backs a checkbox list of workout types that chooses which activity types a challenge allows.
 * checkedMap records unchecked positions, so an absent key means checked and every item starts
 * checked. Each checkbox change updates the map and calls validateChecks. validateChecks marks the
 * owning fragment complete when at least one item is checked, notifies its listener, and rebuilds
 * the challenge's activity-type list from the checked names. selectAll and deSelectAll rewrite the
 * map and rebind all rows.
 */
package com.weldatro.Wizard.challenge;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.tracker.WorkoutType;
import com.velralia.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private static String TAG = "MyAdapter";
    private static ArrayList<String> mDataset;
    private ArrayList<Integer> mDatasetIcons;
    private Context mContext;
    /**
     * Static so the static ViewHolder can update it directly; each new MyAdapter replaces it with
     * an empty map. Keys are adapter positions, and stored values are always false.
     */
    private static HashMap<Integer, Boolean> checkedMap;

    private FragmentStep03_DozwoloneTypyAktywnosci mFragment;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        public RobotoTextView mTextView;
        public SimpleDraweeView mImageView;
        public AppCompatCheckBox mCheckBox;
        private FragmentStep03_DozwoloneTypyAktywnosci mFragment;
        private MyAdapter mParent;

        public ViewHolder(View v, FragmentStep03_DozwoloneTypyAktywnosci frag, MyAdapter parent) {
            super(v);
            mTextView = (RobotoTextView) v.findViewById(R.id.text1);
            mImageView = (SimpleDraweeView) v.findViewById(R.id.imageView);
            mCheckBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox);
            mCheckBox.setOnCheckedChangeListener(this);
            mParent = parent;
            mFragment = frag;

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking puts the position into the map and checking removes it. Binding calls
            // setChecked, which also lands here when the state differs, so validateChecks runs
            // then too.
            if (!isChecked) { // if != checked, we add it to hashmap
                checkedMap.put(new Integer(getAdapterPosition()), new Boolean(isChecked));
            } else { //remove from from list if exist
                checkedMap.remove(new Integer(getAdapterPosition()));
            }
            mParent.validateChecks();

        }

    }

    public void validateChecks() {
        Log.d(TAG, "validateChecks: ");
        Log.d(TAG, "checkedMap.size() " + checkedMap.size());
        Log.d(TAG, "mDataset.size() " + mDataset.size());
        // A map size equal to the list size means every item is unchecked. For example, 4 types
        // after deSelectAll give 4 keys, so the step is incomplete; ticking one removes its key,
        // leaving 3, and the step becomes complete.
        if (checkedMap.size() == mDataset.size()) {
            mFragment.setFragmentCompleted(false);
            mFragment.notifyListener(false);

            Log.d(TAG, "validateChecks: false - we dont have any item checked ");
        } else {
            mFragment.setFragmentCompleted(true);
            mFragment.notifyListener(true);
            Log.d(TAG, "validateChecks: true - we have atleast one item checked ");
        }

        // The challenge's list is cleared and rebuilt, in list order, from checked items, meaning
        // positions absent from the map.
        mFragment.getParentActivity().getChallange().activityTypeClear();

        for (int i = 0; i < mDataset.size(); i++) {
            if (!checkedMap.containsKey(i)) {
                mFragment.getParentActivity().getChallange().addActivityType(mDataset.get(i));
            }
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public MyAdapter(String[] myDataset, Context context, FragmentStep03_DozwoloneTypyAktywnosci fragment) {

        mDataset = new ArrayList<>(Arrays.asList(myDataset));
        // Drops the last array entry first, so every position and count afterwards refers to the
        // shortened list.
        mDataset.remove(mDataset.size() - 1); //remove last element
        mContext = context;
        mFragment = fragment;
        checkedMap = new HashMap<>();
        // Icons are resolved once here, index-aligned with mDataset, and reused on every bind.
        mDatasetIcons = new ArrayList<>();
        for (int i = 0; i < mDataset.size(); i++) {
            mDatasetIcons.add(WorkoutType.getActivityImage(WorkoutType.findId(mDataset.get(i)), false));
        }

        // Repeats validateChecks' check and rebuild. With the map just emptied, every item counts
        // as checked, so the fragment starts complete and the challenge receives every type. If
        // the shortened list is empty, 0 equals 0 and the step starts incomplete.
        if (checkedMap.size() == mDataset.size()) {
            mFragment.setFragmentCompleted(false);
            mFragment.notifyListener(false);
            Log.d(TAG, "validateChecks: false - we dont have any item checked ");
        } else {
            mFragment.setFragmentCompleted(true);
            mFragment.notifyListener(true);
            Log.d(TAG, "validateChecks: true - we have atleast one item checked ");
        }

        mFragment.getParentActivity().getChallange().activityTypeClear();

        for (int i = 0; i < mDataset.size(); i++) {
            if (!checkedMap.containsKey(i)) {
                mFragment.getParentActivity().getChallange().addActivityType(mDataset.get(i));
            }
        }
    }

    public void selectAll() {
        // An empty map means every row is checked. Rebinding calls setChecked, and
        // onCheckedChanged fires only for rows whose state changes; that is the only path here
        // that updates the fragment and the challenge.
        checkedMap.clear();
        notifyDataSetChanged();
    }

    public void deSelectAll() {
        checkedMap.clear();
        // Putting every position into the map marks all rows unchecked.
        for (int i = 0; i < mDataset.size(); i++) {
            checkedMap.put(new Integer(i), new Boolean(false));
        }
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_workout_type_checked, parent, false);

        ViewHolder vh = new ViewHolder(v, mFragment, this);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextView.setText(WorkoutType.getActivityText(WorkoutType.findId(mDataset.get(position))));
        // The Fresco drawee loads a res-scheme URI whose path is the drawable resource id.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(mDatasetIcons.get(position)))
                .build();

        holder.mImageView.setImageURI(uri);

        // A key in the map means unchecked; setting the state here overrides whatever a recycled
        // holder last showed.
        if (checkedMap.containsKey(new Integer(position))) {
            holder.mCheckBox.setChecked(false);
        } else {
            holder.mCheckBox.setChecked(true);
        }

    }

    public static Uri ResourceToUri(Context context, int resID) {
        return Uri.parse("android.resource://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
