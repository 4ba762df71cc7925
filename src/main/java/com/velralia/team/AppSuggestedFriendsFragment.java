/*
 * Loads pages of user profiles from the server into a RecyclerView and lets the user invite each
 * one with a checkbox. The first page is requested as soon as injection finishes, and onRefresh
 * restarts from page one. mPage is bumped before each request and rolled back when a page comes
 * back empty or fails, so the next call asks for the same page again. Invites are POSTed one at a
 * time; profiles invited successfully are kept in mInvitedProfiles so their checkbox stays hidden
 * when rows are rebound.
 */
package com.velralia.team;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Profile;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recyclerview)
public class AppSuggestedFriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created lazily in getRequestUrl and then reused for later pages, so the non-search listing
     * keeps one seed.
     */
    String seed;
    /**
     * One-based number of the page most recently requested; 0 means no page has been requested
     * yet.
     */
    int mPage;

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;
    private FriendsAdapter mAdapter;
    private ArrayList<Profile> mResults;
    private LinearLayoutManager mLayoutManager;
    private String mSearch;
    /**
     * Membership checks depend on Profile's equals and hashCode.
     */
    private final Set<Profile> mInvitedProfiles = new HashSet<>();
    boolean searchMode, mNetworkRequestFinished;

    @AfterInject
    void afterInject() {
        // Runs before the views exist, so the first request starts as early as possible.
        updateOnline();
    }

    @AfterViews
    void afterViews() {
        ptrLayout.setOnRefreshListener(this);
        // The pull gesture is disabled here, so a swipe does not trigger onRefresh while this
        // stays false.
        ptrLayout.setEnabled(false);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onRefresh() {
        // Setting mPage to 0 makes updateOnline request page 1, and that result clears the old
        // list.
        mNetworkRequestFinished = false;
        mPage = 0;
        updateOnline();
    }

    private void updateOnline() {
        // Incremented first so that getRequestUrl uses the new page; for example, 0 becomes 1 on
        // the first load.
        mPage++;

        GetRequest getProfiles = new GetRequest(getRequestUrl(), getActivity());
        Type collectionType = new TypeToken<List<Profile>>() {
        }.getType();
        spiceManager.execute(getProfiles, new WeBikeResponse<List<Profile>>(getActivity(), collectionType) {
            @Override
            public void handleRequestResult() {
                mNetworkRequestFinished = true;
                // Page 1 replaces the list, and later pages append to it.
                if (mPage == 1) {
                    if (mResults == null)
                        mResults = new ArrayList<Profile>();
                    else
                        mResults.clear();
                }
                // An empty page steps mPage back, so the next load asks for the same page, and the
                // list gains nothing.
                if (getResponse().size() == 0)
                    mPage--;

                mResults.addAll(getResponse());

                getAdapter().notifyDataSetChanged();
                ptrLayout.setRefreshing(false);
            }

            @Override
            public void handleRequestError(String errorMessage) {
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                // Undoes the increment from updateOnline, so a retry requests the same page.
                mPage--;
                ptrLayout.setRefreshing(false);
            }
        });
    }

    private FriendsAdapter getAdapter() {
        if (mAdapter == null) {
            // mResults is shared with the adapter, so it must be the same list object that
            // handleRequestResult later clears and fills; it is only created here if a response
            // has not already created it.
            if (mResults == null)
                mResults = new ArrayList<>();
            mAdapter = new FriendsAdapter(mResults);
        }
        return mAdapter;
    }

    public String getRequestUrl() {
        // Thumbnail side in pixels; at density 2.0 it is 150, which gives "/thumb:150x150".
        int side = (int) (75f * getResources().getDisplayMetrics().density);
        String size = "/thumb:" + side + "x" + side;
        String mUrl = "";
        // searchMode chooses between a listing filtered by the cleaned mSearch and a seeded
        // listing, both with 20 per page.
        if (searchMode)
            mUrl = "/users" + "/limit:20" + "/szukaj:" + Tools.getCleanString(mSearch) + "/strona:" + mPage + size;
        else {
            if(seed == null)
                seed = String.valueOf(System.currentTimeMillis()).substring(7);
            mUrl = "/users" + "/limit:20" + "/seed:" + seed + "/strona:" + mPage + size;
        }
        return mUrl;
    }

    private class FriendsAdapter extends RecyclerView.Adapter<FriendView> {

        private List<Profile> profiles;

        private FriendsAdapter(List<Profile> profile) {
            this.profiles = profile;
        }

        @Override
        public FriendView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_suggested_friend, viewGroup, false);
            return new FriendView(v);
        }

        @Override
        public void onBindViewHolder(FriendView courseViewHolder, int i) {
            Profile p = profiles.get(i);
            courseViewHolder.setProfile(p);
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }
    }

    private class FriendView extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        SimpleDraweeView ivPic;
        TextView tvName;
        CheckBox cbSelect;
        Profile p;

        public void setProfile(Profile profile) {
            p = profile;
            Uri uri = Uri.parse(p.getPhotoUrl());
            ivPic.setImageURI(uri);
            tvName.setText(p.getFirst_name());
            // A profile counts as invited if the server says so or if an invite succeeded during
            // this session.
            boolean invited = p.isInvited() || mInvitedProfiles.contains(p);
            cbSelect.setVisibility(invited ? View.GONE : View.VISIBLE);
            // The listener is detached while the box is reset, because a recycled holder may still
            // be checked and setChecked would otherwise fire onCheckedChanged and send an invite.
            cbSelect.setOnCheckedChangeListener(null);
            cbSelect.setChecked(false);
            cbSelect.setOnCheckedChangeListener(this);

        }

        public FriendView(View itemView) {
            super(itemView);
            ivPic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);

            itemView.setOnClickListener(this);
            cbSelect.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the profile details screen for the profile bound to this row.
            ProfileDetailsActivity_.intent(getActivity()).profile(p).start();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This runs on both checking and unchecking; only checking sends the invite POST,
            // which has no body.
            if(!isChecked)
                return;
            if(p.isInvited() || mInvitedProfiles.contains(p))
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.invitation_already_sent), Toast.LENGTH_SHORT).show();
            else{
                // Captured so that the success callback records the profile that was actually
                // invited, even if this holder is rebound to another profile before the response
                // arrives.
                final Profile invitee = p;
                PostRequest request = new PostRequest("/users" + "/" + p.getId() + "/invite",null, getActivity());
                spiceManager.execute(request, new WeBikeResponse<Object>(getActivity(), Object.class) {
                    @Override
                    public void handleRequestResult() {
                        mInvitedProfiles.add(invitee);
                        // The checkbox is not hidden here; it disappears the next time the row is
                        // bound.
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.successful), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void handleRequestError(String errorMessage) {

                    }
                });
            }
        }
    }
}
