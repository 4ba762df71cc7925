/*
 * Shows challenges in a pull-to-refresh RecyclerView and loads them 20 per page from a REST path
 * chosen by mode, search text and profile. updateOnline increments mPage, builds the path with
 * getRequestUrl and runs it through spiceManager. The success handler appends each page to
 * mResults, the same list object the adapter holds, and caches the rows in the ORMLite table with
 * the mode stamped on them. Page 1 first empties the list and, without a profile, deletes the
 * cached rows for the mode. Loads start from scrolling to the last row, from onResume while no
 * load is marked finished, and from a swipe refresh; mNetworkRequestFinished and gotEmAll decide
 * whether another page is fetched, and handleRequestError falls back to cached rows.
 */
package com.velralia.challenges;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.Toast;

import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Otto;
import com.weldatro.Wizard.challenge.ActivityWizardChallange_;
import com.weldatro.list.BaseEmptyView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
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

/**
 * Extends the app's Fragment base, which supplies the inherited spiceManager used for requests and
 * the emptyAction hook overridden below.
 */
@EFragment(R.layout.fragment_recyclerview)
@OptionsMenu(R.menu.menu_challenge_main)
public class ChallengesListFragmentCopy extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ChallengesListFragmentCopy.class.getSimpleName();
    public final static int MODE_MINE = 10;
    public final static int MODE_POPULAR = 12;
    public final static int MODE_NEWEST = 13;
    public final static int MODE_PROMOTED = 14;
    /**
     * Chooses the request path in getRequestUrl and tags cached rows. 0 is the plain or search
     * list, 1 the participated list, and MODE_POPULAR, MODE_NEWEST and MODE_PROMOTED add sorting
     * or filters; any other value keeps the plain path.
     */
    @FragmentArg
    int mMode;
    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;

    @ViewById(R.id.fab)
    FloatingActionButton buttonFloat;

    ChallengesAdapter mAdapter;
    /**
     * With mode 0 and non-empty mSearch, true appends mSearch to the path unchanged, so it must
     * already be a path fragment; false sends it as a cleaned search term.
     */
    @FragmentArg
    boolean mFiler;
    @FragmentArg
    String mSearch;
    LinearLayoutManager mLayoutManager;
    /**
     * Number of the last page requested. updateOnline increments it before building the URL, so a
     * value of 0 means the next request fetches page 1.
     */
    int mPage;
    /**
     * Shared by reference with ChallengesAdapter, so any change here must be followed by an
     * adapter notify call.
     */
    List<Challenge> mResults;
    /**
     * False while a request is in flight and before the first load. The scroll listener pages only
     * when it is true, and onResume starts a load when it is false.
     */
    boolean mNetworkRequestFinished;


    /**
     * When set, mode 1 fetches this user's participated challenges, and a page-1 response keeps
     * the cached rows instead of deleting them.
     */
    @FragmentArg
    Profile profile;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Challenge.class)
    Dao<Challenge, Integer> challengesDao;
    /**
     * Set when a page comes back empty or a request errors, and cleared only by onRefresh.
     * updateOnline returns at once while it is true.
     */
    private boolean gotEmAll = false;
    @FragmentArg
    boolean showMenu = false;

    @AfterViews
    void afterViews() {

        setHasOptionsMenu(true);

        if(showMenu)
            buttonFloat.setVisibility(View.VISIBLE);
        else
            buttonFloat.setVisibility(View.GONE);

        buttonFloat.setVisibility(View.GONE);

        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        // Ends the refresh spinner's travel at the action bar height so the indicator appears
        // below the bar rather than under it.
        ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d, R.color.refresh_gray_l);
        ptrLayout.setOnRefreshListener(this);

        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(getAdapter());

        // Loads the next page once the last adapter row becomes visible, provided no request is
        // pending and the end of the list has not been reached.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1 && mNetworkRequestFinished && !gotEmAll) {
                    Log.d(TAG, "SCROLL get more");
                    if(gotEmAll){
                        Log.d(TAG, "SCROLL got em all");
                    }
                    else {
                        Log.d(TAG, "SCROLL trying to get next page");
                        if (mNetworkRequestFinished) {
                            Log.d(TAG, "SCROLL getting next page");
                            updateOnline();
                        } else
                            Log.d(TAG, "SCROLL waiting for last request to finish");
                    }


                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mNetworkRequestFinished starts out false, so the first resume triggers the page-1 load.
        if (!mNetworkRequestFinished)
            updateOnline();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(showMenu)
            setHasOptionsMenu(true);
        else
            setHasOptionsMenu(false);


    }

    @OptionsItem(R.id.action_add_challenge)
    public void addChallenge() {
        ActivityWizardChallange_.intent(this).start();
    }


    /**
     * Does nothing once gotEmAll is set. Otherwise marks a load as pending, shows the spinner and
     * requests page mPage + 1.
     */
    private void updateOnline() {
        if (gotEmAll)
            return;
        mNetworkRequestFinished = false;
        ptrLayout.setRefreshing(true);
        mPage++;
        GetRequest getTeam = new GetRequest(getRequestUrl(), getActivity());
        // The anonymous TypeToken subclass keeps the generic List<Challenge> type, which Gson
        // needs to parse the JSON array into Challenge objects.
        Type listType = new TypeToken<List<Challenge>>() {
        }.getType();
        spiceManager.execute(getTeam, new WeBikeResponse<List<Challenge>>(getActivity(), listType) {
            @Override
            public void handleRequestResult() {
                mNetworkRequestFinished = true;
                Log.d(TAG, "handleRequestResult(): " + getResponse().toString());
                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_ONLINE));
                // Page 1 replaces everything, whether it comes from the first load or from a
                // refresh that reset mPage to 0. The old rows stay on screen until this response
                // arrives.
                if (mPage == 1) {
                    if (mResults == null)
                        mResults = new ArrayList<>();
                    else {
                        int size = mResults.size();
                        mResults.clear();
                        // Clearing the list also drops any placeholder row, so the flag is reset
                        // to match.
                        getAdapter().isEmptyAdded = false;
                        if (size > 0)
                            getAdapter().notifyDataSetChanged();
                    }
                    // Cached rows for this mode are replaced with fresh data only for the user's
                    // own lists; a profile view leaves the cache untouched.
                    if (profile == null) {
                        try {
                            DeleteBuilder<Challenge, Integer> db = challengesDao.deleteBuilder();
                            db.where().eq("mode", mMode);
                            challengesDao.delete(db.prepare());
                        } catch (SQLException e) {
                            Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());

                        }
                    }

                }

                if(getResponse().size() == 0){
                    // An empty page is not counted. For example, if page 3 returns nothing, mPage
                    // drops back to 2 and gotEmAll stops further paging. If page 1 returns
                    // nothing, mPage drops to 0 and the placeholder row is added.
                    mPage--;
                    if(mPage == 0) {
                        getAdapter().addEmptyItem();
                    }
                    gotEmAll = true;
                }else{
                    //we got some challenges
                    if(mPage == 1) {
                        //Orphaned Emply challenges cell in adapter after we added challenges
                        getAdapter().removeEmptyItem();
                    }

                }

                Log.d(TAG, "BEFORE ADDING CHALLENGES(): ");
                Log.d(TAG, "BEFORE ADDING CHALLENGES()                     recyclerView: " + recyclerView);
                Log.d(TAG, "BEFORE ADDING CHALLENGES()                   mLayoutManager: " + mLayoutManager);
                Log.d(TAG, "BEFORE ADDING CHALLENGES()  recyclerView.getLayoutManager(): " + recyclerView.getLayoutManager());

                // Appends to the list the adapter shows, so the full-refresh notify that follows
                // is needed for the rows to appear.
                mResults.addAll(getResponse());
                getAdapter().notifyDataSetChanged();
                ptrLayout.setRefreshing(false);
                // Mode 0 results, such as searches, are not cached. Other modes stamp each row
                // with mMode so that the page-1 delete can later remove them by mode.
                if (mMode != 0) {
                    try {
                        for (Challenge ch : getResponse()) {
                            ch.setMode(mMode);
                            challengesDao.createOrUpdate(ch);
                        }
                    } catch (SQLException e) {
                        Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }

            }

            @Override
            public void handleRequestError(String message) {
                // On error for page 1, every cached challenge is appended to the list, whatever its mode.
                // Marking the load finished and complete stops scroll paging until a refresh.
                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_OFFLINE));
                ptrLayout.setRefreshing(false);
                try {
                    QueryBuilder<Challenge, Integer> qb = challengesDao.queryBuilder();
                    List<Challenge> ChallengeList = challengesDao.query(qb.prepare());
                    Log.d(TAG, "ChallengeList.size() " + ChallengeList.size());
                    if (mPage == 1 && ChallengeList.size() > 0) {
                        for (int i = 0; i < ChallengeList.size(); i++) {
                            getAdapter().add(ChallengeList.get(i));
                        }
                    }
                    mNetworkRequestFinished = true;
                    gotEmAll = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFailure(SpiceException e) {
                super.onRequestFailure(e);
                // Undoes the increment from updateOnline, so the next call asks for the same page
                // again.
                mPage--;
                ptrLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Invoked when the action button of the empty view is clicked.
     * Opens the challenges discover screen.
      */
    @Override
    protected void emptyAction(){
        Intent intent = new Intent(getActivity(), ChallengesDiscoverActivity.class);
        // If a discover screen is already in the back stack, the activities above it are closed
        // and that instance is reused instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Creates the adapter lazily around mResults, creating the list first if needed, so the
     * fragment and the adapter always share one list.
     */
    private ChallengesAdapter getAdapter() {
        if (mAdapter == null) {
            if (mResults == null) {
                mResults = new ArrayList<>();
            }
            mAdapter = new ChallengesAdapter(mResults);
        }
        return mAdapter;
    }

    /**
     * Builds a path from mode, search and profile, then adds the fixed page size and the page
     * number. For example, MODE_POPULAR with mPage 2 gives
     * "/challenges/sort:popularnosc/limit:20/strona:2", and mode 1 with no profile on page 1 gives
     * "/users/challenges/participate:true/limit:20/strona:1".
     */
    public String getRequestUrl() {
        String base = "/challenges";
        if (mMode == 1) {
            if (profile == null) {
                base = "/users/challenges/participate:true";
            } else {
                base = "/users/challenges/userId:" + profile.getId() + "/participate:true";
            }
        } else if (mMode == 0 && !TextUtils.isEmpty(mSearch)) {
            if (mFiler) {
                base += mSearch;
            } else {
                base += "/szukaj:" + Tools.getCleanString(mSearch);
                // This runs every time the path is built, so a search sends one analytics event
                // per page requested, not one per search.
                sendSearchStatistic();
            }
        } else if (mMode == MODE_POPULAR) {
            base += "/sort:popularnosc";
        } else if (mMode == MODE_NEWEST) {
            base += "/sort:data_utworzenia";
        } else if (mMode == MODE_PROMOTED) {
            base += "/special:true/featured:true/sort:popularnosc";
        }
        base += "/limit:20/strona:" + mPage;
        return base;
    }

    /**
     * Sends the raw search text, not the cleaned form, as the label of a Google Analytics event.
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
        mNetworkRequestFinished = false;
        gotEmAll = false;
        // Resetting the page to 0 makes updateOnline request page 1, and the success handler then
        // clears the old rows and the cached rows for the mode.
        mPage = 0;
        updateOnline();
    }

    /**
     * Shows challenges from the shared list. A Challenge whose type is "TYPE_EMPTY" acts as a
     * placeholder and is drawn with the no-items layout as view type 1.
     */
    private class ChallengesAdapter extends RecyclerView.Adapter<ChallengeView> {

        private List<Challenge> challenges;
        boolean isEmptyAdded = false;

        private ChallengesAdapter(List<Challenge> challenges) {
            this.challenges = challenges;
        }


        @Override
        public ChallengeView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // View type 1 inflates the no-items layout. ChallengeView detects that layout by its
            // btn_no_items button and skips binding the challenge fields.
            if (viewType == 1) {//empty view
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_items, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge, parent, false);
            }
            return new ChallengeView(v);
        }

        @Override
        public void onBindViewHolder(ChallengeView holder, int position) {
            if (getItemViewType(position) == 1) {
                holder.baseLayoutNoItems.setVisibility(View.VISIBLE);
                holder.baseTvText.setText(getString(R.string.no_challenges_text));
                holder.baseBtnAction.setText(R.string.search_challenges);
            } else {
                Challenge challenge = challenges.get(position);
                holder.setChallenge(challenge);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Checks for null first, so a challenge without a type is treated as a normal row.
            return (challenges.get(position).getType() != null && challenges.get(position).getType().equals("TYPE_EMPTY")) ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return challenges.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void add(Challenge challenge) {
            challenges.add(challenge);
            // Appended at the end, so the insert is reported at the last index.
            notifyItemInserted(challenges.size() - 1);
        }

        public void removeAll() {
            int tmp = challenges.size();
            challenges.clear();
            notifyItemRangeRemoved(0, tmp);
        }

        /**
         * Appends the placeholder but reports the insert at position 0. These match only when the
         * list is empty, as it is here after page 1 returned nothing.
         */
        public void addEmptyItem() {
            isEmptyAdded = true;
            Challenge tmp = new Challenge();
            tmp.setType("TYPE_EMPTY");
            challenges.add(tmp);
            notifyItemInserted(0);
        }

        /**
         * Removes index 0, which assumes the placeholder is the first row. If the flag is not set,
         * it only prints a stack trace and leaves the list unchanged.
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
                challenges.remove(0);
                notifyItemRemoved(0);
            }
        }

    }

    private String generateAimDescription(Challenge ch) {
        return Challenge.generateAimDescription(ch, getActivity());
    }

    /**
     * The holder is reused for both layouts. On the no-items layout the challenge fields stay
     * null, so setChallenge is called only for view type 0.
     */
    private class ChallengeView extends BaseEmptyView implements View.OnClickListener {

        Challenge ch;

        SimpleDraweeView dType;
        SimpleDraweeView dCompetitionType;
        TextView tvName;
        TextView tvAim;
        TextView tvTerm;
        TextView tvSpecial;
        TextView tvChallengeIndividualGroup;
        SimpleDraweeView dSpecial;
        SimpleDraweeView dResult;
        RecyclerView recyclerView;

        public void setChallenge(Challenge challenge) {
            ch = challenge;

            dType.getHierarchy().setPlaceholderImage(ch.getTypeImage());
            dType.setImageURI(Uri.parse(""));
            dCompetitionType.getHierarchy().setPlaceholderImage(ch.getCompetitionTypeImage());
            dCompetitionType.setImageURI(Uri.parse(""));
            tvName.setText(ch.getName());
            String[] term = ch.getTerm(getActivity());
            // When the first term part is empty, only the second is shown. Otherwise the two are
            // joined with a space.
            if (TextUtils.isEmpty(term[0])) {
                tvTerm.setText(term[1]);
            } else {
                tvTerm.setText(term[0] + " " + term[1]);
            }

            if(!challenge.isCompleted()) {
                // For an unfinished challenge, the progress is appended to the term. For example,
                // term text "X" with progress 40 becomes "X  (40%)".
                tvTerm.setText(tvTerm.getText() + "  (" + challenge.getProgress() + "%)");
            }
            tvAim.setText(generateAimDescription(ch));

            tvChallengeIndividualGroup.setText(ch.isGroupChallenge() ? getString(R.string.challenge_social) : getString(R.string.challenge_individual));

            if (ch.isSpecial()) {
                dSpecial.setVisibility(View.VISIBLE);
            } else {
                dSpecial.setVisibility(View.GONE);
            }
            // Holders are recycled, so a grayscale filter left by a completed challenge must be
            // cleared before each bind. Both branches of the special icon's visibility are set for
            // the same reason.
            dType.clearColorFilter();
            switch (ch.getStatusFinished()) {
                case 0:
                    dResult.setVisibility(View.VISIBLE);
                    dResult.getHierarchy().setPlaceholderImage(R.drawable.challenge_failed);
                    dResult.setImageURI(Uri.parse(""));
                    dType.setImageURI(Uri.parse(""));
                    break;
                case 1:
                    dResult.setVisibility(View.VISIBLE);
                    dResult.getHierarchy().setPlaceholderImage(R.drawable.challenge_completed);
                    dResult.setImageURI(Uri.parse(""));
                    ColorMatrix matrix = new ColorMatrix();
                    // A saturation of 0 turns the type image grayscale for completed challenges.
                    // Status 0 shows the failed badge, and any value other than 0 or 1 hides the
                    // badge.
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    dType.setColorFilter(filter);
                    break;
                default:
                    dResult.setVisibility(View.GONE);
                    break;
            }
        }

        public ChallengeView(View v) {
            super(v);
            // Binds fields and installs the click listener only for the challenge item layout, so
            // tapping the no-items view never reaches onClick with a null challenge.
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

                recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(mLayoutManager);
                v.setOnClickListener(this);
            }


        }

        @Override
        public void onClickAbstract(View view) {
            // Shows only a short toast in place of a real action.
            Toast.makeText(view.getContext(), "EMPTY ACTION", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onClick(View v) {
            ChallengeDetailsActivity_.intent(ChallengesListFragmentCopy.this.getActivity()).ch(ch).start();
            // Must follow the start call so that the slide animation applies to the transition
            // into the details screen.
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
