/*
 * Shows a searchable list of people the user can invite, and sends one invitation per tap. In app
 * and Facebook modes, the rows come from the server one page at a time through updateOnline and
 * getRequestUrl. Scrolling to the end requests the next page, while pull-to-refresh or a search
 * restarts from page 1. In contacts mode, getContactEmails reads email rows from the device on a
 * background thread and passes them to updateAdapter on the UI thread. The actionMode argument
 * chooses between the suggested-invitation endpoints (0) and the challenge-invitation endpoints
 * (1), both for listing and for sendInvite. The fields mPage, isSearch, gotEmAll,
 * requestInProgress and mRequestSeq are shared by the listeners and network callbacks, and
 * together they decide whether another page may be fetched and which response is still current.
 */
package com.velralia.team;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Profile;
import com.velralia.model.SuggestedFriends;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as its own row-click and pull-to-refresh listener. The fragment-argument, system-service
 * and view fields are filled in by the annotation processor before afterViews runs.
 */
@EFragment(R.layout.fragment_friends_list)
public class FriendsListFragment extends Fragment implements android.widget.AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "FriendsListFragment";
    /**
     * This is one value of mode; MODE_CONTACTS and MODE_FB are declared further down. The mode
     * field defaults to this value.
     */
    public static final int MODE_APP = 0;

    @SystemService
    LayoutInflater mInflater;

    /**
     * Source of the rows: MODE_APP, MODE_CONTACTS or MODE_FB. It stays 0, the app list, when the
     * argument is not supplied.
     */
    @FragmentArg
    int mode = 0;

    /**
     * With 0, suggested people are listed and plain invitations are sent. With 1, friends for the
     * challenge in challengeId are listed and challenge invitations are sent. For any other value,
     * no request path or invitation is built.
     */
    @FragmentArg
    int actionMode;

    /**
     * Read only when actionMode is 1, both in the listing path and in the invitation body.
     */
    @FragmentArg
    long challengeId;
    /**
     * -1 means no group; in that case sendInvite leaves group_id null.
     */
    @FragmentArg
    long groupId = -1;

    @ViewById(R.id.et_search)
    EditText etSearch;

    @ViewById(android.R.id.list)
    ListView list;

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    /**
     * getAdapter creates the adapter lazily around mResults, so both start out as the same list.
     * updateAdapter later replaces both references with a new list.
     */
    private PeopleAdapter mAdapter;
    private ArrayList<Profile> mResults;
    public static final int MODE_CONTACTS = 1;
    /**
     * Page size sent as the limit segment. Pages are numbered from 1.
     */
    private int mLimit = 20;
    private int mPage = 1;
    /**
     * True while the last Enter in the search box came with text. A search request carries no
     * page, so scroll paging is suspended until an empty search clears this flag.
     */
    private boolean isSearch = false;

    public static final int MODE_FB = 2;
    /**
     * Set when a later page comes back empty. It stops the scroll listener from asking for more
     * until a refresh or a new search resets it.
     */
    private boolean gotEmAll = false;


    public FriendsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterInject
    void afterInject() {

    }

    /**
     * requestInProgress limits updateOnline to one live request. mRequestSeq numbers each request
     * so that callbacks from a superseded request are dropped; this happens after a refresh or
     * search forces the flag back to false. Example: request 1 is pending, a refresh starts
     * request 2, and then request 1 answers. Its seq 1 no longer equals 2, so it neither changes
     * the list nor clears the flag.
     */
    private boolean requestInProgress = false;
    private int mRequestSeq = 0;

    @AfterViews
    void afterViews() {

        hideEmptyView();

        // getAdapter has to run here, because mAdapter is null until then and both the scroll
        // listener and the initial load read it.
        list.setAdapter(getAdapter());

        list.setOnItemClickListener(this);

        // Only the server-backed modes page on scroll. Contacts are loaded in one pass, so
        // pull-to-refresh is switched off for them.
        if (mode == MODE_APP || mode == MODE_FB) {

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Requests the next page once the last adapter row is visible. Example: with
                    // 20 rows loaded and row 19 visible, mPage goes from 1 to 2 and updateOnline
                    // asks for page 2 with limit 20. onScroll fires repeatedly, so the
                    // requestInProgress check stops mPage from being incremented again while that
                    // fetch is pending.
                    if (mAdapter.mItems.size() > 0) {
                        if (list.getLastVisiblePosition() == mAdapter.mItems.size() - 1) {
                            if (gotEmAll == false) {
                                if (requestInProgress == false) {
                                    if (isSearch == false) {
                                        mPage += 1;
                                        updateOnline();
                                    }

                                }
                            }

                        }
                    }
                }
            });
        } else {
            ptrLayout.setEnabled(false);
        }

        // Only Enter is handled and consumed. Other keys return false, so the text field processes
        // them normally.
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // React to the "enter" button
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Perform action on key press
                    if (etSearch.getText().length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                        // Non-empty text starts a search. Contacts are re-read and filtered
                        // locally. Server modes restart from page 1 with requestInProgress
                        // cleared, so the new search is sent even if a page fetch is pending; the
                        // sequence number then discards the older reply.
                        isSearch = true;

                        if (mode == MODE_CONTACTS) {
                            ptrLayout.setRefreshing(true);
                            getContactEmails();
                        } else {
                            gotEmAll = false;
                            mPage = 1;
                            requestInProgress = false;
                            updateOnline();
                        }

                    } else {

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                        // Enter on an empty box ends the search and reloads the unfiltered list in
                        // the same way.
                        isSearch = false;
                        if (mode == MODE_CONTACTS) {
                            ptrLayout.setRefreshing(true);
                            getContactEmails();
                        } else {
                            gotEmAll = false;
                            mPage = 1;
                            requestInProgress = false;
                            updateOnline();
                        }

                    }
                    return true;
                }
                return false;
            }
        });

        ptrLayout.setOnRefreshListener(this);
        // set action bar's height to swipe layout progress bar
        TypedValue typed_value = new TypedValue();
        // Resolves the theme's action bar height attribute to a dimension resource and uses it as
        // the end offset of the refresh spinner.
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));

        if (mode == MODE_APP || mode == MODE_FB) {
            // The first load happens only when the adapter has no rows, so rows already held by
            // this fragment are shown without refetching.
            if (mAdapter.mItems == null || mAdapter.mItems.size() == 0) updateOnline();
        } else {
            if (mAdapter.mItems == null || mAdapter.mItems.size() == 0) {
                ptrLayout.setRefreshing(true);
                getContactEmails();
            }
        }
    }

    /**
     * Creates the adapter on first use over mResults, creating an empty list first if needed.
     * Later calls return the same adapter.
     */
    private PeopleAdapter getAdapter() {
        if (mAdapter == null) {

            if (mResults == null) mResults = new ArrayList<Profile>();

            mAdapter = new PeopleAdapter(mResults);

        }

        return mAdapter;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
        // Contact rows carry only a name and an email, so clicks are ignored in contacts mode.
        // They are also ignored whenever the host is not AddNewFriendsActivity.
        if (mode != MODE_CONTACTS && getActivity() instanceof AddNewFriendsActivity) {
            ((AddNewFriendsActivity) getActivity()).showProfile(mAdapter.mItems.get(i).getId());
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts paging from page 1 and clears any pending-request state.
        // Contacts mode ignores it.
        if (mode != MODE_CONTACTS) {
            mPage = 1;
            gotEmAll = false;
            requestInProgress = false;
            updateOnline();
        }
    }

    /**
     * Displays the current mItems list. mItems is public and is mutated or replaced directly by
     * the fragment, which must call notifyDataSetChanged afterwards.
     */
    public class PeopleAdapter extends BaseAdapter {
        public ArrayList<Profile> mItems;

        public PeopleAdapter(ArrayList<Profile> entries) {
            mItems = entries;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Profile getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so they are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when there is no recycled view. Its ViewHolder is stored as
            // the tag so that recycled rows skip the view lookups.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_add_friends_list, viewGroup, false);

                ViewHolder holder = new ViewHolder(view);

                view.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) view.getTag();
            final Profile p = getItem(i);


            holder.ivPhoto.setImageURI(Uri.parse(p.getPhotoUrl()));

            holder.tvName.setText(p.getFullName());

            // A new listener is set on every bind, so a recycled row invites the profile it now
            // shows rather than the one it was created for. In actionMode 0, a profile already
            // marked invited is not sent again; in actionMode 1, each tap sends a challenge
            // invitation.
            holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionMode == 0) {
                        if (p.isInvited() == false) {
                            sendInvite(p, (SimpleDraweeView) view);
                        }
                    } else if (actionMode == 1) {
                        sendInvite(p, null);
                    }
                }
            });

            // The email line's visibility is set on every bind because rows are recycled. It is
            // shown only for contact rows.
            if (mode == MODE_CONTACTS) {
                holder.tvMail.setVisibility(View.VISIBLE);
                holder.tvMail.setText(p.email);
            } else {
                holder.tvMail.setVisibility(View.GONE);
            }

            // The icon reflects the invited state only in actionMode 0, where sendInvite marks the
            // profile invited on success. actionMode 1 always shows the add icon.
            if (actionMode == 0) {
                if (p.isInvited()) {
                    holder.ivAdd.setImageURI(Tools.ResourceToUri(getActivity().getApplicationContext(), R.drawable.zaproszenie_wyslane));
                } else {
                    holder.ivAdd.setImageURI(Tools.ResourceToUri(getActivity().getApplicationContext(), R.drawable.dodaj_znajomego));
                }
            } else if (actionMode == 1) {
                holder.ivAdd.setImageURI(Tools.ResourceToUri(getActivity().getApplicationContext(), R.drawable.dodaj_znajomego));
            }

            return view;
        }
    }

    /**
     * Holds the four child views of a row, looked up once when the row is inflated.
     */
    public class ViewHolder {
        SimpleDraweeView ivAdd;
        SimpleDraweeView ivPhoto;
        TextView tvName;
        TextView tvMail;

        public ViewHolder(View view) {
            ivAdd = (SimpleDraweeView) view.findViewById(R.id.iv_add);
            ivPhoto = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvMail = (TextView) view.findViewById(R.id.tv_mail);
        }
    }

    /**
     * Starts one fetch for page mPage and binds its result to the adapter. Page 1 replaces the
     * list; if nothing comes back, it empties the list and shows the empty view. A later page is
     * appended, and an empty later page sets gotEmAll instead. Every callback of the current
     * request stops the spinner and clears requestInProgress. Both actionMode branches behave the
     * same and differ only in the URL that getRequestUrl builds.
     */
    void updateOnline() {

        if (requestInProgress) return;
        requestInProgress = true;
        // Each call gets a fresh sequence number, which the callbacks below capture.
        final int seq = ++mRequestSeq;
        ptrLayout.setRefreshing(true);

        if (actionMode == 0) {

            GetRequest req = new GetRequest(getRequestUrl(), getActivity());

            spiceManager.execute(req, new WeBikeResponse<SuggestedFriends>(getActivity(), SuggestedFriends.class) {
                @Override
                public void handleRequestResult() {
                    if (seq != mRequestSeq) return;

                    // The response holds separate portal and Facebook lists, and the one matching
                    // mode is taken.
                    ArrayList<Profile> temp = (ArrayList) (mode == MODE_APP ? ((SuggestedFriends) getResponse()).getPortal() : ((SuggestedFriends) getResponse()).getFacebook());

                    // mPage is read when the reply arrives, so it reflects any reset made in the
                    // meantime. Stale replies have already been dropped above.
                    if (mPage == 1) {

                        if (temp != null && temp.size() > 0) {
                            hideEmptyView();
                            getAdapter().mItems.clear();
                            getAdapter().mItems.addAll(temp);
                            getAdapter().notifyDataSetChanged();
                        } else {
                            getAdapter().mItems.clear();
                            getAdapter().notifyDataSetChanged();
                            setupEmptyView("Brak wyników");
                        }

                    } else {

                        if (temp != null && temp.size() > 0) {
                            getAdapter().mItems.addAll(temp);
                            getAdapter().notifyDataSetChanged();
                        } else {
                            // An empty page after the first means the end of the list was reached,
                            // and the rows are left as they are.
                            gotEmAll = true;
                        }

                    }

                    ptrLayout.setRefreshing(false);
                    requestInProgress = false;

                }

                @Override
                public void handleRequestError(String errorMessage) {
                    if (seq != mRequestSeq) return;
                    ptrLayout.setRefreshing(false);
                    // Steps the page back by one, so a page requested by scrolling is asked for
                    // again on the next scroll.
                    mPage -= 1;
                    requestInProgress = false;
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // The base handling runs even for a stale request. Only the fragment's own
                    // state is guarded by the sequence check.
                    super.onRequestFailure(spiceException);
                    if (seq != mRequestSeq) return;
                    ptrLayout.setRefreshing(false);
                    mPage -= 1;
                    requestInProgress = false;
                }
            });


        }

        // Same flow as the branch above, against the challenge listing path.
        if (actionMode == 1) {

            GetRequest req = new GetRequest(getRequestUrl(), getActivity());

            spiceManager.execute(req, new WeBikeResponse<SuggestedFriends>(getActivity(), SuggestedFriends.class) {
                @Override
                public void handleRequestResult() {
                    if (seq != mRequestSeq) return;

                    ArrayList<Profile> temp = (ArrayList) (mode == MODE_APP ? ((SuggestedFriends) getResponse()).getPortal() : ((SuggestedFriends) getResponse()).getFacebook());

                    if (mPage == 1) {

                        if (temp != null && temp.size() > 0) {
                            hideEmptyView();
                            getAdapter().mItems.clear();
                            getAdapter().mItems.addAll(temp);
                            getAdapter().notifyDataSetChanged();
                        } else {
                            getAdapter().mItems.clear();
                            getAdapter().notifyDataSetChanged();
                            setupEmptyView("Brak wyników");
                        }

                    } else {

                        if (temp != null && temp.size() > 0) {
                            getAdapter().mItems.addAll(temp);
                            getAdapter().notifyDataSetChanged();
                        } else {
                            gotEmAll = true;
                        }

                    }

                    ptrLayout.setRefreshing(false);
                    requestInProgress = false;

                }

                @Override
                public void handleRequestError(String errorMessage) {
                    if (seq != mRequestSeq) return;
                    ptrLayout.setRefreshing(false);
                    mPage -= 1;
                    requestInProgress = false;
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    if (seq != mRequestSeq) return;
                    ptrLayout.setRefreshing(false);
                    mPage -= 1;
                    requestInProgress = false;
                }
            });


        }
    }


    /**
     * Builds the listing path from actionMode, mode, search state and paging. Example: actionMode
     * 0, MODE_APP, no search and page 2 give
     * /users/suggested/invitations/type:PORTAL/limit:20/page:2, followed by the Tools.thumbSize
     * suffix for the small profile size. MODE_CONTACTS adds no type segment, and an actionMode
     * other than 0 or 1 yields an empty string.
     */
    private String getRequestUrl() {

        String url = "";

        if (actionMode == 0) {


            url = "/users/suggested/invitations";

            if (mode == MODE_APP) {
                url += "/type:PORTAL";
            } else if (mode == MODE_FB) {
                url += "/type:FACEBOOK";
            }

            // A search sends the cleaned search text instead of limit and page, so its results
            // come from a single request with mPage left at 1.
            if (isSearch) {
                url += "/szukaj:" + Tools.getCleanString(etSearch.getText().toString());
            } else {
                url += "/limit:" + mLimit;
                url += "/page:" + mPage;
            }


            url += Tools.thumbSize(getResources().getDimensionPixelSize(R.dimen.profile_small));


        }

        if (actionMode == 1) {

            // The challenge listing puts the challenge id in the path and names its search segment
            // differently from the suggestions path.
            url = "/users/invitations/friends/for:CHALLENGE/challenge_id:" + challengeId;

            if (mode == MODE_APP) {
                url += "/type:PORTAL";
            } else if (mode == MODE_FB) {
                url += "/type:FACEBOOK";
            }

            if (isSearch) {
                url += "/search:" + Tools.getCleanString(etSearch.getText().toString());
            } else {
                url += "/limit:" + mLimit;
                url += "/page:" + mPage;
            }


            url += Tools.thumbSize(getResources().getDimensionPixelSize(R.dimen.profile_small));


        }


        return url;
    }


    /**
     * Posts a single invitation for one profile. In actionMode 0 the list is redrawn on success
     * so the profile's row shows the sent state.
     */
    void sendInvite(final Profile p, final ImageView iv) {

        // Each body carries a single-element array in exactly one of email, facebook or portal,
        // chosen by mode. Contacts are addressed by email because the rows built by
        // getContactEmails only set a name and an email.
        if (actionMode == 0) {

            String url = "/users/suggested/invitations";

            InvitationRequestBody req = new InvitationRequestBody();

            switch (mode) {
                case FriendsListFragment.MODE_APP: {
                    req.portal = new long[]{p.getId()};
                    break;
                }
                case FriendsListFragment.MODE_CONTACTS: {
                    req.email = new String[]{p.email};
                    break;
                }
                case FriendsListFragment.MODE_FB: {
                    req.facebook = new long[]{p.getId()};
                    break;
                }
                default: {
                    break;
                }
            }


            PostRequest post = new PostRequest(url, req, getActivity());

            // On success, the profile is marked invited and the rows are redrawn so its icon
            // changes; any exception from that redraw is caught and ignored. Error replies through
            // handleRequestError show nothing, while request failures show a toast after the base
            // handling.
            spiceManager.execute(post, new WeBikeResponse<Object>(getActivity(), Object.class) {

                @Override
                public void handleRequestResult() {
                    Toast.makeText(getActivity(), R.string.successful, Toast.LENGTH_LONG).show();
                    p.setInvited(true);

                    try {
                        getAdapter().notifyDataSetChanged();
                    }catch (Exception e){

                    }

                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    Toast.makeText(getActivity(), "Niepowodzenie", Toast.LENGTH_LONG).show();
                }

                @Override
                public void handleRequestError(String errorMessage) {

                }

            });

        }

        // Challenge invitations go to a different endpoint and add challenge_id, plus group_id
        // when a group was given. The profile is not marked invited, so the row can be tapped
        // again.
        if (actionMode == 1) {

            String url = "/users/invitations";

            ChallengeInvitationRequestBody req = new ChallengeInvitationRequestBody();

            switch (mode) {
                case FriendsListFragment.MODE_APP: {
                    req.portal = new long[]{p.getId()};
                    break;
                }
                case FriendsListFragment.MODE_CONTACTS: {
                    req.email = new String[]{p.email};
                    break;
                }
                case FriendsListFragment.MODE_FB: {
                    req.facebook = new long[]{p.getId()};
                    break;
                }
                default: {
                    break;
                }
            }
            req.challenge_id = challengeId;

            if (groupId != -1) {
                req.group_id = groupId;
            }

            PostRequest post = new PostRequest(url, req, getActivity());

            spiceManager.execute(post, new WeBikeResponse<Object>(getActivity(), Object.class) {

                @Override
                public void handleRequestResult() {
                    Toast.makeText(getActivity(), R.string.successful, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    super.onRequestFailure(spiceException);
                    Toast.makeText(getActivity(), "Niepowodzenie", Toast.LENGTH_LONG).show();
                }

                @Override
                public void handleRequestError(String errorMessage) {

                }

            });

        }

    }


    /**
     * Body for a plain invitation. sendInvite fills exactly one of the three arrays and leaves the
     * others null.
     */
    public class InvitationRequestBody implements Serializable {

        String[] email;
        long[] facebook;
        long[] portal;
    }

    /**
     * Body for a challenge invitation. group_id is a boxed Long so it can stay null when groupId
     * is -1.
     */
    public class ChallengeInvitationRequestBody implements Serializable {

        String[] email;
        long[] facebook;
        long[] portal;
        long challenge_id;

        Long group_id = null;

    }

    /**
     * Runs on a background thread. It reads every email row with a non-empty address and keeps the
     * first row seen for each address, compared case-insensitively. It applies the search text
     * when isSearch is set, sorts by full name and passes the list to updateAdapter on the UI
     * thread.
     */
    @Background
    void getContactEmails() {
        ArrayList<Profile> contacts = new ArrayList<Profile>();

        HashSet<String> emlRecsHS = new HashSet<String>();
        String search = "";

        if (isSearch == true) {
            search = etSearch.getText().toString();
        }

        ContentResolver cr = getActivity().getContentResolver();
        final String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        };

        // Rows whose display name has no @ come first, then rows are ordered by name and address.
        // Because duplicates keep the first row, this order decides which name is kept for an
        // address that appears more than once.
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";

        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);
        try {
        if (cur.moveToFirst()) {
            do {
                String emlName = cur.getString(1);
                String emlAddr = cur.getString(3);

                // Create a custom object, with the name and the email
                if (emlRecsHS.add(emlAddr.toLowerCase())) {

                    // A search matches a case-insensitive substring of either the name or the
                    // address. Example: the text ann keeps both a contact whose name contains ANN
                    // and one whose address contains ann.
                    if (isSearch == true) {

                        if (emlName.toLowerCase().contains(search.toLowerCase()) || emlAddr.toLowerCase().contains(search.toLowerCase())) {
                            Profile p = new Profile();
                            p.setName(emlName);
                            p.email = emlAddr;


                            contacts.add(p);
                        }
                    } else {
                        Profile p = new Profile();
                        p.setName(emlName);
                        p.email = emlAddr;


                        contacts.add(p);
                    }
                }

            } while (cur.moveToNext());
        }

        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cur.close();
        }

        // This re-sort by full name uses plain String order, so it is case-sensitive and replaces
        // the query order for display.
        Collections.sort(contacts, new Comparator<Profile>() {
            public int compare(Profile o1, Profile o2) {
                return o1.getFullName().compareTo(o2.getFullName());
            }
        });

        updateAdapter(contacts);
    }

    /**
     * Runs on the UI thread. The old list is cleared and announced before the adapter is pointed
     * at the new list, so that mResults and the adapter's mItems again refer to the same list. The
     * spinner started before getContactEmails is then stopped.
     */
    @UiThread
    void updateAdapter(ArrayList<Profile> contacts) {

        getAdapter().mItems.clear();
        getAdapter().notifyDataSetChanged();

        mResults = contacts;

        getAdapter().mItems = mResults;
        getAdapter().notifyDataSetChanged();

        ptrLayout.setRefreshing(false);

    }


}
