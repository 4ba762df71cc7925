/*
 * Wizard page fragment where the user builds a list of group names. The hosting activity supplies
 * the Page through PageFragmentCallbacks. onAttach stores the callbacks before onCreate uses them
 * to look the page up by key. A group is appended when the keyboard's done action fires, and each
 * row's remove button deletes one. After every change the whole list is written to the page data
 * under "_" and the page is notified. onCreateView restores a non-empty stored list, so earlier
 * entries reappear when the view is rebuilt.
 */
package com.velralia.challenges.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.ListFragment;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingsFragment extends ListFragment {
    /**
     * Argument name under which create() stores the page key for onCreate to read back.
     */
    protected static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;

    private Page mPage;
    /**
     * Group names backing the adapter; this list is written to the page data after each add or
     * remove.
     */
    private ArrayList<String> mChoices;
    private EditText etAddGroup;

    private ToDoAdapter adapter;
    private TextView tvHint;
    private ListView listView;

    public static GroupSettingsFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        GroupSettingsFragment fragment = new GroupSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Relies on onAttach having run first; mCallbacks is null before attach and after detach.
        mPage = mCallbacks.onGetPage(mKey);

        if (mChoices == null) {
            mChoices = new ArrayList<String>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wizard_group, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(R
                .string.groups);

        etAddGroup = (EditText) rootView.findViewById(R.id.et_add_group);
        etAddGroup.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action adds a group and consumes the event; other actions fall
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addWord();
                    return true;
                }
                return false;
            }
        });


        // restore groups already stored on the page
        ArrayList<String> others = mPage.getData().getStringArrayList("_");
        // A null or empty stored list keeps the current mChoices, so the adapter never starts on a
        // null list.
        if(others != null && others.size() != 0)
        {
            mChoices = others;
        }

        adapter = new ToDoAdapter(getActivity(), 0, mChoices);

        tvHint = (TextView) rootView.findViewById(R.id.tv_hint);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        return rootView;
    }


    private void addWord() {
        String txt = etAddGroup.getText().toString();

        // Empty text adds nothing; pressing done just hides the soft keyboard.
        if (TextUtils.isEmpty(txt)) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } else {
            // Before the first group is added, the hint is swapped out for the list.
            if (mChoices.size() == 0) {
                tvHint.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            mChoices.add(etAddGroup.getText().toString());

            adapter.notifyDataSetChanged();
            etAddGroup.setText(null);
            etAddGroup.setSelected(true);

            mPage.getData().putStringArrayList("_", mChoices);
            mPage.notifyDataChanged();

        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException(
                    "Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private class ToDoAdapter extends ArrayAdapter<String> {

        public ToDoAdapter(Context context, int textViewResourceId,
                List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // A fresh row is inflated on every call, so the passed-in view is never reused.
            view = getActivity().getLayoutInflater().inflate(R.layout.item_wizard_group_create, parent, false);

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(getItem(position));

            view.findViewById(R.id.btn_remove).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removes by value, so with duplicate names the first equal entry
                            // goes, which leaves the same list contents either way.
                            mChoices.remove(getItem(position));
                            // Stores the shortened list and notifies the page before refreshing
                            // the rows, in the same order addWord uses.
                            mPage.getData().putStringArrayList("_", mChoices);
                            mPage.notifyDataChanged();

                            notifyDataSetChanged();
                        }
                    });

            return view;
        }

    }
}
