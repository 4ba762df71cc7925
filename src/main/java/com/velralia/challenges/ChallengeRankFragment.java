/*
 * Shows a challenge's ranking in a RecyclerView with sticky section headers, together with the
 * challenge total and the current user's rank. afterViews builds Wrapper items from the Challenge
 * argument: for non-competition types the first ten graduates followed by the friends' graduates,
 * for competition types the groups. ChallengeGradAdapter shows these items, and its header ids
 * split them into sections. setupTotal and setupMyRank fill the summary views from the same
 * Challenge, reading the user's photo from the local Profile table. Tapping a group row swaps the
 * container for that group's member list.
 */
package com.velralia.challenges;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.j256.ormlite.dao.Dao;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeGrad;
import com.velralia.model.ChallengeGroup;
import com.velralia.model.Profile;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_challenge_rank)
public class ChallengeRankFragment extends Fragment {

	@ViewById(R.id.recycled_view) RecyclerView recyclerView;
	@ViewById(R.id.ptr_layout) SwipeRefreshLayout ptrLayout;
	@ViewById(R.id.tv_participants) TextView tvParticipants;
	@ViewById(R.id.tv_graduated) TextView tvGraduated;

	/**
	 * Kept between view rebuilds so afterViews can empty the old one and remove its decoration.
	 */
	ChallengeGradAdapter adapter = null;
	private StickyRecyclerHeadersDecoration itemDecor = null;

	@Pref Prefs_ prefs;
	
