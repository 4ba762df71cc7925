/*
 * Shows one scrolling feed that mixes notifications the user can act on with social wall entries,
 * loaded from the server with paging and pull-to-refresh. A refresh first loads the notification
 * list. Whether that succeeds or fails with an exception, it then loads one wall page, so both
 * kinds of row land in the shared mMessages list, which the adapter holds by reference. Every
 * change goes through updateAdapter, which sorts notifications above wall entries, reposts the
 * list to the view and asks for the pending-notification count kept in preferences. Two inner view
 * holders bind the rows and send button taps back to the fragment's request methods, which then
 * update or remove rows by identity.
 */
package com.velralia.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.challenges.ChallengeDetailsActivity_;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.AppAction;
import com.velralia.model.Challenge;
import com.velralia.model.Notification;
import com.velralia.model.Profile;
import com.velralia.model.Route;
import com.velralia.model.Wall;
import com.velralia.model.Workout;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.tools.ItemTypePredicateWall;
import com.velralia.notifications.tools.RuntimeTypeAdapterFactory;
import com.velralia.routes.RouteDetailsActivity_;
import com.velralia.settings.SettingsActivity_;
import com.velralia.team.AddNewFriendsActivity_;
import com.velralia.team.ProfileDetailsActivity_;
import com.velralia.tracker.WorkoutType;
import com.velralia.trophies.TrophyDetailsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;
import com.velralia.workouts.WorkoutDetailsActivity_;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations builds a NotificationsListFragment_ subclass from this class. That subclass
 * inflates the layout, injects the views, the DAO and the preferences, and calls the AfterInject
 * and AfterViews methods in that order.
 */
@EFragment(R.layout.fragment_whats_new)
public class NotificationsListFragment extends Fragment {

    /**
     * Used as the log tag, as the tag on Crashlytics log entries and as the back-stack name for
     * the fragment swaps in createNewPost and in the wall click handlers.
     */
    private static final String TAG = NotificationsListFragment.class.getSimpleName();

