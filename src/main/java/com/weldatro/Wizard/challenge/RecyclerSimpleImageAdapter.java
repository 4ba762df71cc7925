package com.weldatro.Wizard.challenge;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import java.util.ArrayList;

/**
 * Display-only horizontal list of icon resource ids, with no selection state.
 */
public class RecyclerSimpleImageAdapter extends RecyclerView.Adapter<RecyclerSimpleImageAdapter.ViewHolder> {
    private static String TAG = "RecyclerSimpleImageAdapter";
    private static ArrayList<String> mDataset;
    private ArrayList<Integer> mDatasetIcons;
    private Context mContext;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RobotoTextView mTextView;
        public SimpleDraweeView mImageView;

        public ViewHolder(View v) {
            super(v);
            mTextView = (RobotoTextView) v.findViewById(R.id.text1);
            mImageView = (SimpleDraweeView) v.findViewById(R.id.imageView);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerSimpleImageAdapter(Context context) {
        mContext = context;
        mDatasetIcons = new ArrayList<>();
    }

    /**
     * Replaces the whole list instead of appending, so calling it again with the same ids does not
     * duplicate them.
     */
    public void addItems(ArrayList<Integer> images) {
        int mSize = mDatasetIcons.size();
        mDatasetIcons.clear();
        mDatasetIcons.addAll(images);
        notifyDataSetChanged();
        Log.d(TAG, "mDatasetIcons: " + mDatasetIcons.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_simple_image_list, parent, false);
        Log.d(TAG, "onCreateViewHolder()  ");
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder() : " + position);

        // The path is the resource id as a decimal string, which Fresco's "res" scheme resolves to
        // a local drawable.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(mDatasetIcons.get(position)))
                .build();
        holder.mImageView.setImageURI(uri);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count follows the icon list, which starts empty until addItems is called.
        return mDatasetIcons.size();
    }
}
