/*
 * Shows one challenge's ranking as a paged list in one of three modes: all groups, all graduates,
 * or the graduates of one group. onResume calls updateOnline until a request succeeds.
 * updateOnline advances mPage, builds the path with getRequestUrl and runs it through
 * spiceManager. The callbacks write into mResults, the same list GradsAdapter displays, and the
 * adapter's load-more row calls updateOnline for the next page. Tapping a group opens this
 * activity again in group mode, and tapping a graduate opens their profile.
 */
package com.velralia.challenges;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.custom.CustomListAdapter;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeGrad;
import com.velralia.model.ChallengeGroup;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.team.ProfileDetailsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.fragment_ptr_list)
public class ChallengeParticipantsActivity extends Activity {

	/**
	 * Picks one of the MODE_ constants; it decides the endpoint, the response type, how rows are
	 * bound, the empty text and what a tap opens.
	 */
	@Extra int mode;
	@Extra ChallengeGroup group;
	@Extra Challenge ch;
	@Extra int id;
	
	private static final String TAG = ChallengeParticipantsActivity.class.getSimpleName();
	@ViewById(android.R.id.list) ListView listView;
	
	@Pref Prefs_ prefs;
	
    /**
     * Holds ChallengeGroup items in groups mode and ChallengeGrad items otherwise. The adapter
     * wraps this exact instance, so it is cleared and refilled rather than replaced.
     */
    List mResults;
	ArrayAdapter mAdapter;
	/**
	 * Last requested page, starting at 0. It is raised before each request and lowered on an error
	 * or an empty page, so the next try asks for the same page.
	 */
	int mPage;
    /**
     * Becomes true after the first successful response; until then every onResume retries the
     * load.
     */
    boolean mNetworkRequestFinished;
    public static final int MODE_ALL_GROUPS = 1;
	public static final int MODE_ALL_GRADS = 2;
	public static final int MODE_ALL_GRADS_IN_GROUP = 3;
	
    /**
     * Creates the list and the adapter before the views exist, so afterViews and the callbacks all
     * share one adapter over one list.
     */
    @AfterInject void afterInject() {
        if (mResults == null) {
            mResults = new ArrayList();
            getAdapter();
        }
    }
	