    /**
     * Covers the list until the notification list first arrives. The server-error handler in
     * updateOnline shows it again with the error text.
     */
    @ViewById(R.id.mask)
    RobotoTextView mask;

    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    /**
     * Local profile store. Only openSettings reads it, loading the signed-in user by the id kept
     * in prefs.
     */
    @OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class)
    Dao<Profile, Long> profileDao;

    @Pref
    Prefs_ prefs;

    List<Notification> mResults;

    /**
     * Receives every wall entry that fetchWall parses. Within this class entries are only ever
     * added, so it holds all pages loaded since the fragment was created.
     */
    ArrayList<Wall> mWalls = new ArrayList<>();
    /**
     * The list of rows. getAdapter creates it if it is still null and passes that same reference
     * to MessageAdapter, so clearing or adding here changes the adapter's data before any notify
     * call is made.
     */
    ArrayList<MessageHolder> mMessages = null;
    MessageAdapter mAdapter;
    /**
     * Set to true when a wall request ends, whether it succeeds, returns an error or fails.
     * onResume only starts a load while this is false, so a retained instance that has already
     * loaded does not reload on every resume.
     */
    boolean mNetworkRequestFinished;

    private LinearLayoutManager mLayoutManager;
    private int overallYScroll = 0;
    /**
     * The next wall page to request, starting at 1. The scroll listener increases it at the bottom
     * of the list, and pull-to-refresh sets it back to 1.
     */
    private int mPage = 1;
    /**
     * Set to true when a wall page comes back empty. It stops further page loads from scrolling
     * until pull-to-refresh clears it.
     */
    private boolean gotEmAll = false;
    /**
     * Lets only one wall request run at a time. Each of the three outcomes of that request sets it
     * back to false, and the scroll listener also checks it before raising mPage.
     */
    private boolean requestInProgress = false;


    /**
     * Runs after injection and before the views exist. Calling getAdapter here means mMessages and
     * mAdapter are non-null before any network callback or scroll event can reach them.
     */
    @AfterInject
    void afterInject() {
        // create empty list of message holder - without data
        mResults = new ArrayList<>();
        getAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps mMessages, mAdapter, mPage and the flags across
        // configuration changes. afterViews then attaches the same adapter to the newly created
        // RecyclerView.
        setRetainInstance(true);
    }

    @AfterViews
    void afterViews() {
        // setup recycled view
        recyclerView.setHasFixedSize(false);

        // Kept in a field because the scroll listener asks it for the last visible position on
        // every scroll.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An empty adapter is skipped, since both sides would be -1 there. The page
                // number goes up before fetchWall checks requestInProgress, but the
                // surrounding check keeps it from rising while a request is pending.
                if (mAdapter.getItemCount() > 0
                        && mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    if (!gotEmAll && !requestInProgress) {
                        Log.d(TAG, "get more");
                        mPage++;
                        // The spinner is shown at once. fetchWall's callbacks hide it when the
                        // page arrives, when an error comes back or when the request fails.
                        ptrLayout.setRefreshing(true);
                        fetchWall();
                    }
                }
            }
        });
        // getAdapter returns the adapter created in afterInject, so rows loaded before the views
        // were recreated show up at once.
        recyclerView.setAdapter(getAdapter());

        // set listener for PTR
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at page 1 and turns paging back on. updateOnline then
                // empties mMessages and refills it with notifications first, followed by page 1 of
                // the wall.
                mPage = 1;
                gotEmAll = false;
                updateOnline();
            }
        });

        // show the refresh spinner below the action bar
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // Because the last argument of resolveAttribute is true, tv.resourceId holds the dimension
        // resource behind the action bar size attribute. That size in pixels becomes the spinner's
        // end offset; the start offset stays 0.
        int actionbar_height = getResources().getDimensionPixelSize(tv.resourceId);
        ptrLayout.setProgressViewOffset(false, 0, actionbar_height);
    }

    /**
     * Handles the Up button. It switches the arrow icon back to the burger icon, then pops the
     * back stack synchronously, which removes whatever fragment was pushed over this list.
     */
    @OptionsItem(android.R.id.home)
    void goBack() {
        ((NotificationsActivity) getActivity()).burgerArrowTransition(false);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Only acts when the host is a NotificationsActivity. Under any other host the button does
     * nothing.
     */
    @Click(R.id.btn_new_event)
    void gotoNewWorkout() {
        if (getActivity() instanceof NotificationsActivity) {
            ((NotificationsActivity) getActivity()).showStartNewActivity(null);
        }
    }

    /**
     * Replaces the content of R.id.container with the post-status form and records the swap on the
     * back stack under TAG, so Back returns to this list. The four animations are enter, exit,
     * pop-enter and pop-exit. The APP_ACTION "change status" button also calls this method.
     */
    @Click(R.id.btn_new_post)
    void createNewPost() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        ft.addToBackStack(TAG);
        ft.replace(R.id.container, PostStatusFragment_.builder().build());
        ft.commit();
        ((NotificationsActivity) getActivity()).burgerArrowTransition(true);
    }

    /**
     * Loads the challenge named by the notification, with "/limit:10" added to the path, and opens
     * its details screen with the result. An error response only reaches the empty handler, so
     * nothing is shown.
     */
    private void getChallenge(Notification n, final int mode) {
        String url = "/challenges/" + n.getChallenge().getId() + "/limit:10";
        GetRequest getActiveRequest = new GetRequest(url, getActivity());
        spiceManager.execute(getActiveRequest, new WeBikeResponse<Challenge>(getActivity(), Challenge.class) {
            @Override
            public void handleRequestResult() {
                ChallengeDetailsActivity_.intent(getActivity()).ch(getResponse()).start();
            }

            @Override
            public void handleRequestError(String errorMsg) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads data only until a wall request has finished once. After that, new data comes only
        // from pull-to-refresh or from paging.
        if (!mNetworkRequestFinished) {
            updateOnline();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide spinner before leaving the fragment
        ptrLayout.setRefreshing(false);
    }

    /**
     * Starts two independent requests: the notification list, whose handlers go on to fetch a wall
     * page, and the pending-count request. Their callbacks can arrive in either order.
     */
    private void updateOnline() {
        ptrLayout.setRefreshing(true);
        GetRequest getNotifications = new GetRequest(getRequestUrl(), getActivity());
        Type listType = new TypeToken<List<Notification>>() {}.getType();
        spiceManager.execute(getNotifications, new WeBikeResponse<List<Notification>>(getActivity(), listType) {
            @Override
            public void handleRequestResult() {
                // response hides mask
                mask.setVisibility(View.GONE);
                // convert notification list to messageholder list
                // and add to messages array
                if (mMessages == null) {
                    mMessages = new ArrayList<>();
                } else {
                    mMessages.clear();
                }
                // The list object is reused, not replaced, so the adapter keeps the same
                // reference. Notifying here tells it the old rows are gone before the new ones are
                // added.
                getAdapter().notifyDataSetChanged();

                for (Notification n : getResponse()) {
                    // Notifications without a timestamp are skipped. NotificationView formats the
                    // timestamp of every row it binds.
                    if (n.getTimestamp() != null) {
                        MessageHolder tmp = new MessageHolder(n);
                        mMessages.add(tmp);
                    }
                }
                Crashlytics.log(Log.DEBUG, TAG, "notification.size()"+mMessages.size());
                for (int i = 0; i < mMessages.size(); i++)
                    Log.d(TAG, "notification  TYPE: " + mMessages.get(i).getViewType());
                // Sorts and posts a refresh for the notifications alone. fetchWall then appends
                // wall entries to the same list, and each appended entry triggers another
                // updateAdapter.
                updateAdapter();
                // Grab wall extended response
                fetchWall();
            }

            @Override
            public void handleRequestError(String error) {
                // A server error message replaces the list area with the mask text. No wall
                // request follows, so mNetworkRequestFinished stays false and the next onResume
                // tries the whole load again.
                mask.setVisibility(View.VISIBLE);
                mask.setText(error);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // On a transport failure the old rows are still cleared and the wall is still
                // fetched, so the feed can show wall entries without any notifications.
                super.onRequestFailure(e);
                if (mMessages == null) {
                    mMessages = new ArrayList<>();
                } else {
                    mMessages.clear();
                }
                getAdapter().notifyDataSetChanged();
                // Grab wall extended response
                fetchWall();
            }
        });

        // Uses the same type filter as getRequestUrl, but asks only for the number of pending
        // notifications of those types.
        String url = "/users/notifications/count/types:CHALLENGE_INVITATION,TEAM_INVITATION,CHALLENGE_JOIN_REQUEST,CHALLENGE_JOIN_RESPONSE,CHALLENGE_AUTO_JOIN,CHALLENGE_COMPLETED,ACHIEVEMENT_GAINED,RECORD,APP_ACTION";
        GetRequest get = new GetRequest(url, getActivity());
        Type resoultType = new TypeToken<NotificationsCount>(){}.getType();
        spiceManager.execute(get, new WeBikeResponse<NotificationsCount>(getActivity(), resoultType) {
            @Override
            public void handleRequestResult() {
                Log.d(TAG, "XXXX : " + getResponse().getCount());
                if (getResponse().getCount()==0){

                }
                // The count is written to the preference each time it arrives. A count of 0 is
                // stored the same way as any other value.
                prefs.whatsNewPendingNumber().put(getResponse().getCount());
            }

            @Override
            public void handleRequestError(String error) {

            }

            @Override
            public void onRequestFailure(SpiceException e) {
                super.onRequestFailure(e);
            }
        });
    }

    /**
     * Reads the pending count again and stores it in the same preference as updateOnline does.
     * updateAdapter's posted runnable and every adapter add or remove call this, so each list
     * change refreshes the stored count.
     */
    private void updateOnlineCount(){
        String url = "/users/notifications/count/types:CHALLENGE_INVITATION,TEAM_INVITATION,CHALLENGE_JOIN_REQUEST,CHALLENGE_JOIN_RESPONSE,CHALLENGE_AUTO_JOIN,CHALLENGE_COMPLETED,ACHIEVEMENT_GAINED,RECORD,APP_ACTION";
        GetRequest get = new GetRequest(url, getActivity());
        Type resoultType = new TypeToken<NotificationsCount>(){}.getType();
        spiceManager.execute(get, new WeBikeResponse<NotificationsCount>(getActivity(), resoultType) {
            @Override
            public void handleRequestResult() {
                Log.d(TAG, "XXXX : " + getResponse().getCount());
                prefs.whatsNewPendingNumber().put(getResponse().getCount());
            }

            @Override
            public void handleRequestError(String error) {

            }

            @Override
            public void onRequestFailure(SpiceException e) {
                super.onRequestFailure(e);
            }
        });
    }

    private void fetchWall() {
        // A call made while a wall request is pending returns without doing anything. Rows from
        // the pending request are still appended when it completes.
        if (requestInProgress == false) {
            requestInProgress = true;
            // Registers the Wall subtypes that WallView.setMessage casts to. ItemTypePredicateWall
            // decides which registered subtype each JSON object becomes.
            RuntimeTypeAdapterFactory<Wall> itemAdapter = RuntimeTypeAdapterFactory.of(Wall.class, new ItemTypePredicateWall())
                    .registerSubtype(Wall.LikeAdded.class)
                    .registerSubtype(Wall.LikeCommentAdded.class)
                    .registerSubtype(Wall.CommentAdded.class)
                    .registerSubtype(Wall.CommentReplyAdded.class)
                    .registerSubtype(Wall.RouteAdded.class)
                    .registerSubtype(Wall.ParticipantChallengeCompleted.class)
                    .registerSubtype(Wall.ChallengeAdded.class)
                    .registerSubtype(Wall.ParticipantChallengeJoined.class)
                    .registerSubtype(Wall.ActivityCompleted.class)
                    .registerSubtype(Wall.AchievementGained.class)
                    .registerSubtype(Wall.MessageSend.class)
                    .registerSubtype(Wall.MessageToUser.class)
                    .registerSubtype(Wall.StatusAdded.class);
            // Built for this request only. The registered factory is what turns each JSON object
            // into a concrete Wall subtype; enableComplexMapKeySerialization only affects how map
            // keys are written.
            final Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .registerTypeAdapterFactory(itemAdapter)
                    .create();
            // The response is first read as plain JsonObjects so that each one can then be
            // converted with the polymorphic gson above.
            final Type wallJsonListType = new TypeToken<List<JsonObject>>() {
            }.getType();
            GetRequest getWalls = new GetRequest(getWallRequestUrl(), getActivity());
            spiceManager.execute(getWalls, new WeBikeResponse<List<JsonObject>>(getActivity(), wallJsonListType) {
                @Override
                public void handleRequestResult() {
                    List<JsonObject> jsons = getResponse();
                    Log.d(TAG, "XXXXXXXXXX " + getResponse().toString());
                    // An empty page is taken as the end of the wall. The entries already loaded
                    // stay in the list, and the scroll listener stops asking for more pages.
                    if (jsons.size() == 0) {
                        gotEmAll = true;
                        Log.d(TAG, "got em all");
                    }
                    // Depends on mMessages being non-null, which getAdapter guarantees from
                    // afterInject on. updateAdapter runs once per entry, so a page of 20 entries
                    // causes 20 sorts, 20 posted refreshes and 20 count requests.
                    for (JsonObject w : jsons) {
                        Wall item = gson.fromJson(w, Wall.class);
                        mWalls.add(item);
                        mMessages.add(new MessageHolder(item));
                        updateAdapter();
                    }
                    Crashlytics.log(Log.DEBUG, TAG, "mMessages.size()"+mMessages.size());
                    for (int i = 0; i < mMessages.size(); i++)
                        Log.d(TAG, "mMessages TYPE: " + mMessages.get(i).getViewType());
                    // The flags are reset only after the whole page has been appended. A scroll
                    // that reaches the bottom while entries are still being added cannot start the
                    // next page.
                    mNetworkRequestFinished = true;
                    ptrLayout.setRefreshing(false);
                    requestInProgress = false;
                }

                @Override
                public void handleRequestError(String error) {
                    // On an error response nothing is appended, but the spinner and the
                    // in-progress guard are released so that paging or a refresh can try again.
                    ptrLayout.setRefreshing(false);
                    mNetworkRequestFinished = true;
                    requestInProgress = false;
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    super.onRequestFailure(e);
                    ptrLayout.setRefreshing(false);
                    mNetworkRequestFinished = true;
                    requestInProgress = false;
                }
            });
        }
    }

    /**
     * The path is the fixed type filter followed by the thumbnail-size suffix that Tools.thumbSize
     * builds from the small profile-picture dimension.
     */
    public String getRequestUrl() {
        String thumbSize = Tools.thumbSize(getResources().getDimension(R.dimen.profile_small));
        return "/users/notifications/types:CHALLENGE_INVITATION,TEAM_INVITATION,CHALLENGE_JOIN_REQUEST,CHALLENGE_JOIN_RESPONSE,CHALLENGE_AUTO_JOIN,CHALLENGE_COMPLETED,ACHIEVEMENT_GAINED,RECORD,APP_ACTION" + thumbSize;
    }

    /**
     * Example: with mPage at 3 the path begins "/wall/page:3" and ends with the same
     * thumbnail-size suffix as the notification path.
     */
    public String getWallRequestUrl() {
        return "/wall/page:" + mPage + Tools.thumbSize(getResources().getDimension(R.dimen.profile_small));
    }

    /**
     * Synchronized on the fragment, so two callers cannot sort mMessages at the same time. The
     * view update is posted to the RecyclerView rather than run directly.
     */
    private synchronized void updateAdapter() {
        // Resulting order: notifications (view type 1) come before wall entries (view type 0).
        // Notifications are in ascending id order, and wall entries are in reverse order of their
        // created values under compareTo. Rows of any other equal type compare as equal.
        Collections.sort(mMessages, new Comparator<MessageHolder>() {
                    @Override
                    public int compare(MessageHolder messageHolder, MessageHolder t1) {
                        // if typeId is NOT the same: POSITIVE is below, NEGATIVE is above
                        if (messageHolder.getViewType() >= t1.getViewType()) {
                            if (messageHolder.getViewType() > t1.getViewType()) {
                                return -1; // 'this' greater
                            } else { // the same
                                if (messageHolder.getViewType() == 1) {
                                    // Example: two notifications with ids 7 and 12 compare as -1,
                                    // so 7 is placed above 12.
                                    if (messageHolder.getNotification().getId() > t1.getNotification().getId()) {
                                        return 1; // 'this' is greater
                                    } else if (messageHolder.getNotification().getId() < t1.getNotification().getId()) {
                                        return -1; // 'this' is less than
                                    } else {
                                        return 0; // 'this' == 'that'
                                    }
                                } else if (messageHolder.getViewType() == 0) {
                                    // newest wall entries first
                                    return messageHolder.getWall().getCreated().compareTo(t1.getWall().getCreated()) * (-1);
                                } else {
                                    return 0;
                                }
                            }
                        }
                        // Reached only when the left row has the smaller view type. For a wall
                        // entry (0) against a notification (1) this returns 1, which puts the wall
                        // entry below.
                        return 1;
                    }
                }
        );
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Normally this is already the same list reference. The range covers the list's
                // whole current size, so every visible row is bound again.
                mAdapter.messages = mMessages;
                mAdapter.notifyItemRangeChanged(0, mMessages.size());
                recyclerView.invalidate();
                updateOnlineCount();
            }
        });
    }

    /**
     * Removes the row at once, then posts accept or cancel. Example: id 42, type "TEAM_INVITATION"
     * and accept give the path "/notifications/42/TEAM_INVITATION/accept".
     */
    private void makeNotificationRequest(final MessageHolder msg, final boolean accept) {
        final Notification n = msg.getNotification();
        getAdapter().remove(msg);
        String url = "/notifications/" + n.getId() + "/" + n.getType() + "/" + (accept ? "accept" : "cancel");
        PostRequest request = new PostRequest(url, null, getActivity());
        spiceManager.execute(request, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestResult() {
                // How the toast is chosen on success. An accepted type 1 shows the join-request
                // text when the challenge's author is not the sender and its access is
                // "ALLOW_REQUEST", and the challenge-added text otherwise. An accepted type 5
                // names the sender. Type 2 shows its text whether it was accepted or cancelled.
                // Other types show no toast.
                if (accept && n.getTypeId() == 1) {
                    if (n.getChallenge().getAuthorId() != n.getSender().getId()
                            && n.getChallenge().getAccess().equals("ALLOW_REQUEST")) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.successful_join_request), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "\"" + n.getChallenge().getName() + "\" " + getString(R.string.challenge_added_response), Toast.LENGTH_SHORT).show();
                    }
                } else if (accept && n.getTypeId() == 5) {
                    Toast.makeText(getActivity().getApplicationContext(), n.getSender().getFullName() + " " + getString(R.string.accept_team_invite), Toast.LENGTH_SHORT).show();
                } else if (n.getTypeId() == 2) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.challenge_join_response) + " " + n.getSender().getFullName(), Toast.LENGTH_SHORT).show();
                }
                // The row was already removed before the request, so this call finds no match if
                // nothing re-added it. It still triggers a pending-count refresh.
                getAdapter().remove(msg);
            }

            @Override
            public void handleRequestError(String errorMsg) {
            }
        });
    }

    /**
     * Posts a like or unlike for the wall entry. From the response it writes the server's like
     * count and like state back into the row, found again by identity.
     */
    private void makeLikeRequest(final MessageHolder msg, final boolean like) {
        final Wall w = msg.getWall();
        String url = "/wall/likes/type:NOTIFICATION/is_like:" + String.valueOf(like) + "/foreign_id:" + w.getId();
        PostRequest post = new PostRequest(url, null, getActivity());
        spiceManager.execute(post, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestResult() {
                // The values used when the response lacks a key: 0 likes and the state that was
                // requested.
                int likes = 0;
                boolean is_like = like;
                // The cast expects the LinkedTreeMap that Gson produces for a plain Object target,
                // in which JSON numbers are Doubles. Example: {"likes_count": 3, "is_like": true}
                // yields likes 3 and is_like true.
                LinkedTreeMap<String, Object> response = (LinkedTreeMap<String, Object>) getResponse();
                for (Map.Entry<String, Object> e : response.entrySet()) {
                    if (e.getKey().equals("likes_count")) {
                        likes = ((Double) e.getValue()).intValue();
                    }
                    if (e.getKey().equals("is_like")) {
                        is_like = ((Boolean) e.getValue()).booleanValue();
                    }
                }
                // The position is looked up again because the list may have been sorted, refilled
                // or shortened since the tap. If the row is gone (-1), nothing changes.
                int pos = mAdapter.getObjectPosition(msg);
                if (pos >= 0) {
                    mAdapter.messages.get(pos).getWall().setLikesCount(likes);
                    mAdapter.messages.get(pos).getWall().setUserLike(is_like);
                    mAdapter.notifyItemChanged(pos);
                }
            }

            @Override
            public void handleRequestError(String errorMsg) {
            }
        });
    }

    /**
     * Creates the adapter on first use around mMessages, creating that list first if needed, so
     * the fragment and the adapter share one list.
     */
    private MessageAdapter getAdapter() {
        if (mAdapter == null) {
            if (mMessages == null) {
                mMessages = new ArrayList<>();
            }
            mAdapter = new MessageAdapter(this, mMessages);
        }
        return mAdapter;
    }

    /**
     * Opens settings with the locally stored profile whose id is kept in prefs. A SQLException
     * only prints a stack trace, and no screen opens.
     */
    private void openSettings() {
        try {
            SettingsActivity_.intent(getActivity()).p(profileDao.queryForId(prefs.userId().get())).start();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * gender holds a string resource id and is compared with R.string.female; any other value
     * takes the male wording. WorkoutType.findId turns the type string into a number: 1 to 5 give
     * bike, 6 run, 7 and 8 walk, 9 ski, 10 snowboard, 11 roller, 12 wheelchair, 13 swim, and
     * anything else the beat text. Example: id 6 for a female user gives run_f.
     */
    private String getActivityString(String activityType, int gender) {
        String s;
        switch (WorkoutType.findId(activityType)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                s = gender == R.string.female ? getString(R.string.bike_f) : getString(R.string.bike_m);
                break;
            case 6:
                s = gender == R.string.female ? getString(R.string.run_f) : getString(R.string.run_m);
                break;
            case 7:
            case 8:
                s = gender == R.string.female ? getString(R.string.walk_f) : getString(R.string.walk_m);
                break;
            case 9:
                s = gender == R.string.female ? getString(R.string.ski_f) : getString(R.string.ski_m);
                break;
            case 10:
                s = gender == R.string.female ? getString(R.string.snowboard_f) : getString(R.string.snowboard_m);
                break;
            case 11:
                s = gender == R.string.female ? getString(R.string.roller_f) : getString(R.string.roller_m);
                break;
            case 12:
                s = gender == R.string.female ? getString(R.string.wheelchair_f) : getString(R.string.wheelchair_m);
                break;
            case 13:
                s = gender == R.string.female ? getString(R.string.swim_f) : getString(R.string.swim_m);
                break;
            default:
                s = gender == R.string.female ? getString(R.string.beat_f) : getString(R.string.beat_m);
                break;
        }
        return s;
    }

    /**
     * Loads a challenge by id and opens its details screen. The spinner is turned off on success
     * and on transport failure; an error response goes to an empty handler and leaves the spinner
     * as it is.
     */
    private void getChallenge(long id) {
        String url = "/challenges/" + id;
        GetRequest req = new GetRequest(url, getActivity());
        spiceManager.execute(req, new WeBikeResponse<Challenge>(getActivity(), Challenge.class) {
            @Override
            public void handleRequestResult() {
                ptrLayout.setRefreshing(false);
                ChallengeDetailsActivity_.intent(getActivity()).ch(getResponse()).start();
            }

            @Override
            public void handleRequestError(String errorMsg) {

            }

            @Override
            public void onRequestFailure(SpiceException e) {
                super.onRequestFailure(e);
                ptrLayout.setRefreshing(false);
            }
        });
    }

// ----------------- inner classes -------------------------------------------------------------- //

    public class NotificationView extends RecyclerView.ViewHolder {
        /**
         * The root view of the row. Tapping it opens the challenge or trophy that the notification
         * refers to.
         */
        View body;

        /**
         * Stored in a field because the click listeners read it at tap time, so a recycled holder
         * always acts on the message it was last bound to.
         */
        MessageHolder message;
        Notification notification;

        TextView tvDescr;
        TextView tvDate;
        LinearLayout btnAccept;
        LinearLayout btnCancel;
        RobotoTextView tvAccept;
        RobotoTextView tvCancel;
        SimpleDraweeView dPic;

        /**
         * Finds the child views once per holder. setMessage only fills and wires them.
         */
        public NotificationView(View v) {
            super(v);
            body = v;

            tvDescr = (TextView) v.findViewById(R.id.tv_descr);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            btnAccept = (LinearLayout) v.findViewById(R.id.btn_accept);
            btnCancel = (LinearLayout) v.findViewById(R.id.btn_cancel);
            tvAccept = (RobotoTextView) v.findViewById(R.id.tv_accept);
            tvCancel = (RobotoTextView) v.findViewById(R.id.tv_cancel);
            dPic = (SimpleDraweeView) v.findViewById(R.id.d_pic);
        }

        /**
         * Binds one notification. It attaches fresh click listeners because holders are recycled,
         * formats the date, then sets the texts, buttons and image according to type id 1 to 9.
         * Any other id keeps whatever texts and visibility the previous binding left.
         */
        public void setMessage(MessageHolder m) {
            message = m;
            notification = m.getNotification();
            // Default wiring: cancel sends a decline and accept sends an accept. Several cases
            // below replace the accept listener.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makeNotificationRequest(message, false);
                }
            });
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makeNotificationRequest(message, true);
                }
            });
            // Notification body click
            body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A challenge is checked before a trophy. A notification with neither does
                    // nothing when tapped.
                    if (notification.getChallenge() != null) {
                        ChallengeDetailsActivity_.intent(getActivity()).ch(notification.getChallenge()).start();
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else if (notification.getTrophy() != null) {
                        TrophyDetailsActivity_.intent(getActivity()).trophy(notification.getTrophy()).start();
                    }
                }
            });
            String name;
            // The sender's name followed by a space, or nothing, begins most of the descriptions
            // below.
            if (notification.hasSender()) {
                name = notification.getSender().getFullName() + " ";
            } else {
                name = "";
            }
            try {
                tvDate.setText(Tools.formatToYesterdayOrToday(notification.getTimestamp(), getActivity()));
            } catch (ParseException e) {
                tvDate.setText(notification.getTimestamp());
            }

            switch (notification.getTypeId()) {
                case 1:
                    // CHALLENGE_INVITATION
                    tvAccept.setText(R.string.join);
                    tvCancel.setText(R.string.reject);
                    btnAccept.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    // For a group challenge the description ends with the in-group phrase and the
                    // group's name; otherwise it ends with the quoted challenge name.
                    String descr = name + getString(R.string.challenge_invitation_text) + " \"" + notification.getChallenge().getName() + "\"";
                    // if it's group challenge - add part "in group..."
                    if (notification.getChallenge().isGroupChallenge()) {
                        descr += " " + getString(R.string.challenge_join_request_in_group) + " " + notification.getGroup().getName();
                    }
                    tvDescr.setText(descr);
                    // Invitations and completed challenges show the challenge type's placeholder
                    // drawable rather than a downloaded photo.
                    dPic.getHierarchy().setPlaceholderImage(notification.getChallenge().getTypeImage());
                    dPic.setImageURI(Uri.parse(""));
                    break;
                case 2:
                    // CHALLENGE_JOIN_REQUEST
                    tvAccept.setText(R.string.accept);
                    tvCancel.setText(R.string.reject);
                    btnAccept.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    String descrJoin = name + getString(R.string.challenge_join_request_text) + " \"" + notification.getChallenge().getName() + "\"";
                    // if it's group challenge - add part "in group..."
                    if (notification.getChallenge().isGroupChallenge()) {
                        descrJoin += " " + getString(R.string.challenge_join_request_in_group) + " " + notification.getGroup().getName();
                    }
                    tvDescr.setText(descrJoin);
                    dPic.setImageURI(Uri.parse(notification.getSender().getPhotoUrl()));
                    break;
                case 3:
                    // CHALLENGE_JOIN_RESPONSE
                    btnCancel.setVisibility(View.INVISIBLE);
                    tvCancel.setText(R.string.reject);
                    btnAccept.setVisibility(View.VISIBLE);
                    tvAccept.setText(R.string.hide);
                    btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            makeNotificationRequest(message, true);
                        }
                    });
                    dPic.setImageURI(Uri.parse(notification.getSender().getPhotoUrl()));
                    // if join approved
                    String responeDescr = name + (notification.isParticipant() ? getString(R.string.challenge_join_request_approved) : getString(R.string.challenge_join_request_response));
                    responeDescr += " \"" + notification.getChallenge().getName() + "\"";
                    // if it's group challenge - add part "in group..."
                    if (notification.getChallenge().isGroupChallenge()) {
                        responeDescr += " " + getString(R.string.challenge_join_request_in_group) + " " + notification.getGroup().getName();
                    }
                    tvDescr.setText(responeDescr);
                    break;
                case 4:
                    // CHALLENGE_AUTO_JOIN
                    btnAccept.setVisibility(View.VISIBLE);
                    tvAccept.setText(R.string.hide);
                    btnCancel.setVisibility(View.GONE);
                    String autoJoinDescr = name + getString(R.string.challenge_auto_join_text) + " \"" + notification.getChallenge().getName() + "\"";
                    if (notification.getChallenge().isGroupChallenge()) {
                        // Auto-join uses the "to group" phrase, whereas the other challenge types
                        // use the "in group" phrase.
                        autoJoinDescr += " " + getString(R.string.challenge_join_request_to_group) + " " + notification.getGroup().getName();
                    }
                    tvDescr.setText(autoJoinDescr);
                    dPic.setImageURI(Uri.parse(notification.getSender().getPhotoUrl()));
                    break;
                case 5:
                    // TEAM_INVITATION
                    tvAccept.setText(R.string.join);
                    // Only team invitations and app actions explicitly make the inner text views
                    // visible.
                    tvAccept.setVisibility(View.VISIBLE);
                    tvCancel.setText(R.string.reject);
                    tvCancel.setVisibility(View.VISIBLE);
                    btnAccept.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    dPic.setImageURI(Uri.parse(notification.getSender().getPhotoUrl()));
                    tvDescr.setText(name + getString(R.string.team_invitation_text));
                    break;
                case 6: // CHALLENGE_COMPLETED
                    btnCancel.setVisibility(View.GONE);
                    tvCancel.setText(R.string.reject);
                    btnAccept.setVisibility(View.VISIBLE);
                    tvAccept.setText(R.string.hide);
                    btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            makeNotificationRequest(message, true);
                        }
                    });
                    dPic.getHierarchy().setPlaceholderImage(notification.getChallenge().getTypeImage());
                    dPic.setImageURI(Uri.parse(""));
                    // No sender name here: the text is the congratulation followed by the
                    // completed challenge's name in quotes.
                    String chCompleted = getString(R.string.congratulations) + " " + getString(R.string.notification_ch_completed) + " \"" + notification.getChallenge().getName() + "\"";
                    tvDescr.setText(chCompleted);
                    break;
                case 7:
                    // ACHIEVEMENT_GAINED
                    btnAccept.setVisibility(View.VISIBLE);
                    tvAccept.setText(R.string.hide);
                    tvCancel.setText(R.string.reject);
                    btnCancel.setVisibility(View.GONE);
                    btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            makeNotificationRequest(message, true);
                        }
                    });
                    // The picture is the trophy's own photo, and the text names the trophy in
                    // quotes.
                    dPic.setImageURI(Uri.parse(notification.getTrophy().getPhotoUrl()));
                    String trCompleted = getString(R.string.congratulations) + " " + getString(R.string.notification_trophy_gained) + " \"" + notification.getTrophy().getName() + "\"";
                    tvDescr.setText(trCompleted);
                    break;
                case 8:
                    // RECORD
                    btnCancel.setVisibility(View.GONE);
                    tvCancel.setText(R.string.reject);
                    btnAccept.setVisibility(View.VISIBLE);
                    tvAccept.setText(R.string.hide);
                    btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            makeNotificationRequest(message, true);
                        }
                    });
                    // The record's name is a string resource id resolved with getString. Its value
                    // arrives already formatted, on its own line.
                    String tmp = getString(R.string.record_new) +" \n"+ getString(notification.getRecord().getName()) + ": \n"  + notification.getRecord().getFormattedValue();
                    tvDescr.setText(tmp);
                    // Builds a res-scheme URI whose path is the record's drawable resource id,
                    // which Fresco loads as a local resource.
                    Uri uri = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(notification.getRecord().getImage()))
                            .build();
                    dPic.setImageURI(uri);
                    break;
                case 9:
                    // APP_ACTION
                    btnCancel.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.VISIBLE);
                    tvCancel.setText(R.string.reject);
                    btnAccept.setVisibility(View.VISIBLE);
                    tvAccept.setVisibility(View.VISIBLE);
                    // An app action carries its own two text resource ids, an image id and a
                    // subtype. Every subtype's button first accepts the notification, which
                    // removes the row, and then opens a screen.
                    AppAction tmp2 = notification.getAction();
                    tvDescr.setText(getString(tmp2.getTextPrimary()) + "\n" + getString(tmp2.getTextSecondary()));
                    Uri uri2 = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(tmp2.getImage()))
                            .build();
                    dPic.setImageURI(uri2);
                    // Subtypes 0 and 1 both show the connect label and open settings. Subtype 2
                    // opens settings with the complete-profile label, 3 opens friend search with
                    // action mode 0, and 4 opens the post-status form. Any other subtype keeps the
                    // generic accept listener set above and leaves the label unchanged.
                    switch (tmp2.getType()) {
                        case 0:
                            tvAccept.setText(getString(R.string.app_action_connect));
                            btnAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    makeNotificationRequest(message, true);
                                    openSettings();
                                }
                            });
                            break;
                        case 1:
                            tvAccept.setText(getString(R.string.app_action_connect));
                            btnAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    makeNotificationRequest(message, true);
                                    openSettings();
                                }
                            });
                            break;
                        case 2:
                            tvAccept.setText(getString(R.string.app_action_complete_profile));
                            btnAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    makeNotificationRequest(message, true);
                                    openSettings();
                                }
                            });
                            break;
                        case 3:
                            tvAccept.setText(getString(R.string.app_action_find_friends));
                            btnAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    makeNotificationRequest(message, true);
                                    AddNewFriendsActivity_.intent(getActivity())
                                            .actionMode(0)
                                            .start();
                                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            });
                            break;
                        case 4:
                            tvAccept.setText(getString(R.string.app_action_change_status));
                            btnAccept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    makeNotificationRequest(message, true);
                                    createNewPost();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    break;
            }
            tvAccept.invalidate();
        }
    }

    /**
     * Holds one wall-entry row: profile picture, text, date and the like and comment controls.
     * setMessage casts the entry to the subtype that its type id selects.
     */
    public class WallView extends RecyclerView.ViewHolder {
        /**
         * Read by the listeners at tap time, so a recycled holder acts on its current entry.
         */
        MessageHolder message;
        Wall wall;

        SimpleDraweeView dProfilePicture;
        TextView text;
        TextView date;
        TextView likeBtn;
        TextView likesCount;
        TextView commentBtn;
        TextView commentsCount;
        View contentParent;

        /**
         * Finds the child views once per holder. setMessage only fills and wires them.
         */
        public WallView(View v) {
            super(v);
            dProfilePicture = (SimpleDraweeView) v.findViewById(R.id.d_pic);
            text = (TextView) v.findViewById(R.id.text);
            date = (TextView) v.findViewById(R.id.tv_date);
            likeBtn = (TextView) v.findViewById(R.id.tv_like_btn);
            likesCount = (TextView) v.findViewById(R.id.tv_likes_count);
            commentBtn = (TextView) v.findViewById(R.id.tv_comment_btn);
            commentsCount = (TextView) v.findViewById(R.id.tv_comments_count);
            contentParent = v.findViewById(R.id.content_parent);
        }

        /**
         * Binds a wall entry: the user's photo and date, then a description built from the type
         * id. Types 1 to 9 show the like and comment bar, and types 10 to 13 hide it.
         */
        public void setMessage(MessageHolder message_) {
            message = message_;
            wall = message_.getWall();
            // Always two decimals. Example: 5500 m becomes 5.5 km, printed as "5.50".
            NumberFormat nfDistance = new DecimalFormat("###0.00");

            dProfilePicture.setImageURI(Uri.parse(wall.getUser().getPhotoUrl()));
            try {
                date.setText(Tools.formatToYesterdayOrToday(wall.getCreated(), getActivity()));
            } catch (ParseException e) {
                date.setText(wall.getCreated());
            }
            // Sets isSelf to false on the entry's own Profile object before passing it to the
            // profile screen.
            dProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Profile p = message.getWall().getUser();
                    p.setIsSelf(false);
                    ProfileDetailsActivity_.intent(getActivity()).profile(p).start();
                }
            });
            // Cleared on every bind because recycled rows keep old listeners. Types 7, 8, 9, 13
            // and unknown types stay without a content click.
            contentParent.setOnClickListener(null);
            View.OnClickListener listener = null;
            // :::::::: specified views setup ::::::::::::::
            String desc;
            switch (wall.getTypeId()) {
                case 1: // CHALLENGE COMPLETED
                    // Each cast must match the subtype that gson chose for this type id. A
                    // mismatch throws ClassCastException while the row is being bound.
                    final Wall.ParticipantChallengeCompleted p = (Wall.ParticipantChallengeCompleted) wall;
                    desc = p.getUser().getFullName() + " ";
                    // Gender is a string resource id here as well; only R.string.female selects
                    // the female wording.
                    desc += (p.getUser().getGender() == R.string.female ? getString(R.string.challenge_completed_f)
                            : getString(R.string.challenge_completed_m)) + " ";
                    desc += "\"" + p.detail.name + "\"";
                    setSocialActionsVisibility(true);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getChallenge(p.detail.id);
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 2:
                    final Wall.ChallengeAdded ca = (Wall.ChallengeAdded) wall;
                    desc = ca.getUser().getFullName() + " ";
                    desc += (ca.getUser().getGender() == R.string.female ? getString(R.string.challenge_created_f)
                            : getString(R.string.challenge_created_m)) + " ";
                    desc += "\"" + ca.detail.name + "\"";
                    setSocialActionsVisibility(true);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getChallenge(ca.detail.id);
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 4:
                    final Wall.RouteAdded r = (Wall.RouteAdded) wall;
                    desc = r.getUser().getFullName() + " ";
                    desc += (r.getUser().getGender() == R.string.female ? getString(R.string.added_route_f)
                            : getString(R.string.added_route_m)) + " ";
                    desc += "\"" + r.detail.name + "\"";
                    setSocialActionsVisibility(true);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Route entries load the full route before opening its details, with
                            // the spinner shown in the meantime. An error response leaves the
                            // spinner running, while a transport failure hides it.
                            ptrLayout.setRefreshing(true);
                            String url = "/routes/" + r.detail.id;
                            GetRequest req = new GetRequest(url, getActivity());
                            spiceManager.execute(req, new WeBikeResponse<Route>(getActivity(), Route.class) {
                                @Override
                                public void handleRequestResult() {
                                    ptrLayout.setRefreshing(false);
                                    RouteDetailsActivity_.intent(getActivity()).r(getResponse()).start();
                                }

                                @Override
                                public void handleRequestError(String errorMsg) {
                                }

                                @Override
                                public void onRequestFailure(SpiceException e) {
                                    super.onRequestFailure(e);
                                    ptrLayout.setRefreshing(false);
                                }
                            });
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 3:
                    final Wall.ParticipantChallengeJoined pj = (Wall.ParticipantChallengeJoined) wall;
                    desc = pj.getUser().getFullName() + " ";
                    desc += (pj.getUser().getGender() == R.string.female ? getString(R.string.challenge_joined_f)
                            : getString(R.string.challenge_joined_m)) + " ";
                    desc += "\"" + pj.detail.name + "\"";
                    setSocialActionsVisibility(true);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getChallenge(pj.detail.id);
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 5:
                    final Wall.ActivityCompleted a = (Wall.ActivityCompleted) wall;
                    desc = a.getUser().getFullName() + " ";
                    desc += getActivityString(a.detail.type, a.getUser().getGender()) + " ";
                    // Example: 5500 m gives "5.50" followed by the km label, then the in-time
                    // label and the duration text from Tools.getDurationString.
                    desc += nfDistance.format((a.detail.distance / 1000f)) + " " + getString(R.string.km) + " ";
                    desc += getString(R.string.in_time) + " ";
                    desc += Tools.getDurationString(a.detail.duration);
                    setSocialActionsVisibility(true);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // create workout
                            Long id = a.detail.id;
                            String type = a.detail.type;
                            Workout tmp = new Workout();
                            tmp.setId(id);
                            tmp.setType(type);
                            tmp.setDistance(a.detail.distance);
                            tmp.setDuration(a.detail.duration);

                            // Opens workout details with a minimal Workout built from the entry.
                            // The mode is 2 when the id is 0 and 1 otherwise, the user id falls
                            // back to -1 when there is no user, and the row's adapter position
                            // goes along with request code 2552.
                            WorkoutDetailsActivity_.intent(getActivity())
                                    .w(tmp)
                                    .mode(tmp.getId() == 0 ? 2 : 1)
                                    .userId(wall.getUser() == null ? -1L : wall.getUser().getId())
                                    .itemPosition(WallView.this.getAdapterPosition())
                                    .startForResult(2552);
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 6:
                    final Wall.AchievementGained ag = (Wall.AchievementGained) wall;
                    desc = ag.getUser().getFullName() + " ";
                    desc += (ag.getUser().getGender() == R.string.female ? getString(R.string.achievement_gained_f)
                            : getString(R.string.achievement_gained_m)) + " ";
                    desc += "\"" + ag.detail.getName() + "\"";
                    setSocialActionsVisibility(true);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Wall.ACHIEVEMENT_GAINED - on click");
                            // open trophy details
                            TrophyDetailsActivity_.intent(getActivity()).trophy(ag.detail).start();
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 7:
                    final Wall.MessageSend msgSend = (Wall.MessageSend) wall;
                    desc = msgSend.getUser().getFullName() + " ";
                    desc += (msgSend.getUser().getGender() == R.string.female ? getString(R.string.received_your_msg_f)
                            : getString(R.string.received_your_msg_m));
                    // The quoted message text is added only when it is non-null and non-empty.
                    if (msgSend.detail.content != null && msgSend.detail.content.length() > 0) {
                        desc += ": ";
                        desc += "\"" + msgSend.detail.content + "\"";
                    }
                    setSocialActionsVisibility(true);
                    break;
                case 8:
                    final Wall.MessageToUser msgReceived = (Wall.MessageToUser) wall;
                    desc = msgReceived.getUser().getFullName() + " ";
                    desc += (msgReceived.getUser().getGender() == R.string.female ? getString(R.string.wrote_message_to_you_f)
                            : getString(R.string.wrote_message_to_you_m));
                    if (msgReceived.detail.content != null && msgReceived.detail.content.length() > 0) {
                        desc += ": ";
                        desc += "\"" + msgReceived.detail.content + "\"";
                    }
                    setSocialActionsVisibility(true);
                    break;
                case 10:
                    final Wall.LikeAdded l = (Wall.LikeAdded) wall;
                    desc = l.getUser().getFullName() + " ";
                    desc += (l.getUser().getGender() == R.string.female ? getString(R.string.liked_activity_f)
                            : getString(R.string.liked_activity_m));
                    setSocialActionsVisibility(false);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "like added: " + l.toString());
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                            ft.addToBackStack(TAG);
                            // Opens the comments fragment for this entry in place of the list, on
                            // the back stack, and switches the icon to the arrow.
                            ft.replace(R.id.container, CommentsListFragment_.builder()
                                    .messageHolder(message)
                                    .build());
                            ft.commit();
                            ((NotificationsActivity) getActivity()).burgerArrowTransition(true);
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 12:
                    final Wall.CommentAdded c = (Wall.CommentAdded) wall;
                    desc = c.getUser().getFullName() + " ";
                    desc += (c.getUser().getGender() == R.string.female ? getString(R.string.commented_activity_f)
                            : getString(R.string.commented_activity_m));
                    setSocialActionsVisibility(false);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "comment added: " + c.toString());
                            MessageHolder m = message;
                            // Sets the wall id of the shared holder to top_foreign_id before
                            // opening comments. The entry in mMessages keeps that id afterwards.
                            m.getWall().setId(c.detail.top_foreign_id);
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                            ft.addToBackStack(TAG);
                            ft.replace(R.id.container, CommentsListFragment_.builder()
                                    .messageHolder(m).showHeaderAfterCommentsDownloaded(true).build());
                            ft.commit();
                            ((NotificationsActivity) getActivity()).burgerArrowTransition(true);
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 13:
                    final Wall.CommentReplyAdded cr = (Wall.CommentReplyAdded) wall;
                    desc = cr.getUser().getFullName() + " ";
                    desc += (cr.getUser().getGender() == R.string.female ? getString(R.string.comment_reply_added_f)
                            : getString(R.string.comment_reply_added_m));
                    setSocialActionsVisibility(false);
                    break;
                case 11:
                    final Wall.LikeCommentAdded lc = (Wall.LikeCommentAdded) wall;
                    desc = lc.getUser().getFullName() + " ";
                    desc += (lc.getUser().getGender() == R.string.female ? getString(R.string.like_comment_added_f)
                            : getString(R.string.like_comment_added_m));
                    setSocialActionsVisibility(false);
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a comment-like entry only writes a log line.
                            Log.d(TAG, "Wall.ACHIEVEMENT_GAINED - on click");
                        }
                    };
                    contentParent.setOnClickListener(listener);
                    break;
                case 9:
                    final Wall.StatusAdded s = (Wall.StatusAdded) wall;
                    desc = s.getUser().getFullName() + " ";
                    desc += (s.getUser().getGender() == R.string.female ? getString(R.string.added_status_f)
                            : getString(R.string.added_status_m)) + " ";
                    desc += "\"" + s.detail.text + "\"";
                    // The location is added in parentheses only when it is non-empty.
                    if (s.detail.location_name != null && s.detail.location_name.length() > 0) {
                        desc += " (" + s.detail.location_name + ")";
                    }
                    setSocialActionsVisibility(true);
                    break;
                default:
                    // Unknown types show the entry's toString. The social bar stays as the
                    // previous binding left it.
                    desc = wall.toString();
                    break;
            }
            text.setText(desc);
        }

        /**
         * Shows or hides the like and comment bar. When shown, it colours the like button by the
         * user's state, shows counts only above zero, and attaches the like, comment and profile
         * listeners. When hidden, it removes the like and comment listeners.
         */
        private void setSocialActionsVisibility(boolean visible) {
            if (visible) {
                commentBtn.setVisibility(View.VISIBLE);
                commentsCount.setVisibility(View.VISIBLE);
                likeBtn.setVisibility(View.VISIBLE);
                likesCount.setVisibility(View.VISIBLE);
            } else {
                commentBtn.setVisibility(View.GONE);
                commentsCount.setVisibility(View.GONE);
                likeBtn.setVisibility(View.GONE);
                likesCount.setVisibility(View.GONE);
            }
            if (visible) {
                if (wall.isUserLike()) {
                    likeBtn.setTextColor(getResources().getColor(R.color.app_blue));
                } else {
                    likeBtn.setTextColor(getResources().getColor(R.color.app_primary));
                }

                // Example: 3 likes shows "(3)"; 0 likes hides the count even though the bar is
                // visible.
                if (wall.getLikesCount() > 0) {
                    likesCount.setText("(" + wall.getLikesCount() + ")");
                    likesCount.setVisibility(View.VISIBLE);
                } else {
                    likesCount.setText("(0)");
                    likesCount.setVisibility(View.GONE);
                }
                if (wall.getCommentsCount() > 0) {
                    commentsCount.setText("(" + wall.getCommentsCount() + ")");
                    commentsCount.setVisibility(View.VISIBLE);
                } else {
                    commentsCount.setText("(0)");
                    commentsCount.setVisibility(View.GONE);
                }

                likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The colour changes at once. The stored count and like state change only
                        // when makeLikeRequest's response updates the row and it is bound again.
                        if (!wall.isUserLike()) {
                            likeBtn.setTextColor(getResources().getColor(R.color.app_blue));
                        } else {
                            likeBtn.setTextColor(getResources().getColor(R.color.app_primary));
                        }
                        makeLikeRequest(message, !wall.isUserLike());
                    }
                });

                commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comments screen is started with FLAG_ACTIVITY_NEW_TASK and receives
                        // the same MessageHolder.
                        CommentsLikesActivity_.intent(getActivity())
                                .fragmentToOpen(CommentsLikesActivity.FRAGMENT_COMMENTS)
                                .messageHolder(message)
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                    }
                });

                // Replaces the profile listener set in setMessage with one that reads wall instead
                // of message; both open the same profile.
                dProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Profile p = wall.getUser();
                        p.setIsSelf(false);
                        ProfileDetailsActivity_.intent(getActivity()).profile(p).start();
                    }
                });
            } else {
                likeBtn.setOnClickListener(null);
                commentBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * Adapter over the fragment's shared list. View type 0 is a wall entry and 1 is a
     * notification; any other value throws UnknownError both when creating and when binding a
     * holder.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MessageHolder> messages;
        /**
         * Used only to refresh the pending count after adds and removes.
         */
        private NotificationsListFragment mParetnFragment;


        private MessageAdapter(NotificationsListFragment parent, List<MessageHolder> messages) {
            this.messages = messages;
            mParetnFragment = parent;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            View v;
            switch (viewType) {
                case 0:
                    // Every wall entry type uses this one layout; WallView hides the parts a type
                    // does not need.
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_activity_completed, viewGroup, false);
                    holder = new WallView(v);
                    break;
                case 1:
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
                    holder = new NotificationView(v);
                    break;
                default:
                    throw new UnknownError("incorrect type: " + viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The switch must map types the same way onCreateViewHolder does, because the holder
            // casts depend on it.
            MessageHolder msg = messages.get(position);
            switch (msg.getViewType()) {
                case 0:
                    WallView wv = (WallView) viewHolder;
                    wv.setMessage(msg);
                    break;
                case 1:
                    NotificationView nv = (NotificationView) viewHolder;
                    nv.setMessage(msg);
                    break;
                default:
                    throw new UnknownError("incorrect type: " + msg.getViewType());
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the holder, so sorting in updateAdapter and the view types stay
            // consistent.
            return messages.get(position).getViewType();
        }

        /**
         * Removes the row, notifies its removal and then refreshes the pending count.
         */
        public void remove(int position) {
            messages.remove(position);
            notifyItemRemoved(position);
            mParetnFragment.updateOnlineCount();
        }

        public void add(int position, MessageHolder message) {
            messages.add(position, message);
            notifyItemInserted(position);
            // Scrolls so that the newly inserted row becomes visible.
            recyclerView.smoothScrollToPosition(position);
            mParetnFragment.updateOnlineCount();
        }

        /**
         * Removes the first row equal to message. The count refresh runs even when nothing
         * matched, and twice when a row was removed, since remove(int) also calls it.
         */
        public void remove(MessageHolder message) {
            for (int i = 0; i < messages.size(); i++) {
                if (message.equals(messages.get(i))) {
                    remove(i);
                    break;
                }
            }
            mParetnFragment.updateOnlineCount();
        }

        /**
         * Linear search by equals. Returns -1 when the message is no longer in the list.
         */
        public int getObjectPosition(MessageHolder message) {
            for (int i = 0; i < messages.size(); i++)
                if (message.equals(messages.get(i))) return i;
            return -1;
        }
    }
}
