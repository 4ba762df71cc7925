/*
 * Shows the comment thread of one wall notification, with a header at list position 0 that
 * describes the notification (author picture, date, text and like controls) and the comments below
 * it in a flat list where each reply follows its parent. messageHolder supplies the wall at
 * injection. afterViews wires the list, header and input box, then getComments fetches the thread,
 * rebuilds the header from the wall found in the response and refills CommentsAdapter. replyId is
 * shared by the reply buttons, the send button, postComment and the back handler: it holds the
 * wall id for a top-level comment and a comment id for a reply. Each network call runs through
 * spiceManager and stops the refresh indicator when it ends.
 */
package com.velralia.notifications;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.challenges.ChallengeDetailsActivity_;
import com.velralia.custom.Fragment;
import com.velralia.model.Challenge;
import com.velralia.model.Comment;
import com.velralia.model.CommentPost;
import com.velralia.model.CommentWrapper;
import com.velralia.model.Wall;
import com.velralia.model.Workout;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.tools.ItemTypePredicateCommentWrapper;
import com.velralia.notifications.tools.RuntimeTypeAdapterFactory;
import com.velralia.team.ProfileDetailsActivity_;
import com.velralia.tracker.WorkoutType;
import com.velralia.trophies.TrophyDetailsActivity_;
import com.velralia.util.Tools;
import com.velralia.workouts.WorkoutDetailsActivity_;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_comments)
public class CommentsListFragment extends Fragment implements IBackButtonDelegate {
    public static final String TAG = "CommentsListFragment";
    /**
     * Last parsed response; its runtime subtype, chosen by the type adapter in getComments,
     * decides which wall extractWallSetupHeader uses for the header.
     */
    CommentWrapper mCommentWrapper;

    /**
     * Flattened rows: each top-level comment followed by its own replies, which are flagged as
     * children so the adapter indents them.
     */
    ArrayList<Comment> mComments;

    @ViewById(R.id.lv_list)
    ListView list;

    /**
     * Set in afterInject and used both for the header and for every comment row, so it must exist
     * before afterViews and getView run.
     */
    LayoutInflater mInflater;

    /**
     * Created lazily by getAdapter, which also makes sure mComments is non-null first.
     */
    private CommentsAdapter mAdapter;

    /**
     * Serves both as pull-to-refresh and as the busy indicator for the comment, challenge and post
     * requests, each of which turns it off when it finishes.
     */
    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    @ViewById(R.id.et_comment)
    EditText commentEntry;

    @ViewById(R.id.add_btn)
    TextView addBtn;

    /**
     * Required: afterInject reads its wall right away, so it must be non-null.
     * extractWallSetupHeader may later swap its wall for the one in the server response.
     */
    @FragmentArg
    MessageHolder messageHolder;

    /**
     * When true, the header and the list stay invisible until the first response fills the header.
     * When false, the header is filled at once from the wall passed in.
     */
    @FragmentArg
    boolean showHeaderAfterCommentsDownloaded = false;

    @FragmentArg
    boolean noBurgerOnBack = false;

    /**
     * Stays -1 only until afterInject. After that it equals the wall id, meaning a comment on the
     * notification itself, or the id of the comment whose reply button was tapped. Posting and the
     * back button both reset it to the wall id.
     */
    long replyId = -1;

    /**
     * ID posizione da cui scrollare la lista quando vengono ricaricati i commenti
     */
    int posToScroll = -1;

    @AfterInject
    public void afterInject() {
        // Inflater taken from the activity; it is reused for the header and for every row.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts in notification mode, so the first comment posted is a top-level one.
        replyId = messageHolder.getWall().getId();
    }

