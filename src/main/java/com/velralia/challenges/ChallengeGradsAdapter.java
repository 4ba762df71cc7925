/*
 * Lists the ChallengeGrad entries of a challenge as ranked rows, each showing place, name, photo,
 * and the value and unit for the challenge type. When showButton is set and the list holds exactly
 * 10 entries, an 11th row carrying a load-more button is added; getCount and getItemViewType use
 * the same test. The row whose id matches the stored userId is drawn orange with white text, and
 * the others get gray text. Item rows reuse recycled views through a ViewHolder kept in the view's
 * tag.
 */
package com.velralia.challenges;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeGrad;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

public class ChallengeGradsAdapter extends ArrayAdapter<ChallengeGrad> {

	private Context context;
	private Challenge ch;
  	
  	/**
  	 * Row kinds returned by getItemViewType: a normal entry or the trailing load-more button.
  	 */
  	static final int ITEM   = 0;
  	static final int BUTTON = 1;

  	private boolean showButton;

  	public ChallengeGradsAdapter(Context context, int resource, Challenge ch, boolean showButton) {
  	    // The challenge's own list backs the adapter and is passed directly to ArrayAdapter.
  	    super(context, resource, ch.getGraduated());
  	    this.context = context;
  	    this.ch = ch;
  	    this.showButton = showButton;
  	}
  	
	private static class ViewHolder {
		TextView place;
		TextView unit;
		TextView name;
		TextView distance;
		SimpleDraweeView pic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// The button row is inflated fresh each time and ignores convertView.
		int type = getItemViewType(position);
		if (type == BUTTON) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.view_load_more_button, parent, false);
			
			View btn = rowView.findViewById(R.id.btn_load_more);
			btn.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {

					// The click calls updateOnline, which has an empty body in this class.
					updateOnline();
				}
			});
			return rowView;
		} else {
			ViewHolder holder = null;
			ChallengeGrad g = (ChallengeGrad) getItem(position);
			// A recycled view is reused only if its tag is a ViewHolder; a button row has no such
			// tag, so it is replaced by a newly inflated item row.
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
				holder.pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
	
				convertView.setTag(holder);
			}
			// Place is 1-based: position 0 shows "1.".
			holder.place.setText(String.valueOf(position+1) + ".");
			holder.name.setText(g.getName());
			// -- load image
			holder.pic.setVisibility(View.VISIBLE);
			// Clearing the image first keeps a recycled row from showing another entry's photo
			// when this entry has no URL.
			holder.pic.setImageURI((Uri) null);
			if (g.hasPhotoUrl()) {
				Uri uri = Uri.parse(g.getPhotoUrl());
				holder.pic.setImageURI(uri);
			} 
			
			// Value and unit text both depend on the challenge type.
			holder.distance.setText(g.getValue(ch.getType()));
			holder.unit.setText(g.getUnit(ch.getType()));
			
			Tools.makeListBackground(convertView, position+1);
			//  highlight the row of the logged-in user
			int userId = (int) (long) new Prefs_(context).userId().get();
			if ( g.getId() == userId) {
				holder.place.setTextColor(Color.WHITE);
				holder.name.setTextColor(Color.WHITE);
				holder.distance.setTextColor(Color.WHITE);
				holder.unit.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(context.getResources().getColor(R.color.orange));
			} else {
				// Recycled rows may still have white text from a highlighted entry, so the gray
				// color is set again here.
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
		 // E.g. 10 entries with showButton give 11 rows; 9 or 12 entries give 9 or 12 rows and no
		 // button.
		 int count = super.getCount();
		 if (count == 10 && showButton) count = 11; // extra row for the load-more button
		 return count;
	 }
	
	@Override
	 public int getItemViewType(int position) {
		 // Index 10 is the extra row and exists only when the list holds exactly 10 entries and
		 // showButton is set.
		 if(super.getCount() == 10 && position == 10 && showButton)	return BUTTON;
		 return ITEM;
	 }
}