	@AfterViews void afterViews() {
		if(mode == MODE_ALL_GROUPS) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ChallengeGroup g = (ChallengeGroup) parent.getItemAtPosition(position);
					// Passes the group's id so getRequestUrl builds the group_rank path for the
					// new screen.
					ChallengeParticipantsActivity_.intent(ChallengeParticipantsActivity.this).ch(ch).group(g).id((int) g.getId()).mode(MODE_ALL_GRADS_IN_GROUP).start();				
				}
			});
		}
		else {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ChallengeGrad g = (ChallengeGrad) parent.getItemAtPosition(position);
					ProfileDetailsActivity_.intent(ChallengeParticipantsActivity.this).profile(g.getProfile()).start();
					
				}
			});
		}
		listView.setAdapter(getAdapter());
	}

	@Override
	public void onResume(){
		super.onResume();
		// After any page has loaded, coming back to the screen does not reload; further pages come
		// only from the load-more row.
		if(!mNetworkRequestFinished) {
            updateOnline();
        }
	}
	
	private void updateOnline() {
        // Raised before the path is built, so the first call requests page 1.
        mPage++;
        GetRequest getParticipants = new GetRequest(getRequestUrl(),this);
        // Both full-rank modes use the same endpoint and get a Challenge back; groups mode reads
        // its groups, graduates mode its graduated list.
        if(mode == MODE_ALL_GROUPS || mode == MODE_ALL_GRADS) {
        	spiceManager.execute(getParticipants, new WeBikeResponse<Challenge>(this, Challenge.class) {
        		@Override
	            public void handleRequestResult() {
	                mNetworkRequestFinished = true;
	                // Page 1 replaces the list's contents; later pages append to it.
	                if (mPage == 1) {
	                    if (mResults == null) {
	                        mResults = new ArrayList<Object>();
	                    }
	                    else {
	                        mResults.clear();
	                    }
	                }
	                if(mode == MODE_ALL_GROUPS) {
	                	// An empty page rolls mPage back. Example: pages 1 and 2 loaded, page 3
	                	// comes back empty, mPage returns to 2, and the next tap asks for page 3
	                	// again.
	                	if (getResponse().getGroups().size() == 0) {
		                	mPage--;
		                }
	                	mResults.addAll(getResponse().getGroups());
	                }
	                else {
	                	if (getResponse().getGraduated().size() == 0) {
		                	mPage--;
		                }
	                	mResults.addAll(getResponse().getGraduated());
	                }	            	     
	                getAdapter().notifyDataSetChanged();
	            }

	            @Override
	            public void handleRequestError(String error) {
	            	// Failures come here too. The page is rolled back and mNetworkRequestFinished
	            	// stays false, so the next onResume tries again.
	            	mPage--;
	            }
        	});
        }
        else {
        	// A TypeToken is needed because a class literal cannot express List<ChallengeGrad> for
        	// the parser.
        	Type myResposeType = new TypeToken<List<ChallengeGrad>>() {}.getType();
        	// The group_rank endpoint returns a plain list of graduates, not a Challenge.
        	spiceManager.execute(getParticipants, new WeBikeResponse<List<ChallengeGrad>>(this, myResposeType) {
        		@Override
	            public void handleRequestResult() {
	                mNetworkRequestFinished = true;
	                if (mPage == 1) {
	                    if (mResults == null) {
	                        mResults = new ArrayList<Object>();
	                    }
	                    else {
	                        mResults.clear();
	                    }
	                }
	                if (getResponse().size() == 0) {
	                	mPage--;
	                }
	                mResults.addAll(getResponse());
	                getAdapter().notifyDataSetChanged();
	            }

	            @Override
	            public void handleRequestError(String error) {
	            	mPage--;
	            }
        	});
        }
    }
	
	private ArrayAdapter getAdapter() {
        if (mAdapter == null) {
        	if(mResults == null) mResults = new ArrayList();
            mAdapter = new GradsAdapter(this, 0, mResults);
        }
        return mAdapter;
    }
	
	/**
	 * Example: challenge 5, group 12, page 2 in group mode gives
	 * "/challenges/5/group_rank/12/limit:20/strona:2". Any other mode value gets only the paging
	 * suffix.
	 */
	public String getRequestUrl() {
		String query = "";
		if(mode == MODE_ALL_GRADS_IN_GROUP) {
			query = "/challenges/"+ch.getId()+"/group_rank/"+id;
		}
		else if(mode == MODE_ALL_GROUPS || mode == MODE_ALL_GRADS) {
			query = "/challenges/"+ch.getId()+"/full_rank";
		}
		query += "/limit:20/strona:" + mPage;
		return query;
	}
	/**
	 * Row children cached in the row's tag so a reused row skips the findViewById calls.
	 */
	private static class ViewHolder {
		TextView place;
		TextView name;
		TextView distance;
		TextView unit;
		SimpleDraweeView pic;
	}
	
	private class GradsAdapter extends CustomListAdapter {

		public GradsAdapter(Context context, int resource, List objects) {
			super(context, resource, objects);
		}

		@Override
		public View loadMoreView(int position, View convertView, ViewGroup parent) {
			// Tapping this row asks for the next page.
			View v = getLayoutInflater().inflate(R.layout.view_load_more_button, parent, false);
			v.findViewById(R.id.btn_load_more).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateOnline();
					}
			});
			return v;
		}

		@Override
		public View emptyView(int position, View convertView, ViewGroup parent) {
			// The title is set first; groups mode then overrides it and blanks the description.
			View v = getLayoutInflater().inflate(R.layout.view_no_team, parent, false);
			((TextView)v.findViewById(R.id.tv_title)).setText(R.string.no_participants_title);
			if(mode == MODE_ALL_GRADS_IN_GROUP) {
				((TextView)v.findViewById(R.id.tv_descr)).setText(R.string.no_participants_group_text);
			}
			else if(mode == MODE_ALL_GRADS){
				((TextView)v.findViewById(R.id.tv_descr)).setText(R.string.no_participants_text);
			}
			else if (mode == MODE_ALL_GROUPS) {
				((TextView)v.findViewById(R.id.tv_descr)).setText(null);
				((TextView)v.findViewById(R.id.tv_title)).setText(R.string.no_groups);
			}
			// Sets the minimum height to the list's measured height, so the empty message fills
			// the list area.
			v.setMinimumHeight(parent.getMeasuredHeight());
			return v;
		}

		@Override
		public View itemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows only count as reusable while their tag is a ViewHolder; highlighted rows drop
			// their tag below and are inflated fresh instead.
			if(convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}
			else {
				holder = new ViewHolder();
				LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_challenge_group, parent, false);
				holder.place = (TextView) convertView.findViewById(R.id.tv_place);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
				holder.pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			}
			
			
			if(mode == MODE_ALL_GROUPS) {
				ChallengeGroup gr = (ChallengeGroup)getItem(position);
				// The place number comes from the list position, not from the server: position 0
				// shows "1.".
				holder.place.setText(String.valueOf((position+1)) + ".");
				holder.name.setText(gr.getName());
				// The value and unit text depend on the challenge type.
				holder.distance.setText(gr.getValue(ch.getType()));
				holder.unit.setText(gr.getUnit(ch.getType()));
				holder.pic.setVisibility(View.GONE);
				Tools.makeListBackground(convertView, position);
				if(gr.isMyGroup()) {
					// Highlighted rows are not reused, so their white text never reaches other rows.
					convertView.setTag(null);
					holder.place.setTextColor(Color.WHITE);
					holder.name.setTextColor(Color.WHITE);
					holder.distance.setTextColor(Color.WHITE);
					holder.unit.setTextColor(Color.WHITE);
					convertView.setBackgroundColor(getResources().getColor(R.color.orange));
				}
			}
			else {
				ChallengeGrad g = (ChallengeGrad) getItem(position);
				holder.place.setText(String.valueOf((position+1)) + ".");
				holder.name.setText(g.getName());
				holder.distance.setText(g.getValue(ch.getType()));
				holder.unit.setText(g.getUnit(ch.getType()));
				Tools.makeListBackground(convertView, position);
				holder.pic.setVisibility(View.VISIBLE);
				
				if(g.hasPhotoUrl()) {
					Uri uri = Uri.parse(g.getPhotoUrl());
					holder.pic.setImageURI(uri);
				}
				else {
					// Clears the image when there is no photo, so a reused row does not keep the
					// previous person's picture.
					holder.pic.setImageURI((Uri) null);
				}
				// Highlights the row whose graduate id matches the stored user id.
				if(g.getId() == prefs.userId().get() ) {
					// Highlighted rows are not reused, so their white text never reaches other rows.
					convertView.setTag(null);
					holder.place.setTextColor(Color.WHITE);
					holder.name.setTextColor(Color.WHITE);
					holder.distance.setTextColor(Color.WHITE);
					holder.unit.setTextColor(Color.WHITE);
					convertView.setBackgroundColor(getResources().getColor(R.color.orange));
				}
			}
			return convertView;
		}
		
	}
	
}