	@OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class) Dao<Profile, Integer> profileDao;

	@FragmentArg Challenge ch;
	@FragmentArg int mode;

	@ViewById(R.id.tv_place) TextView tvPlace;
	@ViewById(R.id.tv_place_label) TextView tvPlaceLabel;
	@ViewById(R.id.tv_value) TextView tvValue;
	@ViewById(R.id.tv_value_text) TextView tvValueText;
	@ViewById(R.id.layout_my_rank) View layoutMyRank;
	@ViewById(R.id.iv_pic) SimpleDraweeView ivProfile;
	
	@AfterViews void afterViews() {
		// When the views are rebuilt, the old rows are cleared and the old header decoration is
		// removed, so decorations don't stack.
		if (adapter != null) {
            adapter.grads.clear();
            adapter.notifyDataSetChanged();
            recyclerView.removeItemDecoration(itemDecor);
            recyclerView.invalidate();
        }
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		
		final ArrayList<Wrapper> allGrads = new ArrayList<Wrapper>();
		
		// A type containing "COMPETITION" ranks groups instead of people.
		if(!ch.getType().contains("COMPETITION")) {
			// top ten of all graduates, then the friends
			int added = 0;
			for(ChallengeGrad cg : ch.getGraduated()) {
				// Caps the top list at ten entries, however long the graduated list is.
				if(added >=10) break;
				// Forces top-list entries into the top-list section (header id 1), whatever their
				// friend flag was.
				cg.setFriend(false);
				allGrads.add(new Wrapper(cg));
				added++;
			}
			// Friends keep their own friend flag, which decides their header section.
			for(ChallengeGrad g : ch.getFriendsGrads()) {
				allGrads.add(new Wrapper(g));
			}
		}
		else {
			for(int i = 0; i < ch.getGroups().size(); i++) {
				allGrads.add(new Wrapper(ch.getGroups().get(i)));
			}
		}
		
		adapter = new ChallengeGradAdapter(allGrads);
		recyclerView.setAdapter(adapter);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		// The decoration draws one header for each run of rows that share a getHeaderId value.
		itemDecor = new StickyRecyclerHeadersDecoration(adapter);

		recyclerView.addItemDecoration(itemDecor);
		tvParticipants.setText(ch.getParticipantsCount());
		tvGraduated.setText(ch.getGraduatedFinishCountString());
		
		setupTotal();
		setupMyRank();
	}
	
	private void setupMyRank() {
		// Non-participants have no rank, so the section is hidden.
		if(!ch.isParticipant()) {
			layoutMyRank.setVisibility(View.GONE);
		}
		else {
			layoutMyRank.setVisibility(View.VISIBLE);
			try {
				// The stored user id is unboxed to long and narrowed to int to match the Dao's
				// Integer key.
				Profile p = profileDao.queryForId((int) (long) prefs.userId().get());
				Uri uri = Uri.parse(p.getPhotoUrl());
				ivProfile.setImageURI(uri);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(ch.getType().contains("COMPETITION")) {
				tvPlaceLabel.setText(getString(R.string.group_rank));
			}
			tvPlace.setText(ch.getRank());
		}
	}
	
	private void setupTotal() {
		
		NumberFormat nfKm = new DecimalFormat("##########.##");
		// Distance, calorie and figure types show the total divided by 1000, formatted with up to
		// two decimals and no grouping.
		if(ch.getType().equals("MAKE_KM") || ch.getType().contains("DISTANCE") || ch.getType().contains("CALORIES") || ch.getType().contains("FIGURE")) {
			tvValue.setText(nfKm.format(ch.getTotalValue()/1000L));
		}
		// Time trials show the total as a duration; any other type leaves tvValue as it was.
		if(ch.getType().equals("TIME_TRIAL")) {
			tvValue.setText(Tools.getDurationString(ch.getTotalValue()));
		}
		tvValueText.setText(getTotalUnit());
	}
	
	/**
	 * Uses the same type checks as setupTotal; unknown types get an empty label.
	 */
	private String getTotalUnit() {
		if(ch.getType().equals("MAKE_KM")  || ch.getType().contains("DISTANCE")) {
			return getString(R.string.challenge_total) + " " + getString(R.string.km);
		}
		else if(ch.getType().contains("CALORIES") || ch.getType().contains("FIGURE")) {
			return getString(R.string.challenge_total) + " " + getString(R.string.kcal);
		}
		else if(ch.getType().equals("TIME_TRIAL")) {
			return getString(R.string.total_time);
		}
		else {
			return "";
		}
	}
	/**
	 * Exactly one field is set by each constructor; the adapter reads which one is non-null to
	 * choose the view type, the binding and the header.
	 */
	public class Wrapper
	{
		public ChallengeGrad challengeGrad = null;
		public ChallengeGroup group = null;
		
		public Wrapper(ChallengeGrad grad) {
			challengeGrad = grad;
			group = null;
		}
		public Wrapper(ChallengeGroup group) {
			this.group = group;
			this.challengeGrad = null;
		}
	}

	private class ChallengeGradAdapter extends RecyclerView.Adapter<ViewHolder> implements StickyRecyclerHeadersAdapter<GradsHeaderView> {

		private List<Wrapper> grads;

		private ChallengeGradAdapter(List<Wrapper> grads) {
			this.grads = grads;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			ViewHolder holder = null;
			// Type 1 is a graduate and type 2 is a group, as getItemViewType returns; both use the
			// same row layout.
			if (viewType == 1) {
				View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_grad, viewGroup, false);
				holder = new GradutateView(v);
			}
			else if(viewType == 2) {
				View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_grad, viewGroup, false);
				holder = new GroupView(v);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int i) {
			final Wrapper g = grads.get(i);
			// The cast matches getItemViewType, which used the same null check to create this
			// holder type.
			if(g.challengeGrad != null) {
				((GradutateView)holder).setGrad(g.challengeGrad);
			}
			else if(g.group != null) {
				((GroupView)holder).setGroup(g.group);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return grads.get(position).group != null ? 2 : 1;
		}
		@Override
		public long getHeaderId(int i) {
			// Header ids are 0 for friends, 1 for the top list and 2 for groups. Example: ten
			// top-list rows and then three friends give two headers.
			return grads.get(i).group != null ? 2 : (grads.get(i).challengeGrad.isFriend() ? 0 : 1);
		}

		@Override
		public GradsHeaderView onCreateHeaderViewHolder(ViewGroup viewGroup) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_text_header, viewGroup, false);
			return new GradsHeaderView(v);
		}

		@Override
		public void onBindHeaderViewHolder(GradsHeaderView gradsHeaderView, int i) {
			// The header text comes from the Wrapper at the section's position, using the same
			// fields as getHeaderId.
			gradsHeaderView.setGrad(grads.get(i));
		}

		@Override
		public int getItemCount() {
			return grads.size();
		}
	}

	private class GradutateView extends ViewHolder implements View.OnClickListener {
		ChallengeGrad grad;
		SimpleDraweeView ivPic;
		TextView tvName;
		TextView tvValue;
		TextView tvPlace;

		public void setGrad(ChallengeGrad grad) {
			this.grad = grad;
			Uri uri = Uri.parse(grad.getPhotoUrl());
			ivPic.setImageURI(uri);
			tvValue.setText(grad.getValue(ch.getType()));
			tvName.setText(grad.getName());
			// The place is the graduate's own place value, not the row position.
			tvPlace.setText(grad.getPlace());
		}

		public GradutateView(View v) {
			super(v);
			ivPic = (SimpleDraweeView)v.findViewById(R.id.iv_pic);
			tvName = (TextView)v.findViewById(R.id.tv_name);
			tvValue = (TextView)v.findViewById(R.id.tv_value);
			tvPlace = (TextView)v.findViewById(R.id.tv_place);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		}
	}
	
	private class GroupView extends ViewHolder implements View.OnClickListener {
		ChallengeGroup group;
		ImageView ivPic;
		TextView tvName;
		TextView tvValue;
		TextView tvPlace;

		public void setGroup(ChallengeGroup group) {
			this.group = group;
			// Before hiding the picture, the name is given the picture's height and centered
			// vertically, so the row keeps its height.
			tvName.getLayoutParams().height = ivPic.getLayoutParams().height;
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			ivPic.setVisibility(View.GONE);
			tvPlace.setText(group.getPlace());
			tvName.setText(group.getName());
			tvValue.setText(group.getValue(ch.getType()));
			// Colors are set in both branches because holders are reused; without the else, a
			// reused row would stay blue.
			if(group.isMyGroup()) {
				tvPlace.setTextColor(getResources().getColor(R.color.app_blue));
				tvName.setTextColor(getResources().getColor(R.color.app_blue));
				tvValue.setTextColor(getResources().getColor(R.color.app_blue));
			}
			else {
				tvPlace.setTextColor(getResources().getColor(R.color.material_text_primary));
				tvName.setTextColor(getResources().getColor(R.color.material_text_primary));
				tvValue.setTextColor(getResources().getColor(R.color.material_text_primary));
			}
		}

		public GroupView(View v) {
			super(v);
			ivPic = (ImageView)v.findViewById(R.id.iv_pic);
			tvName = (TextView)v.findViewById(R.id.tv_name);
			tvValue = (TextView)v.findViewById(R.id.tv_value);
			tvPlace = (TextView)v.findViewById(R.id.tv_place);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			final FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
			// The back stack entry lets Back return to this ranking from the group's list.
			ft.addToBackStack(ChallengeRankFragment.TAG);
			ft.replace(R.id.container, ChallengesMyGroupiesList_.builder().ch(ch).groupId(group.getId()).build());
			ft.commit();
		}
	}

	private class GradsHeaderView extends ViewHolder {
		TextView tvName;

		public void setGrad(Wrapper w) {
			if(w.group != null) {
				tvName.setText(R.string.groups);
			}
			else if(w.challengeGrad != null) {
				ChallengeGrad g = w.challengeGrad;
				if(g.isFriend()) {
					// Friend sections are titled to include the user only when the user takes
					// part.
					if(ch.isParticipant()) {
						tvName.setText(R.string.you_among_friends);
					}
					else {
						tvName.setText(R.string.friends);
					}
				}
				else {
					tvName.setText(R.string.top_list);
				}
			}
		}

		public GradsHeaderView(View v) {
			super(v);
			tvName = (TextView)v.findViewById(R.id.tv_text);
		}
	}
	
	/**
	 * Used as the back stack name when a group list is opened.
	 */
	public static final String TAG = "ChallengeRankFragment";

}
