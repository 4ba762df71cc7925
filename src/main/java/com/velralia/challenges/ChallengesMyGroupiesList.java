/*
 * Loads one challenge's ranking for a single group from the server and shows it as a list of rows
 * with photo, name, value and place. Once the views are injected, afterViews attaches the adapter,
 * shows the refresh spinner and calls updateOnline. The request's success callback replaces the
 * list that the fragment and adapter share, then redraws the rows. The success, error and failure
 * callbacks each hide the spinner.
 */
package com.velralia.challenges;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeGrad;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.likes_list)
public class ChallengesMyGroupiesList extends Fragment 
{
    public static final String TAG = "ChallengesMyGroupiesList";

    @ViewById(R.id.lv_list)
    ListView list;
    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    /**
     * groupId and ch come from the fragment arguments, and ch must be set because updateOnline and
     * every row read from it.
     */
    @FragmentArg
    long groupId;

    @FragmentArg
    Challenge ch;


    /**
     * The fragment and the adapter hold the same list instance, and each successful response
     * replaces it in both.
     */
    private ArrayList<ChallengeGrad> mResults;

    @SystemService
    LayoutInflater mInflater;

    @AfterViews
    void afterViews()
    {

        list.setAdapter(getAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        // Resolving the actionBarSize attribute with resolveRefs true fills resourceId, which is
        // then turned into a pixel height.
        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);

        // An end offset equal to the action bar height makes the spinner appear below the bar
        // instead of behind it.
        ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
        // Pull-to-refresh is disabled, so the spinner is shown only from code and is cleared by
        // one of the request callbacks.
        ptrLayout.setEnabled(false);
        ptrLayout.setRefreshing(true);
        updateOnline();
    }

    private GroupiesAdapter mAdapter;

    /**
     * The adapter is created lazily and only once, and it is given a non-null empty list so
     * getCount works before any data arrives.
     */
    private GroupiesAdapter getAdapter()
    {
        if (mAdapter == null) {
            if (mResults == null) mResults = new ArrayList<ChallengeGrad>();
            mAdapter = new GroupiesAdapter(mResults);
        }
        return mAdapter;
    }

    private void updateOnline()
    {
        // For challenge id 7 and groupId 3, the path starts with "/challenges/7/group_rank/3",
        // followed by the suffix Tools.thumbSize builds from the small profile dimension.
        String url = "/challenges/"+ch.getId()+"/group_rank/"+groupId+Tools.thumbSize(getResources().getDimensionPixelSize(R.dimen.profile_small));
        GetRequest req = new GetRequest(url, getActivity());
        // The TypeToken keeps the generic element type, so the response can be parsed as a List of
        // ChallengeGrad.
        Type gradList = new TypeToken<List<ChallengeGrad>>(){}.getType();
        spiceManager.execute(req, new WeBikeResponse<List<ChallengeGrad>>(getActivity(), gradList) {
            @Override
            public void handleRequestResult() {
                mResults = (ArrayList<ChallengeGrad>) getResponse();
                getAdapter().mItems = mResults;
                getAdapter().notifyDataSetChanged();
                ptrLayout.setRefreshing(false);
            }

            @Override
            public void handleRequestError(String errorMessage) {
                // On an error the list keeps its previous rows, and only the spinner is hidden.
                ptrLayout.setRefreshing(false);

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                ptrLayout.setRefreshing(false);
            }
        });
    }

    private class ViewHolder
    {
        SimpleDraweeView ivPic;
        TextView tvName;
        TextView tvValue;
        TextView tvPlace;

        public void setGrad(ChallengeGrad g)
        {
            Uri uri = Uri.parse(g.getPhotoUrl());
            ivPic.setImageURI(uri);
            // Which value is shown depends on the challenge type of the enclosing fragment.
            tvValue.setText(g.getValue(ch.getType()));
            tvName.setText(g.getName());
            tvPlace.setText(g.getPlace());
        }

        public ViewHolder(View v)
        {
            ivPic = (SimpleDraweeView)v.findViewById(R.id.iv_pic);
            tvName = (TextView)v.findViewById(R.id.tv_name);
            tvValue = (TextView)v.findViewById(R.id.tv_value);
            tvPlace = (TextView)v.findViewById(R.id.tv_place);
        }
    }

    public class GroupiesAdapter extends BaseAdapter
    {
        ArrayList<ChallengeGrad> mItems;

        public GroupiesAdapter(List<ChallengeGrad> members)
        {
            // The cast requires an ArrayList, which getAdapter always supplies.
            mItems = (ArrayList<ChallengeGrad>)members;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ChallengeGrad getItem(int i)
        {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // Rows are inflated and given a holder only when nothing is recycled, and a recycled
            // row reuses the holder stored in its tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_rank_grad, viewGroup, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.setGrad(getItem(i));

            return convertView;
        }
    }
}
