/*
 * Shows the signed-in user's friends, or another user's friends, as a three-column grid loaded
 * page by page from the server. In private mode afterViews first fills the list from the local
 * Profile table, then updateOnline fetches the first page. The scroll listener calls
 * onShouldRefresh for later pages, and each response is appended to mResults, the list the
 * FriendsAdapter renders. A first page in private mode also replaces the cached profiles. An empty
 * first page switches the grid to one column and shows a single empty-state row whose action opens
 * the add-friends screen.
 */
package com.velralia.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatro.Colors.WeldatroColorsUtilities;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Otto;
import com.weldatro.list.BaseEmptyView;
import com.weldatro.list.DeadswinesScrollListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.InvitationLink;
import com.velralia.model.Profile;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.AppFontManager;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Team tab: list of friends and options of inviting a friend
 */
@EFragment(R.layout.fragment_recyclerview)
@OptionsMenu(R.menu.menu_team_invite)
public class TeamFragment extends Fragment implements DeadswinesScrollListener.WeldatroScrollingInterface {

    /**
     * Selects the data source: private lists the signed-in user's own friends and uses the local
     * cache, while public lists the friends of the profile argument.
     */
    public static final int MODE_PRIVATE = 0;
    public static final int MODE_PUBLIC = 1;
    private static final String TAG = TeamFragment.class.getSimpleName();

    @Pref Prefs_ prefs;

    @ViewById(R.id.ptr_layout)SwipeRefreshLayout ptrLayout;

    @ViewById(R.id.recycled_view)RecyclerView recyclerView;
    @ViewById(R.id.mask_profile)LinearLayout mask;
    @ViewById(R.id.mask_profile_text)RobotoTextView maskText;
    @ViewById(R.id.fab) FloatingActionButton buttonFloat;

    /**
     * Created lazily by getAdapter and handed to FriendsAdapter, so adding to it and then
     * notifying the adapter is how rows appear.
     */
    List<Profile> mResults;
    FriendsAdapter mAdapter;
    GridLayoutManager mLayoutManager;
    DeadswinesScrollListener mDeadswinesScroll;

