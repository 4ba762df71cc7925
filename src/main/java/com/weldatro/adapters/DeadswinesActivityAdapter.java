package com.weldatro.adapters;

import android.content.ContentResolver;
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
import com.velralia.tracker.WorkoutType;

import java.util.ArrayList;
import java.util.Arrays;

public class DeadswinesActivityAdapter extends RecyclerView.Adapter<DeadswinesActivityAdapter.ViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    private ArrayList<String> mDataset;
    private ArrayList<Integer> mDatasetIcons;
    private int selectedItem = 0;
    private Context mContext;
    private boolean Debug = true;

    private void log(String msg) {
        if (Debug) {
            Log.d(TAG, msg);
        }
    }

    public String getName(int position) {
        return mDataset.get(position);
    }
    /**
     * Icon resource id for the same position as getName; positions outside getItemCount throw.
     */
    public Integer getIcon(int position) {

        return mDatasetIcons.get(position);
    }

    public interface activitySelectedInterface {
        void onActivityClicked(int position);
    }
    // Provide a suitable constructor (depends on the kind of dataset)
    public DeadswinesActivityAdapter(String[] myDataset, Context context) {
        mContext = context;
        // Names are copied into a list and the icon list below is filled index for index, so both
        // lists always have the same length.
        mDataset = new ArrayList<>(Arrays.asList(myDataset));
        mDatasetIcons = new ArrayList<>();
        for (int i = 0; i< mDataset.size(); i++) {
            // One icon per workout name, looked up through WorkoutType in the same order as the
            // names.
            mDatasetIcons.add(WorkoutType.getActivityImage(WorkoutType.findId(mDataset.get(i)), false));
        }
        for (int i = 0; i< mDatasetIcons.size(); i++) {
            log("mDatasetIcons: " + i + " =  " + mDatasetIcons.get(i));
        }

        // select item for purpose
        selectedItem = 0;
    }

    public void selectItem(int position) {
        selectedItem = position;
        // Full refresh, so both the previously selected row and the new one rebind their
        // background.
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
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity_workout_type, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        log("onBindViewHolder - START: " + position);
        // Views are recycled, so every row must set its background: the selected row gets bg and
        // all others are reset to grey.
        if (position == selectedItem) {
            holder.holderView.setBackgroundColor(mContext.getResources().getColor(R.color.bg));
        } else {
            holder.holderView.setBackgroundColor(mContext.getResources().getColor(R.color.app_light_grey));
        }
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        log("onBindViewHolder - mDataset: " + mDataset.get(position));
        log("onBindViewHolder - mDatasetIcons: " + mDatasetIcons.get(position));

        // Fresco's res scheme takes the drawable id as decimal text in the path.
        Uri uri2 = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(mDatasetIcons.get(position)))
                .build();


        log("onBindViewHolder - URI2: " + uri2);
        holder.mImageView.setImageURI(uri2);

        log("onBindViewHolder - END");
    }
    activitySelectedInterface mListener;

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean isSelected = (position == selectedItem);
        // The selected row reports view type 2 and others 1, so RecyclerView keeps separate holder
        // pools for them.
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
            // getAdapterPosition returns -1 while the adapter is mid-update; selecting -1 leaves
            // no row highlighted, and the listener gets -1 too.
            int position = getAdapterPosition();
            selectItem(position);
            if (mListener != null) mListener.onActivityClicked(position);
        }
    }
    public static Uri ResourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(resID)
                + '/' + context.getResources().getResourceTypeName(resID)
                + '/' + context.getResources().getResourceEntryName(resID));
    }


}
