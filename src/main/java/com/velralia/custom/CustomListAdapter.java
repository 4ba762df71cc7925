/*
 * Array adapter that adds one extra row after its data for a load-more button and shows an
 * empty-state row when there is no data. getCount adds that row and getItemViewType classifies
 * each position. getView hands each type to one of three abstract view factories that subclasses
 * implement.
 */
package com.velralia.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class CustomListAdapter<T> extends ArrayAdapter<T> {

    static final int ITEM = 0;
    static final int BUTTON = 1;
    static final int EMPTY = 2;

    private static final String TAG = CustomListAdapter.class.getSimpleName();

    public CustomListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * With no data the only row is the empty one, and it is disabled; once any item exists, every
     * row is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return getCount() > 1;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    /**
     * With no data getCount is 1, so row 0 is EMPTY; otherwise the last row is BUTTON. For 3
     * items, rows 0-2 are ITEM and row 3 is BUTTON.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (getCount() == 1 && position==0)
            viewType = EMPTY;
        else if (position == getCount() - 1)
            viewType = BUTTON;
        else
            viewType = ITEM;

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    public abstract View itemView(int position, View convertView, ViewGroup parent);
    public abstract View loadMoreView(int position, View convertView, ViewGroup parent);
    public abstract View emptyView(int position, View convertView, ViewGroup parent);


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);

        // The load-more view is built for every position and kept only for BUTTON. It is hidden
        // while getCount is 20 or less, so 19 items hide it and 20 items show it.
        view = loadMoreView(position, convertView, parent);

        if (type == BUTTON && getCount() <= 20)
            view.setVisibility(View.GONE);

        switch (type) {
            case ITEM:
                view = itemView(position, convertView, parent);
                break;

            case BUTTON:

                break;

            case EMPTY:
                view = emptyView(position, convertView, parent);
                break;

            default:
                view = null;
                break;
        }

        return view;
    }

}
