/*
 * Shows a single-choice list of workout types as one page of a wizard. The page object comes from
 * the hosting activity, which must implement PageFragmentCallbacks, looked up by the key passed to
 * create. Rows are built from WorkoutType.NAMES starting at index 1, each with a string resource
 * and an image. A click stores the row position and the chosen name in the page's data bundle,
 * notifies the page and asks the host to move to the next page. When the view is rebuilt, the
 * stored position is checked again.
 */
package com.velralia.workouts.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.ListFragment;
import com.velralia.model.SimpleMenuItem;
import com.velralia.tracker.WorkoutType;
import com.velralia.util.Tools;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

public class WorkoutTypeFragment extends ListFragment {
    /**
     * Argument name under which create stores the page key; onCreate reads it back.
     */
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private Page mPage;
    private List<String> mChoices;
    private WorkoutTypesAdapter adapter;

    /**
     * Use this instead of the constructor: the key travels in the arguments bundle, so it is still
     * there when the system recreates the fragment.
     */
    public static WorkoutTypeFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        WorkoutTypeFragment fragment = new WorkoutTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are only present when the fragment was built through create.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Relies on mCallbacks, which onAttach sets; the framework attaches a fragment before
        // calling onCreate.
        mPage = mCallbacks.onGetPage(mKey);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard_single_choice, container, false);
        // The title view stays in the layout but is hidden when the page asks for no title.
        if (!mPage.isTitleVisible())
            rootView.findViewById(android.R.id.title).setVisibility(View.GONE);


        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        final ListView listView = (ListView) rootView.findViewById(android.R.id.list);


        List<SimpleMenuItem> items = new ArrayList<>();
        // Starts at 1, so NAMES[0] gets no row and row p shows NAMES[p + 1]; onListItemClick
        // depends on this offset.
        for (int i = 1; i < WorkoutType.NAMES.length; i++) {
            // Resolves each type name as the name of a string resource in the app package.
            int id = getResources().getIdentifier(WorkoutType.NAMES[i], "string", getActivity().getPackageName());
            SimpleMenuItem item = new SimpleMenuItem(id, WorkoutType.getActivityImage(i, false));
            items.add(item);
        }


        adapter=new WorkoutTypesAdapter(getActivity(), 0, items);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Posted so it runs after onCreateView returns and the list has its adapter; it restores
        // the checked row saved under "_", or leaves nothing checked when no choice is stored.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int selection = mPage.getData().getInt("_", ListView.INVALID_POSITION);
                if (selection != ListView.INVALID_POSITION)
                    listView.setItemChecked(selection, true);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast at attach time so that onCreate and onListItemClick can use mCallbacks
        // without checks.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not hold it.
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Example: tapping row 0 stores "_" = 0 and TYPE_NAME = NAMES[1].
        mPage.getData().putInt("_", position);
        mPage.getData().putString(WorkoutTypePage.TYPE_NAME,WorkoutType.NAMES[position+1]);
        // Notifies the page before moving on, so the wizard already sees the page as completed
        // when it jumps.
        mPage.notifyDataChanged();
        mCallbacks.jumpToNextPage();
    }

    private class WorkoutTypesAdapter extends ArrayAdapter<SimpleMenuItem> {

        public WorkoutTypesAdapter(Context context, int resource, List<SimpleMenuItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates a new row on every call and never reuses convertView; the row background
            // depends on the position.
            View view= getLayoutInflater(null).inflate(R.layout.item_workout_options,parent,false);

            TextView tvName=(TextView)view.findViewById(R.id.tv_name);
            ImageView ivPic=(ImageView)view.findViewById(R.id.iv_pic);

            tvName.setText(getItem(position).getText());
            ivPic.setImageResource(getItem(position).getPic());


            Tools.makeListBackground(view,position);

            return view;
        }


    }
}
