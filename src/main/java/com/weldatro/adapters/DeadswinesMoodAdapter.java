package com.weldatro.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;

public class DeadswinesMoodAdapter extends RecyclerView.Adapter<DeadswinesMoodAdapter.ViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * -1 means no mood chosen, so every icon starts in its off state.
     */
    private int selectedItem = -1;
    private Context mContext;
    private boolean Debug = true;
    /**
     * moodOff and moodOn are indexed by adapter position and must keep the same length and order;
     * the item count comes from moodOn.
     */
    private Integer[] moodOff = new Integer[]{
        R.drawable.nastroj_super_off,
        R.drawable.nastroj_spoko_off,
        R.drawable.nastroj_srednio_off,
        R.drawable.nastroj_smutek_off,
    };
    private Integer[] moodOn = new Integer[]{
        R.drawable.nastroj_super_on,
        R.drawable.nastroj_spoko_on,
        R.drawable.nastroj_srednio_on,
        R.drawable.nastroj_smutek_on
    };

    /**
     * -1 means no custom layout was given, and onCreateViewHolder falls back to the default item
     * layout.
     */
    int layoutToUse = -1;
    private void log(String msg) {
        if (Debug) {
            Log.d(TAG, msg);
        }
    }

    public interface activitySelectedInterface {
        void onActivityClicked(int position);
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public DeadswinesMoodAdapter(Context context) {
        mContext = context;
        // select item for purpose
        selectedItem = -1;
    }

    public DeadswinesMoodAdapter(Context context, int layout) {
        mContext = context;
        // select item for purpose
        selectedItem = -1;
        layoutToUse = layout;
    }

    public void selectItem(int position) {
        selectedItem = position;
        // Full refresh, so the previously selected mood reverts to its off drawable.
        notifyDataSetChanged();
    }
    public int getSelectedItem() {
        return selectedItem;
    }
    public void setListener(activitySelectedInterface listener) {
        mListener = listener;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v;
        // Both layouts must contain a SimpleDraweeView with id imageView, which ViewHolder looks
        // up.
        if( layoutToUse != -1) {
            v = LayoutInflater.from(parent.getContext()).inflate(layoutToUse, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_workout_type, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        log("onBindViewHolder - START: " + position);
        Uri uriToUse;
        // The selected position shows its on drawable and every other position its off one; a
        // recycled view is always overwritten.
        if (position == selectedItem) {
            uriToUse = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(moodOn[position]))
                    .build();
        } else {
            uriToUse = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(moodOff[position]))
                    .build();

        }

        log("onBindViewHolder - URI2: " + uriToUse);
        holder.mImageView.setImageURI(uriToUse);

        log("onBindViewHolder - END");
    }
    activitySelectedInterface mListener;

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return moodOn.length;
    }


    @Override
    public int getItemViewType(int position) {
        boolean isSelected = (position == selectedItem);
        // The selected item reports view type 2 and the rest 1, so the two kinds are recycled
        // separately.
        return (isSelected)? 2: 1;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView mImageView;
        public View holderView;

        public ViewHolder(View v) {
            super(v);
            holderView = v;
            holderView.setOnClickListener(this);
            mImageView = (SimpleDraweeView) v.findViewById(R.id.imageView);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the adapter is mid-update; selecting -1 shows
            // every mood as off.
            int position = getAdapterPosition();
            selectItem(position);
            if (mListener != null) mListener.onActivityClicked(position);
        }
    }


}
