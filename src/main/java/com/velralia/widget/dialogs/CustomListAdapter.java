/*
 * Builds the rows of a dialog's string list by inflating the given layout and filling its text
 * view. The text, size, alignment and colour come from static fields on CustomListDialog, so those
 * fields must be set before the list is shown.
 */
package com.velralia.widget.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velralia.R;

class CustomListAdapter extends ArrayAdapter<String> {
	 
	private String[] mItems;
	private TextView mItemView;
	private int mRes;
	
	CustomListAdapter(Context _context, int _res, String[] _items) {
		super(_context, _res, _items);
		mRes = _res;
		mItems = _items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    View v = convertView;
	    // Recycled rows are reused, so each row's styling is set again every time rather than only
	    // on inflation.
	    if (v == null) {
	        v = LayoutInflater.from(getContext()).inflate(mRes, null);
	    }
	    mItemView = (TextView) v.findViewById(R.id.item_dialog_list_item);
	    mItemView.setText(mItems[position]);
	    mItemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CustomListDialog.mItemTextSize);
	    // Vertical centring is always added to the horizontal gravity derived from the dialog's
	    // alignment setting.
	    mItemView.setGravity(CustomListDialog.getGravityFromAlignment(CustomListDialog.mItemAlignment) | Gravity.CENTER_VERTICAL);
	    
	    try {
	    	mItemView.setTextColor(CustomListDialog.mItemColour);
		      
	    }
	    catch (Exception e) {
    	}
	    return v;
	}
}
