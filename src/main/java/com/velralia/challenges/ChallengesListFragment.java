/*
 * Shows a paged list of challenges in a RecyclerView with pull-to-refresh, loading pages of 20
 * from the server and falling back to challenges cached in a local ORMLite table. getRequestUrl
 * turns the fragment arguments (mode, search text, filter flag, profile) and the current page into
 * a request path, and updateOnline sends it through spiceManager. The result callback rebuilds the
 * list on page 1, appends later pages and caches rows tagged with the list's mode; the error
 * callback shows the rows cached for that mode instead. Scrolling to the last row, resuming and
 * pulling to refresh all go through updateOnline, gated by mNetworkRequestFinished and gotEmAll.
 * The adapter and the fragment share one list, mResults, which is changed in place and never
 * reassigned once the adapter exists.
 */
package com.velralia.challenges;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Otto;
import com.weldatro.Wizard.challenge.ActivityWizardChallange_;
import com.weldatro.list.BaseEmptyView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Challenge;
import com.velralia.model.Profile;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recyclerview)
@OptionsMenu(R.menu.menu_challenge_main)
public class ChallengesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * getRequestUrl also treats mode 0 as the general or search list and mode 1 as the
     * participation list; any mode it does not match, MODE_MINE among them, gets the plain base
     * path.
     */
    public static final int MODE_MINE = 10;

    public static final int MODE_POPULAR = 12;
    public static final int MODE_NEWEST = 13;
    public static final int MODE_PROMOTED = 14;
    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;
    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    @FragmentArg
    int privacy;
    @FragmentArg
    int mode;
    @FragmentArg
    String mSearch;
    @FragmentArg
    boolean mFiler;

    /**
     * Number of the page last requested; 0 means none yet, and updateOnline increments it before
     * building the URL, so the first request asks for page 1.
     */
    int mPage;
    /**
     * Backing list of the adapter; the same object is handed to ChallengesAdapter, so it must be
     * cleared and filled in place rather than reassigned.
     */
    List<Challenge> mResults;
    /**
     * False while a request is running or after one failed; the scroll listener and onResume read
     * it to decide whether to start another load.
     */
    boolean mNetworkRequestFinished;

    private static final String TAG = ChallengesListFragmentCopy.class.getSimpleName();

    ChallengesAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Set once a page comes back empty or the cache fallback was shown; blocks further paging
     * until onRefresh clears it.
     */
    private boolean gotEmAll = false;

    /**
     * Cached challenges are stored with their mode so each list can delete and read back only its
     * own rows.
     */
    @OrmLiteDao(model = Challenge.class, helper = OrmDbHelper.class)
    Dao<Challenge, Integer> challengesDao;


    /**
     * When set, the participation list asks for this user's challenges and page 1 leaves the cache
     * untouched.
     */
    @FragmentArg
    Profile profile;

    @FragmentArg
    boolean showMenu = false;


    @AfterViews
    void afterViews() {

        // The menu is shown only when privacy is 0; afterViews runs after onCreate, so this
        // replaces the choice made there from mode.
        if (privacy != 0) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }

        // Resolves the theme's action bar height so the refresh spinner comes to rest that far
        // below the top of the list.
        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);

        ptrLayout.setProgressViewOffset(false, 0,
                getResources().getDimensionPixelSize(
                        typed_value.resourceId));

        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d, R.color.refresh_gray_l);
        ptrLayout.setOnRefreshListener(this);


        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page when the last adapter row is on screen. With an empty list
                // both sides are -1, since findLastVisibleItemPosition returns NO_POSITION when
                // nothing is laid out, so a finished list that is not exhausted still asks for a
                // page.
                if (
                        mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1
                                &&              //if bottom visible position and bottom of list
                                mNetworkRequestFinished //if not already loading
                                && gotEmAll == false) //and not all items loaded yet
                {

                    Log.d(TAG, "SCROLL get more");
                    if (gotEmAll) {
                        Log.d(TAG, "SCROLL got em all");
                        return; //all items already loaded.
                    }
                    Log.d(TAG, "SCROLL trying to get next page");
                    if (mNetworkRequestFinished) { //Don't add new loads if other loading in progress.
                        Log.d(TAG, "SCROLL getting next page");
                        updateOnline();
                    } else {
                        Log.d(TAG, "SCROLL waiting for last request to finish");
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag starts false, so the first resume loads page 1; a later resume loads again only
        // while the flag is false and no request is running, which is the case after a failed
        // one.
        if (mNetworkRequestFinished == false && !ptrLayout.isRefreshing())
            updateOnline();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mode != 0) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
    }

    @OptionsItem(R.id.action_addnew)
    public void addChallenge() {
        ActivityWizardChallange_.intent(this).start();
    }

    /**
     * The early return keeps an exhausted list from asking for pages past the end; onRefresh
     * clears gotEmAll first for that reason.
     */
    private void updateOnline() {
        if (gotEmAll) return;
        mNetworkRequestFinished = false;
        ptrLayout.setRefreshing(true);
        // Must come before getRequestUrl, which reads mPage; after onRefresh it goes from 0 to 1.
        mPage++;
        // request the next page of challenges
        GetRequest getTeam = new GetRequest(this.getRequestUrl(), getActivity());
        // The anonymous TypeToken subclass keeps the generic List<Challenge> type so the response
        // can be parsed into that list type.
        Type listType = new TypeToken<List<Challenge>>() {
        }.getType();

        spiceManager.execute(getTeam, new WeBikeResponse<List<Challenge>>(getActivity(), listType) {

            @Override
            public void handleRequestResult() {
                mNetworkRequestFinished = true;

                Log.d(TAG, "handleRequestResult(): " + getResponse().toString());

                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_ONLINE));

                // Page 1 means a fresh load, so earlier results are dropped in place to keep the
                // adapter's reference valid.
                if (mPage == 1) {
                    if (mResults == null) {
                        mResults = new ArrayList<Challenge>();
                    } else {
                        int tmpsize = mResults.size();
                        mResults.clear();
                        if (tmpsize > 0) {
                            getAdapter().notifyDataSetChanged();
                        }
                    }

                    // Cached rows for this mode are deleted only for lists without a profile; a
                    // failed delete is just logged and the old rows stay.
                    if (profile == null) {
                        try {
                            DeleteBuilder<Challenge, Integer> db = challengesDao.deleteBuilder();
                            db.where().eq("mode", mode);
                            challengesDao.delete(db.prepare());
                        } catch (SQLException e) {
                            Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }
                }

                // An empty page ends paging. The page number is stepped back, and if it falls to 0
                // nothing was ever loaded: refresh sets 0, the request uses page 1, the empty
                // reply returns it to 0, and the placeholder row goes into the just-cleared list.
                // Because only an empty page sets gotEmAll, a last page of fewer than 20 still
                // leads to one more request.
                if (getResponse().size() == 0) {
                    mPage--;
                    if (mPage == 0)
                        getAdapter().addEmptyItem();

                    gotEmAll = true;
                } else if (mPage == 1) {
                    getAdapter().removeEmptyItem();
                }

                Log.d(TAG, "BEFORE ADDING CHALLENGES(): ");
                Log.d(TAG, "BEFORE ADDING CHALLENGES()                     recyclerView: " + recyclerView);
                Log.d(TAG, "BEFORE ADDING CHALLENGES()                   mLayoutManager: " + mLayoutManager);
                Log.d(TAG, "BEFORE ADDING CHALLENGES()  recyclerView.getLayoutManager(): " + recyclerView.getLayoutManager());
                // Appending to mResults also updates the adapter, which holds the same list.
                mResults.addAll(getResponse());
                getAdapter().notifyDataSetChanged();
                ptrLayout.setRefreshing(false);

                // Only lists with a non-zero mode are cached, each row stamped with that mode;
                // createOrUpdate replaces a row already stored under the same id.
                if (mode != 0) {
                    try {
                        for (Challenge ch : getResponse()) {
                            ch.setMode(mode);
                            challengesDao.createOrUpdate(ch);
                        }
                    } catch (SQLException e) {
                        Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }
            }

            @Override
            public void handleRequestError(String error) {
                // Shows the rows cached for this mode instead; the list is replaced only when the
                // cache has something, otherwise the rows already shown stay.
                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_OFFLINE));


                ptrLayout.setRefreshing(false);
                try {
                    // fall back to the challenges cached in the database
                    QueryBuilder<Challenge, Integer> qb = challengesDao.queryBuilder();
                    qb.where().eq("mode", mode);
                    PreparedQuery<Challenge> pq = qb.prepare();
                    // Only rows cached under this list's mode are shown.
                    List<Challenge> ChallengeList = challengesDao.query(pq);
                    Log.d(TAG, "ChallengeList.size() " + ChallengeList.size());
                    if (ChallengeList.size() > 0) {
                        // removeAll and add work on the shared list, so mResults ends up holding
                        // the cached rows too.
                        getAdapter().removeAll();
                        for (int i = 0; i < ChallengeList.size(); i++) {
                            getAdapter().add(ChallengeList.get(i));
                        }
                    }
                    // Marks the list finished and exhausted, so scrolling does not page past the
                    // cache until the user pulls to refresh.
                    mNetworkRequestFinished = true;
                    gotEmAll = true;
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                // Steps the page back so the next attempt asks for the same page again;
                // mNetworkRequestFinished stays false, which also stops scroll paging.
                mPage--;
                ptrLayout.setRefreshing(false);
            }
        });

    }

    @Override
    //Override action from empty list
    protected void emptyAction() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing discover screen in the
        // task instead of stacking another one on top.
        Intent intent = new Intent(getActivity(), ChallengesDiscoverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Creates the adapter lazily on first call and hands it mResults, creating that list if
     * needed; afterViews makes the first call.
     */
    private ChallengesAdapter getAdapter() {
        if (mAdapter == null) {
            if (mResults == null)
                mResults = new ArrayList<Challenge>();
            mAdapter = new ChallengesAdapter(mResults);
        }
        return mAdapter;
    }

    /**
     * Builds the request path from mode, search and page. For MODE_POPULAR on page 2 it gives
     * /challenges/sort:popularnosc/limit:20/strona:2; for mode 1 without a profile it gives
     * /users/challenges/participate:true/limit:20/strona:2.
     */
    public String getRequestUrl() {
        String url = "/challenges";
        if (mode == 1) {
            if (profile == null) {
                url = "/users/challenges/participate:true";
            } else {
                url = "/users/challenges/userId:" + profile.getId() + "/participate:true";
            }
        } else if (mode == 0 && !TextUtils.isEmpty(mSearch)) {
            // With mFiler set the search text is appended unchanged; otherwise it is cleaned,
            // added as a szukaj segment and reported as a search, which happens again for each
            // page requested.
            if (mFiler) {
                url += mSearch;
            } else {
                url += "/szukaj:" + Tools.getCleanString(mSearch);
                sendSearchStatistic();
            }
        } else if (mode == MODE_POPULAR) {
            url += "/sort:popularnosc";
        } else if (mode == MODE_NEWEST) {
            url += "/sort:data_utworzenia";
        } else if (mode == MODE_PROMOTED) {
            url += "/special:true/featured:true/sort:popularnosc";
        }
        return url + "/limit:20/strona:" + mPage;
    }

    /**
     * Sends a Google Analytics event whose label is the raw search text, not the cleaned one.
     */
    private void sendSearchStatistic() {
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("challenges_search_keywords")
                .setLabel(mSearch)
                .build());
    }

    @Override
    public void onRefresh() {
        // Resetting the page to 0 makes the next response count as page 1, which clears the list
        // and the mode's cache; gotEmAll must be cleared or updateOnline would return at once.
        mNetworkRequestFinished = false;
        gotEmAll = false;
        mPage = 0;
        updateOnline();
    }

    /**
     * One holder type serves both the placeholder row and challenge rows; the BaseEmptyView fields
     * cover the placeholder and the fields below only the challenge layout.
     */
    @SuppressWarnings("deprecation")
    private class ChallengeView extends BaseEmptyView implements View.OnClickListener {

        SimpleDraweeView dType;
        SimpleDraweeView dCompetitionType;
        TextView tvName;
        TextView tvAim;
        TextView tvTerm;
        TextView tvSpecial;
        TextView tvChallengeIndividualGroup;
        SimpleDraweeView dSpecial;
        SimpleDraweeView dResult;
        Challenge ch;
        RecyclerView recyclerView;
        ColorMatrixColorFilter filter;

        /**
         * Fills every view from the challenge; the type and competition icons come from
         * placeholder drawables the challenge picks, set on each drawee's hierarchy.
         */
        public void setChallenge(Challenge w) {
            this.ch = w;
            // type
            dType.getHierarchy().setPlaceholderImage(this.ch.getTypeImage());
            dType.setImageURI(Uri.parse(""));

            // competition type
            dCompetitionType.getHierarchy().setPlaceholderImage(this.ch.getCompetitionTypeImage());
            dCompetitionType.setImageURI(Uri.parse(""));

            //name
            tvName.setText(ch.getName());

            //term
            String[] term = ch.getTerm(getActivity());
            // getTerm gives two parts; when the first is empty only the second is shown, otherwise
            // both are joined by a space.
            if (TextUtils.isEmpty(term[0])) {
                tvTerm.setText(term[1]);
            } else {
                tvTerm.setText(term[0] + " " + term[1]);
            }

            // Unfinished challenges get their progress appended, for example "... (40%)".
            if (!w.isCompleted()) {
                tvTerm.setText(tvTerm.getText() + "  (" + w.getProgress() + "%)");
            }

            //aim
            tvAim.setText(generateAimDescription(ch));

            tvChallengeIndividualGroup.setText(ch.isGroupChallenge() ? getString(R.string.challenge_social) : getString(R.string.challenge_individual));

            //special label
            if (ch.isSpecial()) {
                dSpecial.setVisibility(View.VISIBLE);
            } else {
                dSpecial.setVisibility(View.GONE);
            }

            //Finished
            switch (ch.getStatusFinished()) {
                // Status 1 shows the completed badge and greys the type icon with saturation 0; 0
                // shows the failed badge; anything else hides the badge. The color filter is set
                // or cleared in every branch because holders are reused, and a grey icon would
                // otherwise carry over to another challenge.
                case 1:
                    dResult.setVisibility(View.VISIBLE);
                    dResult.getHierarchy().setPlaceholderImage(R.drawable.challenge_completed);
                    dResult.setImageURI(Uri.parse(""));
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    filter = new ColorMatrixColorFilter(matrix);
                    dType.setColorFilter(filter);
                    break;
                case 0:
                    dResult.setVisibility(View.VISIBLE);
                    dResult.getHierarchy().setPlaceholderImage(R.drawable.challenge_failed);
                    dResult.setImageURI(Uri.parse(""));
                    dType.setImageURI(Uri.parse(""));
                    dType.setColorFilter(null);
                    break;
                default:
                    dResult.setVisibility(View.GONE);
                    dType.setColorFilter(null);
                    break;
            }
        }

        public ChallengeView(View v) {
            super(v);
            // Child views are looked up only when the layout lacks btn_no_items, that is for
            // challenge rows; on a placeholder holder these fields stay null, so setChallenge must
            // not be called for it.
            if (v.findViewById(R.id.btn_no_items) == null) {
                dType = (SimpleDraweeView) v.findViewById(R.id.d_type);
                dCompetitionType = (SimpleDraweeView) v.findViewById(R.id.d_competition_type);
                tvName = (TextView) v.findViewById(R.id.tv_challenge_name);
                tvAim = (TextView) v.findViewById(R.id.tv_challenge_aim);
                tvTerm = (TextView) v.findViewById(R.id.tv_term);
                tvSpecial = (TextView) v.findViewById(R.id.tv_special);
                tvChallengeIndividualGroup = (TextView) v.findViewById(R.id.tv_challenge_ind_grp);
                dSpecial = (SimpleDraweeView) v.findViewById(R.id.d_special);
                dResult = (SimpleDraweeView) v.findViewById(R.id.d_challenge_ended);
                // The nested list gets its own vertical layout manager; setHasFixedSize tells
                // RecyclerView its size does not depend on adapter content.
                recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

                LinearLayoutManager mLayoutManager;
                mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(mLayoutManager);

                v.setOnClickListener(this);
            }
        }

        /**
         * Casts the host to NotificationsActivity, so this works only while the fragment sits in
         * that activity.
         */
        @Override
        public void onClickAbstract(View view) {
            ((NotificationsActivity) getActivity()).burgerize(true, 3);
        }

        /**
         * Opens the details screen for the challenge bound last to this holder.
         */
        @Override
        public void onClick(View v) {
            ChallengeDetailsActivity_.intent(getActivity()).ch(ch).start();
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private class ChallengesAdapter extends RecyclerView.Adapter<ChallengeView> {

        private List<Challenge> challenges;

        boolean isEmptyAdded = false;

        /**
         * Keeps the caller's list itself, so changes made through the fragment's mResults show
         * here.
         */
        private ChallengesAdapter(List<Challenge> w) {
            challenges = w;
        }

        @Override
        public ChallengeView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // View type 1 is the placeholder row, inflated from the no-items layout.
            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.view_no_items, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_challenge, parent, false);
            }
            ChallengeView p = new ChallengeView(v);
            return p;
        }

        @Override
        public void onBindViewHolder(ChallengeView holder, int position) {
            // Placeholder rows only get their text and button label; challenge rows are bound
            // through setChallenge.
            if (getItemViewType(position) == 1) {
                holder.baseLayoutNoItems.setVisibility(View.VISIBLE);
                holder.baseTvText.setText(getString(R.string.no_challenges_text));
                holder.baseBtnAction.setText(R.string.search_challenges);
            } else {
                Challenge w = challenges.get(position);
                holder.setChallenge(w);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A row is the placeholder when its challenge type is the TYPE_EMPTY marker set by
            // addEmptyItem.
            return challenges.get(position).getType() != null && challenges.get(position).getType().equals("TYPE_EMPTY") ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return challenges.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void add(Challenge w) {
            challenges.add(w);
            notifyItemInserted(challenges.size() - 1);
        }

        /**
         * The size is read before clearing so the removal notice covers every former row.
         */
        public void removeAll() {
            int tmp = challenges.size();
            challenges.clear();
            notifyItemRangeRemoved(0, tmp);
        }

        /**
         * Appends the marker but reports it at index 0, which matches only when the list is empty,
         * as it is when the first page comes back empty.
         */
        public void addEmptyItem() {
            isEmptyAdded = true;
            Challenge tmp = new Challenge();
            tmp.setType("TYPE_EMPTY");
            this.challenges.add(tmp);
            notifyItemInserted(0);
        }

        /**
         * When no placeholder was flagged it only logs a stack trace and changes nothing;
         * otherwise it clears the flag and removes the marker if it is still first.
         */
        public void removeEmptyItem() {
            if (!isEmptyAdded) {
                try {
                    throw new Exception("Cannot remove empty view when its not added");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isEmptyAdded = false;
                // the empty item is already gone when the list was cleared on refresh
                if (!this.challenges.isEmpty() && "TYPE_EMPTY".equals(this.challenges.get(0).getType())) {
                    this.challenges.remove(0);
                    notifyItemRemoved(0);
                }
            }
        }
    }

    /**
     * Delegates to Challenge's static helper with the host activity as context.
     */
    private String generateAimDescription(Challenge ch) {
        return Challenge.generateAimDescription(ch, getActivity());
    }
}
