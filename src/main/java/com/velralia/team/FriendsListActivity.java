/*
 * Shows a checkable list of the user's friends and sends a challenge or team invitation to the
 * ones checked. In WEBIKE_FRIENDS mode, afterViews loads the list from /users/friends and hands it
 * to FriendsAdapter. Each row's checkbox adds or removes that friend's id in the shared friends
 * list. The invite menu action later reads that list. The mode and type extras default to
 * WEBIKE_FRIENDS and CHALLENGE_INVITATION, and challenge must be supplied for challenge
 * invitations because its id and name are read.
 */
package com.velralia.team;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.Challenge;
import com.velralia.model.PostInvitations;
import com.velralia.model.Profile;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_toolbar_list)
@OptionsMenu(R.menu.menu_fb_friends)
public class FriendsListActivity extends Activity {
    private String TAG = FriendsListActivity.class.getSimpleName();
    @ViewById(android.R.id.list)
    ListView lvFriends;

    /**
     * Ids of the checked friends, filled by the row checkboxes and read by both invite paths; it
     * starts empty, so inviting before checking anyone sends an empty list.
     */
    private ArrayList<Long> friends = new ArrayList<>();

    @Extra
    Challenge challenge;
    @Extra
    int mode = WEBIKE_FRIENDS;

    @Extra
    int type = CHALLENGE_INVITATION;

    public final static int WEBIKE_FRIENDS = 1;
    public final static int FB_FRIENDS = 2;

    public final static int CHALLENGE_INVITATION = 1;
    public final static int TEAM_INVITATION = 2;

    /**
     * Runs once the views are injected, so lvFriends is available here.
     */
    @AfterViews
    void afterViews() {
        Tools.setActionBarTitle(this, R.string.your_friends);

        if(mode == WEBIKE_FRIENDS) {
            GetRequest getFriends = new GetRequest("/users/friends", this);

            // The TypeToken keeps the generic element type, so the JSON response is parsed into
            // Profile objects rather than untyped maps.
            Type getFreidnsType = new TypeToken<List<Profile>>() {
            }.getType();
            spiceManager.execute(getFriends, new WeBikeResponse<ArrayList<Profile>>(this, getFreidnsType) {
                @Override
                public void handleRequestResult() {
                    // A resource id of 0 is enough because the adapter's getView inflates its own
                    // row layout.
                    lvFriends.setAdapter(new FriendsAdapter(FriendsListActivity.this, 0, getResponse()));
                }

                @Override
                public void handleRequestError(String error) {

                }
            });
        } else if(mode == FB_FRIENDS) {
            getFbFriendsNew();
        }
    }

    private void getFbFriendsNew() {
        Log.d(TAG, "getFbFriendsNew() - START ");
    }

    /**
     * Toolbar action: WEBIKE_FRIENDS mode posts invitations through the API, and any other mode
     * takes the Facebook message path.
     */
    @OptionsItem(R.id.action_invite)
    void invite() {
        if (mode == WEBIKE_FRIENDS) {
            sendInvites();
        } else {
            sendFbMessages();
        }
    }

    private void sendFbMessages() {
        String body = "";
        if(type == CHALLENGE_INVITATION) {
            // Fills the challenge name into the placeholder of the localized text; this needs a
            // non-null challenge extra.
            body = getString(R.string.ch_invitation_text).replace("$challenge_name",challenge.getName());
        } else if(type == TEAM_INVITATION) {
            body = getString(R.string.team_invitation_text);
        }

        String tos = "";
        // Joins the ids with commas, e.g. [5, 9] gives "5,9," before trimming.
        for(Long friendId : friends) {
            tos += String.valueOf(friendId)+",";
        }
        // Strips the trailing comma ("5,9," becomes "5,9"); an empty selection yields "" and is
        // left untouched.
        if(tos.contains(",")) {
            tos = tos.substring(0, tos.length()-1);
        }
        String[] inviteFriends = {"1000000001", "1000000002", "1000000003", "1000000004"};
    }

    private void sendInvites() {
        PostRequest postInvitations;
        if (type == CHALLENGE_INVITATION) {
            String serviceUrl;
            if(mode == WEBIKE_FRIENDS) {
                serviceUrl = "/users/invitations";
            } else {
                serviceUrl = "/users/fbinvitations";
            }
            // The challenge id and the checked friend ids form the request body.
            PostInvitations postInvitation = new PostInvitations(challenge.getId(), friends);
            if(challenge.isGroupChallenge()) {
                // Group challenges also carry the user's own group id, narrowed to int for the
                // request model.
                postInvitation.setGroupId((int) challenge.getMyGroup().getId());
            }
            postInvitations = new PostRequest(serviceUrl, postInvitation, this);
        } else {
            // Team invitations use one fixed endpoint and carry no challenge id.
            String serviceUrl = "/friends/fbinvitations";
            postInvitations = new PostRequest(serviceUrl, new PostInvitations(friends), this);
        }

        spiceManager.execute(postInvitations, new WeBikeResponse<Object>(this, Object.class) {
            @Override
            public void handleRequestResult() {
                // On success the screen closes and returns to the previous one.
                onBackPressed();
            }

            @Override
            public void handleRequestError(String error) {

            }
        });
    }

    /**
     * Renders one Profile per row with a photo, name and checkbox, and writes checkbox changes
     * back into the activity's friends list.
     */
    private class FriendsAdapter extends ArrayAdapter<Profile> {
        private Context context;

        public FriendsAdapter(Context context, int textViewResourceId, List<Profile> friendsList) {
            super(context, textViewResourceId, friendsList);
            this.context = context;
        }
        // this method creates custom layout for each row in ListView
        @Override
        public View getView(int position, View patternView, ViewGroup parent) {
            View listItemView = patternView;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates a fresh row on every call instead of reusing patternView, so each row
            // starts without an earlier listener attached.
            listItemView = inflater.inflate(R.layout.item_friend_list, null);
            // Pick up each view of friend list
            final Profile f = getItem(position);

            SimpleDraweeView friendImage = (SimpleDraweeView) listItemView.findViewById(R.id.iv_friend_photo);
            Uri photo = Uri.parse(f.getPhotoUrl());
            friendImage.setImageURI(photo);

            TextView friendName = (TextView) listItemView.findViewById(R.id.tv_friend_name);
            friendName.setText(f.getFullName());

            CheckBox check = (CheckBox) listItemView.findViewById(R.id.cb_friend);
            // The checked state is restored before the listener is attached, so restoring a
            // checked row does not add its id a second time.
            check.setChecked(friends.contains(f.getId()));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        friends.add(Long.valueOf(f.getId()));
                    } else {
                        if (friends.contains(f.getId())) {
                            // Long.valueOf selects remove(Object), which removes the id by value;
                            // a plain int argument would select remove(int) and delete by index
                            // instead.
                            friends.remove(Long.valueOf(f.getId()));
                        }
                    }
                }
            });

            //differentiate alternate lines by background color
            if (position % 2 == 0) {
                listItemView.setBackgroundColor(Color.rgb(255, 255, 255));
            } else {
                listItemView.setBackgroundColor(Color.rgb(242, 242, 242));
            }

            return listItemView;
        }
    }
}