    @AfterViews
    public void afterViews() {
        // The header takes list position 0, so each comment's list position is its index in
        // mComments plus one; the click and scroll code below depends on this offset.
        list.addHeaderView(prepareHeaderView());
        list.setHeaderDividersEnabled(false);
        list.setDividerHeight(0);
        list.setAdapter(getAdapter());

        // Only the header row reacts here; taps on comment rows are handled by their own buttons
        // in getView.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    Wall w = messageHolder.getWall();
                    // Wall type ids picked by this switch: 1, 2 and 3 fetch the challenge before
                    // opening it, 5 opens the workout, 6 opens the trophy, and any other type is
                    // only logged.
                    switch (w.getTypeId()) {
                        case 1: {
                            Wall.ParticipantChallengeCompleted p = (Wall.ParticipantChallengeCompleted) w;
                            getChallenge(p.detail.id);
                            break;
                        }
                        case 2: {
                            Wall.ChallengeAdded pc = (Wall.ChallengeAdded) w;
                            // ci serve il detail id della challenge
                            getChallenge(pc.detail.id);
                            break;
                        }
                        case 3: {
                            Wall.ParticipantChallengeJoined pj = (Wall.ParticipantChallengeJoined) w;
                            getChallenge(pj.detail.id);
                            break;
                        }
                        case 5: {
                            Wall.ActivityCompleted a = (Wall.ActivityCompleted) w;

                            // Builds a minimal Workout from the notification detail (id, type,
                            // distance, duration) instead of loading it, so the details screen
                            // starts from these four values.
                            Long workoutId = a.detail.id;
                            String type = a.detail.type;
                            Workout tmp = new Workout();
                            tmp.setId(workoutId);
                            tmp.setType(type);
                            tmp.setDistance(a.detail.distance);
                            tmp.setDuration(a.detail.duration);
                            // Mode is 2 when the workout id is 0 and 1 otherwise. The user id
                            // falls back to -1 when the wall has no user. Request code 2552 is
                            // what the result comes back under.
                            WorkoutDetailsActivity_
                                    .intent(getActivity())
                                    .w(tmp)
                                    .mode(tmp.getId() == 0 ? 2 : 1)
                                    .userId(messageHolder.getWall().getUser() == null ? -1L : messageHolder.getWall().getUser().getId())
                                    .startForResult(2552);
                            break;
                        }
                        case 6: {
                            Wall.AchievementGained ag = (Wall.AchievementGained) w;
                            TrophyDetailsActivity_.intent(getActivity()).trophy(ag.detail).start();
                            break;
                        }
                        default: {
                            Log.d(TAG, " type not handled by you!!!!!!!!!!!!!!!!!!!!");
                        }
                    }
                }
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text is ignored. Whitespace is not trimmed, so "  " (length 2) is still
                // sent.
                if (commentEntry.getText() != null && commentEntry.getText().toString().length() > 0) {
                    // The flag is true only while replyId still equals the wall id, meaning no
                    // reply button is active.
                    postComment(replyId, replyId == messageHolder.getWall().getId());
                }
            }
        });

        // Resolves the action bar height so the refresh spinner's end position sits below the
        // toolbar and not under it.
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId));
        // Spinner is shown before the first load; getComments turns it off on success, on empty
        // result or on failure.
        ptrLayout.setRefreshing(true);
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without forcing a scroll to the bottom. posToScroll is
                // normally -1 here, so the list keeps its place.
                getComments(false);
            }
        });
        getComments(false);
    }

    /**
     * Dettagli challenge
     *
     * @param id
     */
    private void getChallenge(long id) {

        // Loads the full challenge by id, because the wall detail only carries the id, then opens
        // the details screen with the object the server returns.
        String url = "/challenges/" + id;

        GetRequest req = new GetRequest(url, getActivity());

        spiceManager.execute(req, new WeBikeResponse<Challenge>(getActivity(), Challenge.class) {
            @Override
            public void handleRequestResult() {
                // Stops the spinner before leaving, so it is not still spinning when the user
                // comes back.
                ptrLayout.setRefreshing(false);
                ChallengeDetailsActivity_.intent(getActivity()).ch(getResponse()).start();
            }

            @Override
            public void handleRequestError(String value) {

            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                super.onRequestFailure(exception);
                ptrLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the home item reaches goBack through @OptionsItem.
        setHasOptionsMenu(true);
    }

    /**
     * Inside NotificationsActivity this fragment sits on a back stack and is popped at once; any
     * other host navigates up to its parent activity.
     */
    @OptionsItem(android.R.id.home)
    public void goBack() {
        if (getActivity() instanceof NotificationsActivity) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } else {
            NavUtils.navigateUpFromSameTask(getActivity());
        }
    }

    /**
     * Back works in two steps: while a reply is being composed, the first press only returns to
     * notification mode and resets the hint, and the next press leaves the screen.
     */
    @Override
    public void backButtonOverlord() {
        if (replyId == messageHolder.getWall().getId()) {
            goBack();
        } else {
            replyId = messageHolder.getWall().getId();
            setupHint(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only CommentsLikesActivity gets its toolbar reset to the comments title; other hosts
        // keep theirs.
        if (getActivity() instanceof CommentsLikesActivity)
            ((CommentsLikesActivity) getActivity()).setupToolbar(true, R.string.comments);
    }


    /**
     * Carica i commenti
     */
    private void getComments(final boolean scrollToBottom) {

        // The response holds one of several notification kinds. ItemTypePredicateCommentWrapper
        // picks the registered CommentWrapper subclass to build, so the result can be checked with
        // instanceof in extractWallSetupHeader. A subtype missing from this list cannot be chosen.
        RuntimeTypeAdapterFactory<CommentWrapper> itemAdapter = RuntimeTypeAdapterFactory
                .of(CommentWrapper.class, new ItemTypePredicateCommentWrapper())
                .registerSubtype(CommentWrapper.LikeAdded.class)
                .registerSubtype(CommentWrapper.CommentAdded.class)
                .registerSubtype(CommentWrapper.CommentReplyAdded.class)
                .registerSubtype(CommentWrapper.RouteAdded.class)
                .registerSubtype(CommentWrapper.ParticipantChallengeCompleted.class)
                .registerSubtype(CommentWrapper.ChallengeAdded.class)
                .registerSubtype(CommentWrapper.ParticipantChallengeJoined.class)
                .registerSubtype(CommentWrapper.ActivityCompleted.class)
                .registerSubtype(CommentWrapper.AchievementGained.class)
                .registerSubtype(CommentWrapper.MessageSend.class)
                .registerSubtype(CommentWrapper.MessageToUser.class)
                .registerSubtype(CommentWrapper.StatusAdded.class);

        // A new Gson is built on every load, and only this instance knows the runtime adapter; a
        // plain Gson would build only the base CommentWrapper.
        final Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .registerTypeAdapterFactory(itemAdapter)
                .create();

        // The body is first received as a raw JsonObject so the custom Gson above, not the
        // request's own parser, turns it into CommentWrapper.
        Type type = new TypeToken<JsonObject>() {
        }.getType();

        GetRequest getComments = new GetRequest(getRequestUrl(), getActivity());

        spiceManager.execute(getComments, new WeBikeResponse<JsonObject>(getActivity(), type) {
            @Override
            public void handleRequestResult() {

                // Replaces the stored response, then refreshes the header from it before the rows
                // are rebuilt.
                mCommentWrapper = gson.fromJson(getResponse(), CommentWrapper.class);
                extractWallSetupHeader(mCommentWrapper);

                // A null or empty comment list goes to the else branch, where no rows are rebuilt.
                if (mCommentWrapper.getComments() != null && mCommentWrapper.getComments().size() != 0) {
                    mComments = new ArrayList<Comment>();
                    for (Comment c : mCommentWrapper.getComments()) {
                        mComments.add(c);
                        // One level of replies is flattened: for A with replies a1, a2 and then B,
                        // the rows are A, a1, a2, B, with a1 and a2 marked as children. Replies to
                        // replies are not read.
                        if (c.getComments() != null && c.getComments().size() > 0) {
                            for (Comment child : c.getComments()) {
                                child.setChild(true);
                                mComments.add(child);
                            }
                        }
                    }
                    // getItem and getCount are overridden to read items, so assigning the new list
                    // and notifying is enough for the ListView to show it.
                    getAdapter().items = mComments;
                    getAdapter().notifyDataSetChanged();
                    ptrLayout.setRefreshing(false);
                    if (scrollToBottom) {
                        // Posted so it runs after the list has laid out the new rows. Because of
                        // the header, the last comment sits at list position mComments.size():
                        // with 4 comments at positions 1 to 4, it scrolls to 4.
                        list.post(new Runnable() {
                            @Override
                            public void run() {
                                list.smoothScrollToPosition(mComments.size());
                            }
                        });
                    } else {
                        list.post(new Runnable() {
                            @Override
                            public void run() {
                                // posToScroll is set by postComment before a reply reload. It is
                                // cleared after use so a later pull-to-refresh does not jump back
                                // to it.
                                if (posToScroll != -1) {
                                    list.smoothScrollToPosition(posToScroll + 1);
                                    posToScroll = -1;
                                }
                            }
                        });
                    }

                } else {
                    // The field is reset and the spinner stopped; the adapter's items are not
                    // reassigned in this branch.
                    mComments = new ArrayList<Comment>();
                    ptrLayout.setRefreshing(false);
                }
            }

            @Override
            public void handleRequestError(String value) {

            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                super.onRequestFailure(exception);
                // The base class handles the failure first; the spinner is then stopped so the
                // screen does not stay busy.
                ptrLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Posta un commento.
     */
    private void postComment(long id, final boolean parentNotification) {

        // Spinner stays on until the reload started after a successful post finishes, or until the
        // post fails.
        ptrLayout.setRefreshing(true);

        // Sends the target id, whether it is the notification or a comment, the text, and a
        // thumbnail size derived from the profile_small dimension.
        CommentPost comm = new CommentPost(id, parentNotification, commentEntry.getText().toString(),
                Tools.thumbSize(getResources().getDimension(R.dimen.profile_small)));

        PostRequest request = new PostRequest(getPostCommentUrl(), comm, getActivity());
        spiceManager.execute(request, new WeBikeResponse<Comment>(getActivity(), Comment.class) {
            @Override
            public void handleRequestResult() {
                Log.d(TAG, "comment posted: " + getResponse().toString());

                // Posted to the input view so the field clear, hint reset and keyboard hiding run
                // on its UI queue. replyId goes back to the wall id so the next message is
                // top-level.
                commentEntry.post(new Runnable() {
                    @Override
                    public void run() {
                        commentEntry.setText("");
                        commentEntry.clearComposingText();
                        commentEntry.clearFocus();
                        setupHint(true);
                        replyId = messageHolder.getWall().getId();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentEntry.getWindowToken(), 0);
                    }
                });
                // A top-level comment reloads and scrolls to the end. A reply reloads and returns
                // to the first row that was visible before the reload.
                if (parentNotification) {
                    getComments(true);
                } else {
                    // Read before the reload replaces the rows; getComments scrolls to this value
                    // plus one.
                    posToScroll = list.getFirstVisiblePosition();
                    getComments(false);
                }
            }

            @Override
            public void handleRequestError(String value) {

            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                super.onRequestFailure(exception);
                ptrLayout.setRefreshing(false);
            }
        });
    }

    private String getRequestUrl() {
        // With wall id 42 this gives "/wall/comments/type:NOTIFICATION/top_foreign_id:42" followed
        // by whatever Tools.thumbSize returns for the profile_small size.
        return "/wall/comments/type:NOTIFICATION/top_foreign_id:" + messageHolder.getWall().getId() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_small));
    }

    private String getPostCommentUrl() {
        return "/wall/comments";
    }


    /**
     * Lazy: the first call creates the adapter over mComments, creating that list if needed. Later
     * calls return the same adapter even after getComments swaps its items.
     */
    private CommentsAdapter getAdapter() {
        if (mAdapter == null) {
            if (mComments == null) {
                mComments = new ArrayList<Comment>();
            }
            mAdapter = new CommentsAdapter(getActivity(), R.layout.item_comments, mComments);
        }
        return mAdapter;
    }

    /**
     * true gives the plain comment hint and false the reply hint; callers pass false only from a
     * row's reply button.
     */
    private void setupHint(boolean isReplyToNotification) {
        if (isReplyToNotification) {
            commentEntry.setHint(R.string.your_comment);
        } else {
            commentEntry.setHint(R.string.reply_to_comment);
        }
    }

    /**
     * Header views captured by prepareHeaderView and filled by setupHeaderValues, so
     * prepareHeaderView must run first or setupHeaderValues hits null fields.
     */
    private View mHeader;
    private View mContainer;
    private SimpleDraweeView mHeaderProfilePicture;
    private TextView mHeaderText;
    private TextView mHeaderDate;
    private TextView mHeaderLikesCount;
    private TextView mHeaderLikeBtn;

    private View prepareHeaderView() {
        // Reuses the activity-completed row layout. Passing the list with attach set to false
        // gives the header list layout params without adding it twice.
        View v = mInflater.inflate(R.layout.item_activity_completed, list, false);

        SimpleDraweeView dProfilePicture = (SimpleDraweeView) v.findViewById(R.id.d_pic);
        TextView text = (TextView) v.findViewById(R.id.text);
        TextView date = (TextView) v.findViewById(R.id.tv_date);
        TextView likeBtn = (TextView) v.findViewById(R.id.tv_like_btn);
        TextView likesCount = (TextView) v.findViewById(R.id.tv_likes_count);
        TextView commentBtn = (TextView) v.findViewById(R.id.tv_comment_btn);
        TextView commentsCount = (TextView) v.findViewById(R.id.tv_comments_count);
        View container = v.findViewById(R.id.content_parent);

        mHeaderProfilePicture = dProfilePicture;
        mHeaderText = text;
        mHeaderDate = date;
        // The likes count text is stored in the view with id tv_comment_btn. setupHeaderValues and
        // makeLikeRequest write the count and the likes-list click handler there, while
        // tv_likes_count and tv_comments_count are hidden below.
        mHeaderLikesCount = commentBtn;
        mHeaderLikeBtn = likeBtn;
        mHeader = v;
        mContainer = container;

        commentsCount.setVisibility(View.GONE);
        likesCount.setVisibility(View.GONE);

        // When deferred, setupHeaderValues makes both views visible again once the first response
        // has been parsed.
        if (showHeaderAfterCommentsDownloaded) {
            v.setVisibility(View.INVISIBLE);
            list.setVisibility(View.INVISIBLE);
        } else {
            setupHeaderValues(messageHolder.getWall());
        }
        return v;
    }

    /**
     * Sends the like or unlike for the current wall. The server's answer, not the requested state,
     * then sets the stored count, the like flag, the button colour and the count text.
     */
    private void makeLikeRequest(MessageHolder msg, final boolean like, final TextView likeBtn, final TextView likesCount) {
        Wall w = msg.getWall();
        String url = "/wall/likes/type:NOTIFICATION/is_like:" + String.valueOf(like) + "/foreign_id:" + w.getId();
        PostRequest post = new PostRequest(url, null, getActivity());
        spiceManager.execute(post, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestResult() {
                // With Object as the target type, Gson produces a LinkedTreeMap whose JSON numbers
                // arrive as Double, hence the cast and intValue below.
                LinkedTreeMap<String, Object> response = (LinkedTreeMap<String, Object>) getResponse();
                // Defaults apply when a key is missing from the response: a count of 0 and the
                // like state that was requested.
                int likes = 0;
                boolean isLike = like;
                for (Map.Entry<String, Object> e : response.entrySet()) {
                    if (e.getKey().equals("likes_count")) {
                        likes = ((Double) e.getValue()).intValue();
                    }
                    if (e.getKey().equals("is_like")) {
                        isLike = (Boolean) e.getValue();
                    }
                }

                // Stored in the holder's wall so the header click handlers, which read
                // messageHolder, see the new state.
                messageHolder.getWall().setLikesCount(likes);
                messageHolder.getWall().setUserLike(isLike);
                if (isLike) {
                    likeBtn.setTextColor(getResources().getColor(R.color.app_blue));
                } else {
                    likeBtn.setTextColor(getResources().getColor(R.color.app_primary));
                }
                // The plural form follows the count: a count of 3 is shown as "3 " followed by the
                // numberOfPeopleLiked form for 3.
                String people = getResources().getQuantityString(R.plurals.numberOfPeopleLiked, messageHolder.getWall().getLikesCount());
                likesCount.setText(messageHolder.getWall().getLikesCount() + " " + people);
            }

            @Override
            public void handleRequestError(String value) {

            }
        });
    }


    /**
     * Shows flattened comments: children are indented and have no reply button, and top-level rows
     * set replyId when their reply button is tapped.
     */
    public class CommentsAdapter extends ArrayAdapter<Comment> {

        public ArrayList<Comment> items;

        public CommentsAdapter(Context context, int resource, List<Comment> objects) {
            super(context, resource, objects);
            // The list must be an ArrayList, or this cast throws; getAdapter always passes one.
            items = (ArrayList<Comment>) objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Comment c = getItem(position);

            // Each row view is inflated once and its views are cached in a CommentViewHolder tag.
            // Recycled views reuse it, so every branch below must set margins, visibility and
            // listeners again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_comments, parent, false);
                CommentViewHolder holder = new CommentViewHolder(convertView);
                convertView.setTag(holder);
            }

            CommentViewHolder holder = (CommentViewHolder) convertView.getTag();

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.container.getLayoutParams();

            // Children get a 32dp left margin, converted to pixels for the screen density, and no
            // reply button, so replies stay one level deep. Top-level rows reset the margin to
            // zero because a recycled view may have been a child.
            if (c.isChild()) {
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                lp.setMargins((int) px, 0, 0, 0);
                holder.container.setLayoutParams(lp);
                holder.replyBtn.setVisibility(View.GONE);
            } else {
                lp.setMargins(0, 0, 0, 0);
                holder.container.setLayoutParams(lp);
                holder.replyBtn.setVisibility(View.VISIBLE);
            }
            // The divider is hidden above a reply so a parent and its replies read as one block.
            // The last row is skipped, so its divider keeps whatever state the recycled view had.
            if (position < getCount() - 1) {
                if (getItem(position + 1).isChild()) {
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            holder.text.setText(c.getMessage());
            holder.name.setText(c.getUser().getFullName());
            // The picture URL is parsed as-is and handed to the image view, which loads it.
            holder.dProfilePicture.setImageURI(Uri.parse(c.getUser().getPhotoUrl()));
            try {
                // A date that fails to parse is shown as the raw server string.
                holder.date.setText(Tools.formatToYesterdayOrToday(c.getCreated(), getActivity()));
            } catch (ParseException e) {
                holder.date.setText(c.getCreated());
            }

            // Switches to reply mode for this comment: the next send posts with this comment's id
            // and a false flag, and the input gets focus and the keyboard.
            holder.replyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyId = c.getId();
                    setupHint(false);
                    commentEntry.setText("");
                    commentEntry.requestFocus();
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(commentEntry, 0);
                }
            });
            holder.dProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the commenter's profile with the user object already held by the
                    // comment.
                    ProfileDetailsActivity_.intent(getActivity()).profile(c.getUser()).start();
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }


        @Override
        public Comment getItem(int position) {
            // Reads items, not ArrayAdapter's own list, so the list assigned in getComments is
            // what is shown.
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Returns the gendered verb for a workout type. gender is compared to the female string
     * resource id, so any other value picks the masculine form.
     */
    private String getActivityString(String activityType, int gender) {
        String s;
        // Types 1 to 5 share the bike text, 7 and 8 the walk text, and 12 the wheelchair text. Any
        // id not listed, including whatever findId returns for an unknown type, falls back to the
        // beat text.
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
     * ATTENZIONE: assumo che tutti hanno wall, da modificare
     */
    private void extractWallSetupHeader(CommentWrapper c) {
        // Each check reads the notification field of the matching subtype. LikeAdded, CommentAdded
        // and CommentReplyAdded are not checked, so for those the wall stays null and the header
        // keeps the wall it already had.
        Wall wall = null;
        if (c instanceof CommentWrapper.AchievementGained) {
            wall = ((CommentWrapper.AchievementGained) c).notification;
        }
        if (c instanceof CommentWrapper.ActivityCompleted) {
            wall = ((CommentWrapper.ActivityCompleted) c).notification;
        }
        if (c instanceof CommentWrapper.ChallengeAdded) {
            wall = ((CommentWrapper.ChallengeAdded) c).notification;
        }
        if (c instanceof CommentWrapper.MessageSend) {
            wall = ((CommentWrapper.MessageSend) c).notification;
        }
        if (c instanceof CommentWrapper.MessageToUser) {
            wall = ((CommentWrapper.MessageToUser) c).notification;
        }
        if (c instanceof CommentWrapper.StatusAdded) {
            wall = ((CommentWrapper.StatusAdded) c).notification;
        }

        if (c instanceof CommentWrapper.RouteAdded) {
            wall = ((CommentWrapper.RouteAdded) c).notification;
        }

        if (c instanceof CommentWrapper.ParticipantChallengeCompleted) {
            wall = ((CommentWrapper.ParticipantChallengeCompleted) c).notification;
        }

        if (c instanceof CommentWrapper.ParticipantChallengeJoined) {
            wall = ((CommentWrapper.ParticipantChallengeJoined) c).notification;
        }

        // Replacing the holder's wall also changes what the header click handlers,
        // backButtonOverlord and makeLikeRequest read from then on.
        if (wall != null) {
            messageHolder.setWall(wall);
            setupHeaderValues(messageHolder.getWall());
        }
    }

    /**
     * Needs prepareHeaderView to have run and a wall whose user is non-null, since the user's
     * photo, name and gender are read without checks. It also makes the header and list visible,
     * which ends the deferred mode.
     */
    private void setupHeaderValues(final Wall wall) {
        mHeader.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        mHeaderProfilePicture.setImageURI(Uri.parse(wall.getUser().getPhotoUrl()));
        mHeaderProfilePicture.invalidate();

        // Inside NotificationsActivity the profile opens in that activity by user id; any other
        // host starts the profile screen with the user object.
        View.OnClickListener profileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof NotificationsActivity) {
                    ((NotificationsActivity) getActivity()).showProfile(wall.getUser().getId(), false);
                } else {
                    ProfileDetailsActivity_.intent(getActivity()).profile(wall.getUser()).start();
                }
            }
        };

        mHeaderProfilePicture.setOnClickListener(profileListener);
        try {
            mHeaderDate.setText(Tools.formatToYesterdayOrToday(wall.getCreated(), getActivity()));
        } catch (ParseException e) {
            mHeaderDate.setText(wall.getCreated());
        }
        // Uses the wall's own count; makeLikeRequest later overwrites this text with the server's
        // count.
        String people = getResources().getQuantityString(R.plurals.numberOfPeopleLiked, wall.getLikesCount());
        mHeaderLikesCount.setText(wall.getLikesCount() + " " + people);
        String desc;
        // Two fixed decimals with at least one integer digit: 5000 divided by 1000 gives "5.00",
        // 12500 gives "12.50".
        NumberFormat nfDistance = new DecimalFormat("###0.00");

        // Each case casts to the Wall subtype that matches the type id and builds "name + gendered
        // verb + quoted detail". For example, type 1 yields the user's name, the
        // completed-challenge text and the challenge name in quotes.
        switch (wall.getTypeId()) {
            case 6: {
                Wall.AchievementGained ag = (Wall.AchievementGained) wall;
                desc = ag.getUser().getFullName() + " ";
                desc += (ag.getUser().getGender() == R.string.female ? getString(R.string.achievement_gained_f) : getString(R.string.achievement_gained_m)) + " ";
                desc += "\"" + ag.detail.getName() + "\"";

                break;
            }
            case 5: {
                Wall.ActivityCompleted a = (Wall.ActivityCompleted) wall;
                desc = a.getUser().getFullName() + " ";
                desc += getActivityString(a.detail.type, a.getUser().getGender()) + " ";
                // The distance is divided by 1000 and shown with the km label, then followed by
                // the in_time text and the duration string from Tools.
                desc += nfDistance.format(a.detail.distance / 1000f) + " " + getString(R.string.km) + " ";
                desc += getString(R.string.in_time) + " ";
                desc += Tools.getDurationString(a.detail.duration);

                break;
            }
            case 2: {
                Wall.ChallengeAdded ca = (Wall.ChallengeAdded) wall;
                desc = ca.getUser().getFullName() + " ";
                desc += (ca.getUser().getGender() == R.string.female ? getString(R.string.challenge_created_f) : getString(R.string.challenge_created_m)) + " ";
                desc += "\"" + ca.detail.name + "\"";

                break;
            }
            case 3: {
                Wall.ParticipantChallengeJoined pj = (Wall.ParticipantChallengeJoined) wall;
                desc = pj.getUser().getFullName() + " ";
                desc += (pj.getUser().getGender() == R.string.female ? getString(R.string.challenge_joined_f) : getString(R.string.challenge_joined_m)) + " ";
                desc += "\"" + pj.detail.name + "\"";

                break;
            }
            case 1: {
                Wall.ParticipantChallengeCompleted p = (Wall.ParticipantChallengeCompleted) wall;
                desc = p.getUser().getFullName() + " ";
                desc += (p.getUser().getGender() == R.string.female ? getString(R.string.challenge_completed_f) : getString(R.string.challenge_completed_m)) + " ";
                desc += "\"" + p.detail.name + "\"";

                break;
            }
            case 4: {
                Wall.RouteAdded r = (Wall.RouteAdded) wall;
                desc = r.getUser().getFullName() + " ";
                desc += (r.getUser().getGender() == R.string.female ? getString(R.string.added_route_f) : getString(R.string.added_route_m)) + " ";
                desc += "\"" + r.detail.name + "\"";

                break;
            }
            case 7: {
                Wall.MessageSend msgSend = (Wall.MessageSend) wall;
                desc = msgSend.getUser().getFullName() + " ";
                desc += msgSend.getUser().getGender() == R.string.female ? getString(R.string.received_your_msg_f) : getString(R.string.received_your_msg_m);
                // Message text is appended after a colon only when present; an empty or null
                // content leaves just the name and verb.
                if (msgSend.detail.content != null && msgSend.detail.content.length() > 0) {
                    desc += ": ";
                    desc += "\"" + msgSend.detail.content + "\"";
                }

                break;
            }
            case 8: {
                Wall.MessageToUser msgReceived = (Wall.MessageToUser) wall;
                desc = msgReceived.getUser().getFullName() + " ";
                desc += msgReceived.getUser().getGender() == R.string.female ? getString(R.string.wrote_message_to_you_f) : getString(R.string.wrote_message_to_you_m);
                if (msgReceived.detail.content != null && msgReceived.detail.content.length() > 0) {
                    desc += ": ";
                    desc += "\"" + msgReceived.detail.content + "\"";
                }

                break;
            }
            case 9: {
                Wall.StatusAdded s = (Wall.StatusAdded) wall;
                desc = s.getUser().getFullName() + " ";
                desc += (s.getUser().getGender() == R.string.female ? getString(R.string.added_status_f) : getString(R.string.added_status_m)) + " ";
                desc += "\"" + s.detail.text + "\"";
                // The location is appended in parentheses only when it is non-empty.
                if (s.detail.location_name != null && s.detail.location_name.length() > 0) {
                    desc += " (" + s.detail.location_name + ")";
                }
                break;
            }
            case 10: {
                Wall.LikeAdded l = (Wall.LikeAdded) wall;
                desc = l.getUser().getFullName() + " ";
                desc += l.getUser().getGender() == R.string.female ? getString(R.string.liked_activity_f) : getString(R.string.liked_activity_m);
                break;
            }
            case 11: {
                Wall.LikeCommentAdded lc = (Wall.LikeCommentAdded) wall;
                desc = lc.getUser().getFullName() + " ";
                desc += lc.getUser().getGender() == R.string.female ? getString(R.string.like_comment_added_f) : getString(R.string.like_comment_added_m);
                break;
            }
            case 12: {
                Wall.CommentAdded cc = (Wall.CommentAdded) wall;
                desc = cc.getUser().getFullName() + " ";
                desc += cc.getUser().getGender() == R.string.female ? getString(R.string.commented_activity_f) : getString(R.string.commented_activity_m);
                break;
            }
            case 13: {
                Wall.CommentReplyAdded cr = (Wall.CommentReplyAdded) wall;
                desc = cr.getUser().getFullName() + " ";
                desc += cr.getUser().getGender() == R.string.female ? getString(R.string.comment_reply_added_f) : getString(R.string.comment_reply_added_m);
                break;
            }
            default: {
                // Unknown types show the wall's toString output so the header is never left
                // without text.
                desc = wall.toString();
                break;
            }
        }
        mHeaderText.setText(desc);

        // The likes list opens only when the count is above zero: in place in a
        // CommentsLikesActivity, otherwise in a new one.
        mHeaderLikesCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageHolder.getWall().getLikesCount() > 0) {
                    if (getActivity() instanceof CommentsLikesActivity)
                        ((CommentsLikesActivity) getActivity()).openLikesFragment();
                    else
                        CommentsLikesActivity_.intent(getActivity()).messageHolder(messageHolder)
                                .fragmentToOpen(CommentsLikesActivity.FRAGMENT_LIKES).start();
                }
            }
        });

        // Initial colour: blue when the user already likes the notification, primary otherwise.
        if (wall.isUserLike()) {
            mHeaderLikeBtn.setTextColor(getResources().getColor(R.color.app_blue));
        } else {
            mHeaderLikeBtn.setTextColor(getResources().getColor(R.color.app_primary));
        }

        mHeaderLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The colour flips before the request returns. makeLikeRequest asks for the
                // opposite of the stored state, and its response sets the final colour and count.
                if (!messageHolder.getWall().isUserLike()) {
                    mHeaderLikeBtn.setTextColor(getResources().getColor(R.color.app_blue));
                } else {
                    mHeaderLikeBtn.setTextColor(getResources().getColor(R.color.app_primary));
                }
                makeLikeRequest(messageHolder, !messageHolder.getWall().isUserLike(), mHeaderLikeBtn, mHeaderLikesCount);
            }
        });

    }

    /**
     * Caches the row's view lookups, done once per inflated view in getView. The ids must exist in
     * item_comments, or the casts and later calls fail.
     */
    public class CommentViewHolder {
        SimpleDraweeView dProfilePicture;
        TextView name;
        TextView text;
        TextView date;
        TextView replyBtn;
        LinearLayout container;
        View divider;

        public CommentViewHolder(View v) {
            dProfilePicture = (SimpleDraweeView) v.findViewById(R.id.d_pic);
            name = (TextView) v.findViewById(R.id.name);
            text = (TextView) v.findViewById(R.id.text);
            date = (TextView) v.findViewById(R.id.tv_date);
            replyBtn = (TextView) v.findViewById(R.id.tv_reply_btn);
            container = (LinearLayout) v.findViewById(R.id.comment_container);
            divider = v.findViewById(R.id.horizontal_divider);
        }
    }
}
