/*
 * Shows the profiles that liked a wall post in a pull-to-refresh list, and tapping a row opens
 * that profile's details. After the views are injected, afterViews wires the adapter, the row
 * click and the refresh listener, then starts the first fetch. Each swipe repeats the same GET
 * through spiceManager. A successful response replaces mUsers, hands it to the adapter's items and
 * redraws the list on the UI queue. The request id comes from the messageHolder argument's wall
 * when that argument is present, and otherwise from the wall argument.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Likes;
import com.velralia.model.Profile;
import com.velralia.model.Wall;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.team.ProfileDetailsActivity_;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.likes_list)
public class PeopleLikesListFragment extends Fragment implements IBackButtonDelegate {

    public static final String TAG = "PeopleLikesListFragment";

    @FragmentArg
    MessageHolder messageHolder;

    @FragmentArg
    Wall wall;

    @ViewById(R.id.lv_list)
    ListView list;

    @ViewById (R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    /**
     * Both are created lazily by getAdapter. mUsers is replaced by each successful response, and
     * row clicks index into it by position.
     */
    private UserAdapter mAdapter;
    private ArrayList<Profile> mUsers;

    LayoutInflater mInflater;

    @AfterInject
    public void afterInject() {
        // getView inflates every new row with this inflater, so it must exist before the list asks
        // for rows.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @AfterViews
    public void afterViews() {

        list.setAdapter(getAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // updateAdapter keeps mUsers and the adapter's items as the same list, so the
                // clicked position picks the profile shown in that row.
                Profile p = mUsers.get(position);
                p.setIsSelf(false);
                ProfileDetailsActivity_.intent(getActivity()).profile(p).start();
            }
        });

        // Example: if actionBarSize resolves to 56dp on a density-3 screen, the spinner ends its
        // pull 168px from the top instead of under the toolbar.
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId));
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUsersThatLiked();
            }
        });

        getUsersThatLiked();
    }

    private UserAdapter getAdapter() {
        if (mAdapter == null) {
            if (mUsers == null) {
                mUsers = new ArrayList<Profile>();
            }
            mAdapter = new UserAdapter(getActivity(), R.layout.item_user_liked, mUsers);
        }
        return mAdapter;
    }

    private void getUsersThatLiked() {

        // The spinner is turned on for both the first load and swipes; success, the error handler
        // and request failure each turn it off again.
        ptrLayout.setRefreshing(true);

        // The anonymous TypeToken subclass keeps the Likes type at runtime, so the response can be
        // parsed into it.
        Type likesType = new TypeToken<Likes>() {
        }.getType();

        GetRequest getComments = new GetRequest(getRequestUrl(), getActivity());
        spiceManager.execute(getComments, new WeBikeResponse<Likes>(getActivity(), likesType) {

            @Override
            public void handleRequestResult() {
                Log.d(TAG, getResponse().toString());
                // A fresh list is built instead of appending. For example, a refresh that returns
                // 3 likes replaces the 5 rows shown before with 3.
                mUsers = new ArrayList<Profile>();
                mUsers.addAll(((Likes) getResponse()).getLikes());
                updateAdapter();
                ptrLayout.setRefreshing(false);
            }

            @Override
            public void handleRequestError(String message) {
                Log.e(TAG, "Likes request error: " + message);
                ptrLayout.setRefreshing(false);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                ptrLayout.setRefreshing(false);
            }
        }
        );
    }

    private void updateAdapter() {

        // getCount and getItem read items, so this assignment alone swaps the rows. The list
        // passed to the ArrayAdapter constructor is no longer consulted by those overrides.
        getAdapter().items = mUsers;

        // Posting queues the change notification on the list's UI thread, after the response
        // handler returns.
        list.post(new Runnable() {
            @Override
            public void run() {

                getAdapter().notifyDataSetChanged();
                list.invalidate();
            }
        });
    }

    private String getRequestUrl() {
        if (messageHolder != null) {
            // The URL is the likes path, the wall id, then the thumbnail-size suffix that
            // Tools.thumbSize derives from the profile_big dimension. When both arguments are set,
            // messageHolder wins.
            return "/wall/likes/type:NOTIFICATION/foreign_id:" + messageHolder.getWall().getId() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big));
        } else {
            return "/wall/likes/type:NOTIFICATION/foreign_id:" + wall.getId() + Tools.thumbSize(getResources().getDimension(R.dimen.profile_big));
        }
    }


    @OptionsItem(android.R.id.home)
    public void goBack() {
        NavUtils.navigateUpFromSameTask(getActivity());
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CommentsLikesActivity)getActivity()).setupToolbar(true, R.string.people_who_like_this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the home item never reaches the @OptionsItem goBack handler.
        setHasOptionsMenu(true);
    }

    private class UserAdapter extends ArrayAdapter<Profile> {

        public ArrayList<Profile> items;

        public UserAdapter(Context context, int resource, List<Profile> objects) {
            super(context, resource, objects);
            items = (ArrayList<Profile>)objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Profile p = getItem(position);

            // A view holder is created only for newly inflated rows. Recycled rows reuse the
            // holder stored in their tag and are rebound below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user_liked, parent, false);
                UserViewHolder holder = new UserViewHolder(convertView, p);
                convertView.setTag(holder);
            }

            UserViewHolder holder = (UserViewHolder)convertView.getTag();

            // The photo and name are rebound on every call, so a recycled row shows the profile
            // now at its position.
            holder.dPic.setImageURI(Uri.parse(p.getPhotoUrl()));
            holder.name.setText(p.getFullName());

            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Profile getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * Holds the picture and name views found once per inflated row, and registers itself as the
     * picture's click listener.
     */
    public class UserViewHolder implements View.OnClickListener{

        SimpleDraweeView dPic;
        TextView name;

        Profile profile;


        public UserViewHolder(View v, Profile p) {

            this.dPic = (SimpleDraweeView)v.findViewById(R.id.d_pic);
            this.name = (TextView)v.findViewById(R.id.name);

            this.profile = p;

            this.dPic.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
