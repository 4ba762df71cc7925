/*
 * Shows a profile's trophies in a three-column grid, under a "collected" and a "to collect"
 * header. afterViews sets up pull-to-refresh and the grid, then calls updateOnline, which requests
 * the achievements path for the own user or for another profile's id. The result handler clears
 * the adapter's single list and refills it as header 10, achieved trophies, header 20, trophies
 * still to achieve. Headers are placeholder Trophy objects whose type drives view type, span size
 * and binding. For the own profile the achieved trophies are also written to the local ORMLite
 * table. Tapping a trophy cell opens TrophyDetailsActivity with that trophy.
 */
package com.velralia.trophies;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.Trophy;
import com.velralia.model.TrophyArrayList;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Prefs_;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_recyclerview)
public class TrophiesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = TrophiesListFragment.class.getSimpleName();
    @FragmentArg
    int mode;

    /**
     * Null means the signed-in user; only then are trophies read from or written to the local
     * table.
     */
    @FragmentArg Profile profile;

    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;

    @Pref
    Prefs_ prefs;
    TrophiesAdapter mAdapter;

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Trophy.class) Dao<Trophy, Integer> trophyDao;
    GridLayoutManager mLayoutManager;

    /**
     * Starts true, so the first afterViews always goes online; onRefresh sets it false, and each
     * successful result sets it back to true.
     */
    boolean mNetworkRequestFinished = true;

    @AfterViews
    void afterViews(){
        View view = getView();
        Color color;
        color=new Color();
        view.setBackgroundColor(Color.WHITE);

        ptrLayout.setProgressViewOffset(false, 0, 50);
        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d,  R.color.refresh_gray_l);
        // The refresh indicator is turned on directly and again via post(), which runs later on
        // the UI thread once the layout has been through its pass.
        ptrLayout.setRefreshing(true);
        ptrLayout.setOnRefreshListener(this);
        ptrLayout.post(new Runnable() {
            @Override public void run() {
                ptrLayout.setRefreshing(true);
            }
        });
        recyclerView.setHasFixedSize(true);
        mLayoutManager =  new GridLayoutManager(getActivity(),3);

        // Section headers span the full row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Example: the list [header 10, a, b, c, d, header 20, e] gives rows header | a b
                // c | d | header | e, because a header needs all 3 spans and wraps past d.
                // mAdapter is not null here, since getAdapter() below creates it before the grid
                // asks for spans.
                return (mAdapter.getItemViewType(position) == 10 || mAdapter.getItemViewType(position) == 20 )
                        ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setLayoutManager(mLayoutManager);

        // With the flag false and no profile, cached trophies are read, but handleTrophies does
        // not use that list; it only calls updateOnline while the flag is still false.
        if (mNetworkRequestFinished) {
            updateOnline();
        } else {
            if (profile == null) {
                try {
                    handleTrophies((List<Trophy>) trophyDao.queryForAll());
                } catch (SQLException e) {
                    Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        }
    }

    /**
     * Each call sends a new request through spiceManager; on error only the spinner stops, so the
     * rows already shown stay in place.
     */
    private void updateOnline() {
        ptrLayout.setRefreshing(true);

        GetRequest getTrophies = new GetRequest(getRequestUrl(), getActivity());
        spiceManager.execute(getTrophies, new WeBikeResponse<TrophyArrayList>(getActivity(), TrophyArrayList.class) {
            @Override public void handleRequestResult() {
                mNetworkRequestFinished = true;
                // Each successful response replaces the headers and items shown.
                getAdapter().profiles.clear();
                getAdapter().addAchieved(getResponse().getAchieved());
                getAdapter().addToAchieved(getResponse().getToAchieve());
                ptrLayout.setRefreshing(false);

                if (mode != 2) {
                    if(profile == null){
                        try {
                            // Only achieved trophies are stored; createOrUpdate inserts or updates
                            // by the Integer id. An SQLException ends the loop at the failing
                            // trophy and is only logged.
                            for (Trophy t : getResponse().getAchieved()) {

                                trophyDao.createOrUpdate(t);
                            }
                        } catch (SQLException e) {
                            Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }
                    // Disabling the layout removes the swipe gesture, so with these modes the list
                    // loads only once.
                    ptrLayout.setEnabled(false);
                    ptrLayout.setRefreshing(false);

                }

            }

            @Override public void handleRequestError(String message) {
                ptrLayout.setRefreshing(false);
            }
        });
    }

    private String getRequestUrl() {
        // Example: profile id 42 while the stored user id is 7 gives
        // "/users/achievements/userId:42"; a null profile or the user's own id gives the plain
        // path.
        if((profile != null &&
                profile.getId() != prefs.userId().get())
            ){
            return "/users/achievements/" + "userId:" + profile.getId();

        }
        return  "/users/achievements";
    }

    public TrophiesAdapter getAdapter() {
        // Created lazily and then kept, so the span lookup and the response handler always work on
        // the same instance and list.
        if (mAdapter == null) {
            mAdapter = new TrophiesAdapter();
        }
        return mAdapter;
    }

    private void handleTrophies(List<Trophy> response) {

        if (mNetworkRequestFinished == false) {
            updateOnline();
        }

    }

    public class TrophiesAdapter extends RecyclerView.Adapter<ProfileView>{
        private List<Trophy> profiles;

        private TrophiesAdapter() {
            profiles = new ArrayList<Trophy>();
        }

        /**
         * Appends a type-10 header and then the items without clearing, so the caller must clear
         * first; the header is added even when lista is empty.
         */
        public void addAchieved(List<Trophy> lista) {

                Trophy tmp = new Trophy();
                tmp.setType(10);
                profiles.add(tmp);
                profiles.addAll(lista);


            notifyDataSetChanged();
        }
        /**
         * Adds the type-20 header for the "to collect" section, then its items, after whatever
         * addAchieved left in the list.
         */
        public void addToAchieved(List<Trophy> lista) {

                Trophy tmp = new Trophy();
                tmp.setType(20);

                profiles.add(tmp);

                profiles.addAll(lista);


            notifyDataSetChanged();
        }


        @Override
        public ProfileView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // Both header types use the same layout; onBindViewHolder tells them apart by the text
            // it sets.
            if(viewType ==10){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trophy_header, parent, false);
            }else if(viewType ==20){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trophy_header, parent, false);

            }else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trophy, parent, false);
            }

            ProfileView p = new ProfileView(v);
            return p;
        }

        @Override
        public void onBindViewHolder(ProfileView holder, int position) {
            if((getItemViewType(position) ==10)){
                holder.tvName.setText(R.string.trophies_collected);
            }else
            if((getItemViewType(position) ==20)){
                holder.tvName.setText(R.string.trophies_to_collect);

            }else {
                // The whole list is indexed by adapter position, so headers count as positions and
                // items are fetched with the same index.
                holder.setProfile(profiles.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than 10 or 20 maps to view type 0, a regular trophy cell.
            return  (profiles.get(position).getType() == 10 ? 10 : (profiles.get(position).getType() == 20 ? 20: 0) );


        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }
    }

    @Override
    public void onRefresh() {
        updateOnline();

        // The flag stays false until a later successful result; handleRequestError does not change
        // it.
        mNetworkRequestFinished = false;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * One holder class serves both layouts: the constructor detects a header by its header
     * TextView, and a header holder gets no click listener and leaves photo null.
     */
    private class ProfileView extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvName;
        SimpleDraweeView photo ;
        Trophy trophy;

        public void setProfile(Trophy item) {
            this.trophy =item;
            // Header placeholders carry no name or photo, so they are skipped here;
            // onBindViewHolder only calls this for type 0 anyway.
            if((trophy.getType() !=10) && (trophy.getType() !=20)) {
                photo.setImageURI(Uri.parse(trophy.getPhotoUrl()));
                tvName.setText(trophy.getName());
            }

        }


        public ProfileView(View v) {
            super(v);
            if(v.findViewById(R.id.item_trophy_header_tv)!=null){
                tvName = (TextView) v.findViewById(R.id.item_trophy_header_tv);
                tvName.setSingleLine();
            }else {
                v.setOnClickListener(this);
                tvName = (TextView) v.findViewById(R.id.tv_name);
                tvName.setSingleLine();
                photo = (SimpleDraweeView) v.findViewById(R.id.d_photo);
            }
        }

        @Override
        public void onClick(View v) {
            // trophy is set in setProfile during binding, so a click on a cell always sees the
            // trophy it shows.
            if((trophy.getType() !=10) && (trophy.getType() !=20)) {
                TrophyDetailsActivity_.intent(getActivity()).trophy(trophy).start();
            }
        }
    }

}
