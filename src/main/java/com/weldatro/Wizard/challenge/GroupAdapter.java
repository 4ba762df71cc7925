/*
 * Backs a RecyclerView with an append-only list of group names, shown in the platform's
 * single-line list row.
 */
package com.weldatro.Wizard.challenge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List of the group names created in the group step, one text row each.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {
    private final ArrayList<String> mDataset = new ArrayList<>();
    private final Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public ViewHolder(View v) {
            super(v);
            // text1 is the single TextView of simple_list_item_1.
            mTextView = (TextView) v.findViewById(android.R.id.text1);
        }
    }

    public GroupAdapter(Context context) {
        mContext = context;
    }

    public void addItem(String name) {
        mDataset.add(name);
        // Notifying only the new last index inserts one row instead of rebinding the whole list.
        notifyItemInserted(mDataset.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
