/*
 * Lists the ChallengeGroup entries of a challenge as ranked rows showing place, name, and the
 * value and unit for the challenge type. With showButton set and exactly 10 groups, an 11th
 * load-more row is added; getCount and getItemViewType share that test. A group for which
 * isMyGroup is true is drawn orange with white text, and the others get gray text. Item rows reuse
 * recycled views through a ViewHolder kept in the tag.
 */
package com.velralia.challenges;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeGroup;
import com.velralia.util.Tools;

public class ChallengeGroupsAdapter extends ArrayAdapter<ChallengeGroup>{

	private Context context;
	private Challenge ch;
	
  	/**
  	 * View types returned by getItemViewType: a group row or the load-more button.
  	 */
  	static final int ITEM   = 0;
  	static final int BUTTON = 1;
  	private boolean showButton;

  	public ChallengeGroupsAdapter(Context context, int resource, Challenge ch, boolean showButton) {
  	    // The challenge's group list backs the adapter and is passed directly to ArrayAdapter.
  	    super(context, resource, ch.getGroups());
  	    this.context = context;
  	    this.ch = ch;
  	    this.showButton = showButton;
  	}
	 
	private static class ViewHolder {
		TextView place;
		TextView unit;
		TextView name;
		TextView distance;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		int type = getItemViewType(position);
		// The button row ignores convertView and is inflated anew on each call.
		if (type == BUTTON) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.view_load_more_button, parent, false);
			
			View btn = rowView.findViewById(R.id.btn_load_more);
			btn.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {

					// Calls updateOnline, whose body is empty here.
					updateOnline();
				}
			});
			return rowView;
		} else {
			ViewHolder holder = null;

			ChallengeGroup g = (ChallengeGroup) getItem(position);
			// Only a view tagged with a ViewHolder is reused; the button row lacks one, so an item
			// row is inflated instead.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_challenge_group, null);
				holder.place = (TextView) convertView.findViewById(R.id.tv_place);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
	
				convertView.setTag(holder);
			}
	
			// Place is position plus one, e.g. position 2 shows "3.".
			holder.place.setText(String.valueOf(position+1) + ".");
			holder.name.setText(g.getName());
	
			// The challenge type selects which value and unit each group shows.
			holder.distance.setText(g.getValue(ch.getType()));
			holder.unit.setText(g.getUnit(ch.getType()));
			
			Tools.makeListBackground(convertView, position+1);
			//  highlight the user's own group
			if ( g.isMyGroup()) {
				holder.place.setTextColor(Color.WHITE);
				holder.name.setTextColor(Color.WHITE);
				holder.distance.setTextColor(Color.WHITE);
				holder.unit.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(context.getResources().getColor(R.color.orange));
			} else {
				// Resetting the gray text undoes the white text a recycled row may keep from a
				// highlighted group.
				int color = context.getResources().getColor(R.color.gray_dark);
				holder.place.setTextColor(color);
				holder.name.setTextColor(color);
				holder.distance.setTextColor(color);
				holder.unit.setTextColor(color);
			}
	    
		return convertView;
		}
	}

	public void updateOnline() {
	}
	
	@Override
	 public int getCount() {
		 // E.g. 10 groups with showButton give 11 rows; any other count is returned unchanged.
		 int count = super.getCount();
		 if (count == 10 && showButton) count = 11; // extra row for the load-more button
		 return count;
	 }
	
	@Override
	 public int getItemViewType(int position) {
		 // Position 10 is the button only when exactly 10 groups exist and showButton is set;
		 // every other position is a group row.
		 if(super.getCount() == 10 && position == 10 && showButton)	return BUTTON;
		 return ITEM;
	 }
}