    /**
     * True until the first view setup loads data; onPause sets it back so the next afterViews
     * rebuilds the grid and reloads.
     */
    boolean shouldRefresh = true;
    @FragmentArg int mode = MODE_PRIVATE;
    /**
     * Whose friends to show in public mode; onPrepareOptionsMenu also reads it to hide the invite
     * action on another user's list.
     */
    @FragmentArg Profile profile = null;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class)Dao<Profile, Integer> profileDao;

    /*
     * Fragment view functions
     * ----------------------------------------------------------------------------------------------------
     */

    @AfterViews
    void afterViews() {
        Log.d(TAG, "afterViews()");

        getView().setBackgroundColor(new Color().WHITE);

        ptrLayout.setProgressViewOffset(false, 0, 50);
        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d,
                R.color.refresh_gray_l);
        // The spinner shows at once and is cleared when a response or error arrives, or in the
        // else branch below when no reload is needed.
        ptrLayout.setRefreshing(true);
        ptrLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        recyclerView.setHasFixedSize(true);
        if (shouldRefresh) {

            // The scroll listener must exist before updateOnline runs, because getRequestUrl reads
            // the page number from it.
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(mLayoutManager);
            mDeadswinesScroll = new DeadswinesScrollListener(mLayoutManager, ptrLayout);
            mDeadswinesScroll.setListener(this);
            recyclerView.setOnScrollListener(mDeadswinesScroll);
            // getAdapter also creates mResults, so the cache query below has a list to add to.
            recyclerView.setAdapter(getAdapter());

            if (mode == MODE_PRIVATE) {
                try {
                    // Shows cached friends straight away, leaving out the row for the signed-in
                    // user, which is kept in the same table.
                    QueryBuilder<Profile, Integer> qb = profileDao.queryBuilder();
                    qb.where().ne("id", prefs.userId().get());
                    PreparedQuery<Profile> query = qb.prepare();
                    mResults.addAll(profileDao.query(query));
                    mAdapter.notifyDataSetChanged();

                } catch (SQLException e) {
                    Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }

            shouldRefresh = false;
            updateOnline();

        } else {
            ptrLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        shouldRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }


    /*
     * Fragment functions
     * ----------------------------------------------------------------------------------------------------
     */

    private void updateOnline() {
        // Flags the listener as busy while this request runs; both the result and the error
        // callbacks clear the flag.
        mDeadswinesScroll.setNetworkInProgress(true);
        final WeBikeResponse request;
        GetRequest getTeam = new GetRequest(getRequestUrl(), getActivity());
        final Type listType = new TypeToken<List<Profile>>() {
        }.getType();
        Log.d(TAG, "       updateOnline                   : "+getRequestUrl());
        WeBikeResponse tmp = new WeBikeResponse<List<Profile>>(getActivity(), listType) {
            @Override
            public void handleRequestResult() {

                Log.d(TAG, "handleRequestResult:  getResponse().size()    : "+getResponse().size());
                Log.d(TAG, "handleRequestResult:  getResponse().toString(): "+getResponse().toString());

                mDeadswinesScroll.setNetworkInProgress(false);
                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_ONLINE));
                // A page number of 1 or lower means a fresh load, so rows from the cache or from
                // earlier pages are dropped before the new ones are added.
                if (mDeadswinesScroll.getPage() <= 1) {
                    if (mResults == null) {
                        mResults = new ArrayList<Profile>();
                    } else {
                        mResults.clear();
                    }
                    getAdapter().profiles.clear();
                    mAdapter.notifyDataSetChanged();
                    recyclerView.invalidate();
                }

                // An empty first page collapses the grid to one column so the single empty-state
                // row spans the width; an empty later page changes nothing.
                if (getResponse().size() == 0) {
                    if (mDeadswinesScroll.getPage() <= 1) {
                        mLayoutManager.setSpanCount(1);
                        getAdapter().addEmptyItem();
                    }
                } else {
                    // A non-empty first page restores three columns and removes the empty row;
                    // removeEmptyItem only prints a stack trace when no empty row was added.
                    if ( mDeadswinesScroll.getPage() == 1) {
                        mLayoutManager.setSpanCount(3);
                        hideEmptyView();
                        getAdapter().removeEmptyItem();
                    }
                }

                // Each profile is appended and announced at its own index; for example, with 15
                // rows already shown the first new one is inserted at position 15.
                for (Profile c : getResponse()) {
                    mResults.add(c);
                    getAdapter().notifyItemInserted(mResults.size() - 1);
                }

                ptrLayout.setRefreshing(false);

                if (mode == MODE_PRIVATE) {
                    // Only the first page replaces the cache; later pages are added to it.
                    if (mDeadswinesScroll.getPage() <= 1) {
                        try {
                            // Deletes every cached profile with a positive id except the signed-in
                            // user's, before the fresh page is written.
                            DeleteBuilder<Profile, Integer> db = profileDao.deleteBuilder();
                            db.where().gt("id", 0).and().ne("id", prefs.userId().get());
                            profileDao.delete(db.prepare());

                        } catch (SQLException e) {
                            Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }
                    // createOrUpdate matches on the id, so a profile that is already cached is
                    // overwritten instead of duplicated.
                    try {
                        for (Profile p : getResponse()) {
                            profileDao.createOrUpdate(p);
                        }
                    } catch (SQLException e) {
                        Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                    }

                    ptrLayout.setRefreshing(false);
                }
            }

            @Override
            public void handleRequestError(String message) {
                mDeadswinesScroll.setNetworkInProgress(false);
                ptrLayout.setRefreshing(false);
                Log.w(TAG, "handleRequestError: " + message);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                super.onRequestFailure(e);
            }
        };

        request = tmp;
        mDeadswinesScroll.setWebikeResponse(tmp);

        // The request runs asynchronously, and the callbacks above fire when it finishes; the
        // spinner stays on until then.
        spiceManager.execute(getTeam, request);
        ptrLayout.setRefreshing(true);

    }

    /**
     * Builds the friends-list path. In public mode with a profile set it targets that user's id;
     * otherwise it targets the signed-in user's own list. Both ask for 15 per page at the
     * listener's current page and append a thumbnail-size suffix taken from the big profile
     * dimension. For profile id 42 on page 2 the path starts
     * "/users/friends/userId:42/limit:15/strona:2".
     */
    String getRequestUrl() {
        return mode != MODE_PRIVATE && profile != null ? "/users/friends/userId:" + profile.getId()
                + "/limit:15/strona:" + mDeadswinesScroll.getPage() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big))
                : "/users/friends/limit:15/strona:" + mDeadswinesScroll.getPage()+ Tools.thumbSize(getResources().getDimension(R.dimen.profile_big));
    }

    /**
     * Builds the adapter around mResults on first use, creating the list first if needed, so later
     * calls return the same adapter and list.
     */
    public FriendsAdapter getAdapter(){
        if(mAdapter==null){
            if(mResults==null){
                mResults = new ArrayList<Profile>();
            }
            mAdapter = new FriendsAdapter(mResults);
        }
        return mAdapter;
    }

    /**
     * Renders profiles as three kinds of row: the empty-state marker, an initials icon, or a
     * photo.
     */
    public class FriendsAdapter extends RecyclerView.Adapter<ProfileView> {
        private List<Profile> profiles;
        /**
         * Tracks whether the marker row is present, so removeEmptyItem drops index 0 only when
         * that row is the marker.
         */
        boolean isEmptyAdded;

        private FriendsAdapter(List<Profile> profiles) {
            this.profiles = profiles;
        }

        /**
         * Appends a Profile whose type is "TYPE_EMPTY" as a marker row. The insert is reported at
         * position 0, so the list must be empty; updateOnline calls this only after clearing the
         * list for the first page.
         */
        public void addEmptyItem() {
            isEmptyAdded = true;
            Profile tmp = new Profile();
            tmp.setType("TYPE_EMPTY");
            profiles.add(tmp);
            notifyItemInserted(0);
        }

        public void removeEmptyItem() {
            if(!isEmptyAdded){
                try {
                    throw new Exception("Cannot remove empty view when its not added");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isEmptyAdded = false;
                profiles.remove(0);
                notifyItemRemoved(0);
            }
        }

        @Override
        public ProfileView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == ProfileView.TYPE_EMPTY) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_items, parent, false);
            } else {
                if (viewType == ProfileView.TYPE_LETTER) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_letter, parent, false);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_rounded, parent, false);
                }
            }
            ProfileView vh = new ProfileView(v, viewType);
            return vh;
        }

        @Override

        public void onBindViewHolder(ProfileView holder, int position) {

            // The empty row takes its title and button text from string resources, and every other
            // row is filled by setProfile.
            if (getItemViewType(position) == ProfileView.TYPE_EMPTY) {
                holder.baseLayoutNoItems.setVisibility(View.VISIBLE);
                holder.baseTvText.setText(R.string.empty_view_friends_title);
                holder.baseBtnAction.setText(R.string.empty_view_friends_action);
            } else {
                holder.setProfile(profiles.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Marker rows are checked first. Otherwise a photo URL equal to one fixed address
            // selects the initials layout, and any other URL selects the photo layout.
            return profiles != null
                    && profiles.size() > 0
                    && profiles.get(position).getType() != null
                    && profiles.get(position).getType().equals("TYPE_EMPTY") ? ProfileView.TYPE_EMPTY : profiles.get(position).getPhotoUrl().equals("https://online.photos.example/img/photo.missing.jpg") ? ProfileView.TYPE_LETTER : ProfileView.TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

    }
    /**
     * One view holder serves all three kinds of row. The constructor looks up only the views its
     * type has, so empty rows get no name or image fields and no click listener.
     */
    private class ProfileView extends BaseEmptyView implements View.OnClickListener {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_EMPTY = 1;
        public static final int TYPE_LETTER = 2;

        Profile p;
        TextView tvName;
        SimpleDraweeView dV;
        MaterialLetterIcon materialLetterIcon;

        int type;

        /**
         * Initials rows show two letters from "first last", and the shape color is derived from
         * that same full-name string; photo rows load the URL into the drawee view.
         */
        public void setProfile(Profile profile) {
            p = profile;
            tvName.setText(p.getFirst_name());
            if (type == TYPE_LETTER) {
                String tmpName = p.getFirst_name() + " " + p.getLast_name();
                materialLetterIcon.setLettersNumber(2);
                materialLetterIcon.setInitials(true);
                materialLetterIcon.setShapeColor(WeldatroColorsUtilities.getColorForString(tmpName, getActivity().getApplicationContext()));
                materialLetterIcon.setLetter(tmpName);
                materialLetterIcon.setLetterTypeface(AppFontManager.obtaintTypeface(getActivity().getApplicationContext(), 4));
            } else {
                dV.setImageURI(Uri.parse(p.getPhotoUrl()));
            }
        }

        public ProfileView(View v, int type) {
            super(v);
            this.type = type;
            if (type != TYPE_EMPTY) {
                v.setOnClickListener(this);
                tvName = (TextView) v.findViewById(R.id.tv_name);
                tvName.setSingleLine();
                if (type == TYPE_LETTER) {
                    materialLetterIcon = (MaterialLetterIcon) v.findViewById(R.id.letter_icon);
                } else {
                    dV = (SimpleDraweeView) v.findViewById(R.id.d_photo);
                }
            }
        }

        @Override
        public void onClickAbstract(View view) {
            inviteViaFb();
        }

        @Override
        public void onClick(View v) {
            // Marks the tapped profile as not the signed-in user before passing it to the details
            // screen.
            Log.d(TAG, "onClick profile: " + p.getId());
            p.setIsSelf(false);
            ProfileDetailsActivity_.intent(getActivity()).profile(p).start();
        }
    }

    @Override
    protected void emptyAction() {
        inviteViaFb();
    }

    /*
     * Interface functions
     * ----------------------------------------------------------------------------------------------------
     */

    @Override
    public void onShouldRefresh() {
        // Called by the scroll listener; updateOnline reads the listener's current page, so this
        // fetches whichever page the listener has reached.
        log("onShouldRefresh() page: " + mDeadswinesScroll.getPage());
        updateOnline();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the invite action when showing another user's friends; with no profile argument
        // the item stays visible.
        if (profile != null && profile.getId() != prefs.userId().get()) {
            menu.findItem(R.id.action_invite_friends)
                    .setVisible(false);
        }
    }

    /*
     * Modal invitation functions
     * ----------------------------------------------------------------------------------------------------
     */

    @Click(R.id.btn_invite_friends)
    @OptionsItem(R.id.action_invite_friends)
    void inviteViaFb() {
        // Runs from both the layout button and the menu item, and opens the add-friends screen in
        // action mode 0 with a slide transition.
        AddNewFriendsActivity_.intent(getActivity()).actionMode(0).start();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private void sendInvitationViaEmail() {
        // Asks the server for an invitation link and, on success, sends an ACTION_SEND email
        // intent with the link appended to the message text. If no app can handle the intent the
        // exception is logged, and a request error does nothing.
        GetRequest getInvitationLink = new GetRequest("/friends/generateInvitationLink", getActivity(), true);
        spiceManager.execute(getInvitationLink, new WeBikeResponse<InvitationLink>(getActivity(), InvitationLink.class) {
            @Override
            public void handleRequestResult() {
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.team_invitation_mail_text) + getResponse().url);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.team_invitation_mail_subject));
                emailIntent.setType("message/rfc822");

                try {
                    startActivity(emailIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }

            @Override
            public void handleRequestError(String message) {

            }
        });
    }


    /**
     * List adapter that inflates a new item_friend row on every call, ignoring convertView, and
     * fills in the name and photo.
     */
    private class TeamAdapter extends ArrayAdapter<Profile> {
        public TeamAdapter(Context context, int resource, List<Profile> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Profile p = getItem(position);

            View view = getLayoutInflater(null).inflate(R.layout.item_friend, parent, false);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setSingleLine();
            tvName.setText(p.getFirst_name());

            SimpleDraweeView dV = (SimpleDraweeView) view.findViewById(R.id.d_photo);
            dV.setImageURI(Uri.parse(p.getPhotoUrl()));

            return view;
        }
    }


}
