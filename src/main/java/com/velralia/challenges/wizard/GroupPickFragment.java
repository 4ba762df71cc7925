/*
 * Wizard step for group settings: a single-choice list of groups, a switch for whether group
 * creation is allowed, and a counter for the group size limit. updateChoices reads the list items
 * from the page titled by R.string.ch_group_settings. The selection, switch state and limit are
 * written to this fragment's own page under "_", "group_creation" and "group_limitation", and each
 * change notifies the pager. onAttach must supply the callbacks before onCreate looks up both
 * pages.
 */
package com.velralia.challenges.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.ListFragment;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

public class GroupPickFragment extends ListFragment {
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private Page mPage;

    private List<String> mChoices;
    private ArrayAdapter<String> adapter;
    private EditText etGroupSize;

    /**
     * Mirrors the switch: starts true, is set on the switch before its listener is attached, and
     * is flipped on each change.
     */
    private boolean allowGroupCreation = true;

    public static GroupPickFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        GroupPickFragment fragment = new GroupPickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        mPage = mCallbacks.onGetPage(mKey);
        // Loads the list items before onCreateView builds the adapter over mChoices.
        updateChoices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = (View) inflater.inflate(R.layout.fragment_wizard_groups_settings, container, false);

        TextView tvSwitchText = (TextView) rootView.findViewById(R.id.tv_switch_name);
        tvSwitchText.setText(R.string.ch_group_allow_create);

        final Switch switchShare = (Switch) rootView.findViewById(R.id.switch_fb_share);
        LinearLayout layoutSwitch = (LinearLayout) rootView.findViewById(R.id.layout_switch);
        // The state is set before the listener is attached, so this initial check does not flip
        // the flag.
        switchShare.setChecked(allowGroupCreation);
        switchShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Flips the field instead of reading b; both start equal, so each change keeps
                // them in step.
                allowGroupCreation = !allowGroupCreation;
                mPage.getData().putBoolean("group_creation", allowGroupCreation);
                mPage.notifyDataChanged();
            }
        });
        layoutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row toggles the switch, which runs the listener above.
                switchShare.toggle();
            }
        });

        etGroupSize = (EditText) rootView.findViewById(R.id.et_groupsize);
        rootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add(true);
            }
        });
        rootView.findViewById(R.id.btn_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add(false);
            }
        });


        final ListView listView = (ListView) rootView.findViewById(android.R.id.list);

        // The adapter wraps the mChoices list read in updateChoices.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, android.R.id.text1, mChoices);

        setListAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Posted so the check is applied after the list is set up; a missing "_" reads as 0, so
        // the first item is checked by default.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int intData = mPage.getData().getInt("_");
                listView.setItemChecked(intData, true);
            }
        });

        return rootView;
    }

    private void add(boolean increase) {
        Editable et = etGroupSize.getText();
        int picked = 0;

        // An empty field counts as 0.
        if (et != null) {
            String size = et.toString();
            if (TextUtils.isEmpty(size))
                size = "0";
            picked = Integer.valueOf(size);
        }

        if (increase) {
            picked++;
        } else {
            // Never goes below zero: subtracting at 0 leaves 0.
            if (picked != 0) {
                picked--;
            }
        }

        // Clearing and then appending puts the cursor after the number, and 0 shows as an empty
        // field; for example "3" with subtract becomes "2" and stores 2.
        etGroupSize.setText(null);
        etGroupSize.append(picked != 0 ? String.valueOf(picked) : "");
        mPage.getData().putInt("group_limitation", picked);
        mPage.notifyDataChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the choices are read again, so changes on the
        // settings page show up.
        if (isVisibleToUser) {
            updateChoices();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    private void updateChoices() {
        String title = getString(R.string.ch_group_settings);
        // Looks up the settings page by its title string, used as its key, and takes the list
        // stored there under "_".
        GroupSettingsPage page = (GroupSettingsPage) mCallbacks.onGetPage(title);
        ArrayList<String> stringArrayList = page.getData().getStringArrayList("_");
        mChoices = new ArrayList<>();
        mChoices = stringArrayList;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Stores the clicked position, the same index the posted setItemChecked restores.
        mPage.getData().putInt("_", position);
        mPage.notifyDataChanged();
    }
}
