/*
 * RecyclerView row holder that can also act as an empty-list placeholder. When its view contains
 * the no-items button, it binds that layout, text and button, and forwards button clicks to the
 * subclass's onClickAbstract. Rows without that button leave the three public fields null.
 */
package com.weldatro.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velralia.R;

public abstract class BaseEmptyView extends RecyclerView.ViewHolder {

	View view;
	public LinearLayout baseLayoutNoItems;
	public TextView baseTvText;
	public Button baseBtnAction;
	public BaseEmptyView(View v) {
		super(v);
		view = v;

		if (v.findViewById(R.id.btn_no_items) != null)
		{
			baseLayoutNoItems = (LinearLayout) v.findViewById(R.id.layout_no_items);
			baseTvText = (TextView) v.findViewById(R.id.tv_text);
			baseBtnAction = (Button) v.findViewById(R.id.btn_no_items);
			baseBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickAbstract(view);
				}
			});
		}
	}


	/**
	 * Repeats the constructor's check, so it is true exactly when the base fields were bound.
	 */
	public boolean isEmptyView() {
		return view.findViewById(R.id.btn_no_items) != null;
	}

	public abstract void onClickAbstract(View view);
}
