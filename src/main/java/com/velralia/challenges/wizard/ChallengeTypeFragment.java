/*
 * Before onCreate runs, onAttach has already made the host activity the page source. onCreate then
 * resolves the key from the arguments to a BranchPage, and onCreateView builds the list from that
 * page's options. The view checks the answer saved in the page's data bundle, so a revisited step
 * shows its earlier choice. A click writes the answer back to the page, notifies the page and asks
 * the host to advance. mCallbacks is only set between onAttach and onDetach.
 */
package com.velralia.challenges.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.BranchPage;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of a branch page's options. A tap stores the option text under "_" and
 * moves on to the next page.
 */
public class ChallengeTypeFragment extends Fragment {
    /**
     * Argument name under which create stores the page key.
     */
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private BranchPage mPage;

    /**
     * The key goes into the arguments rather than a field so the framework hands it back when it
     * re-creates the fragment. The host's onGetPage must return a BranchPage for it, or the cast
     * in onCreate fails.
     */
    public static ChallengeTypeFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        ChallengeTypeFragment fragment = new ChallengeTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having set mCallbacks, which the fragment lifecycle guarantees by
        // calling it first.
        mPage = (BranchPage) mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard_single_choice, container, false);
        TextView tvTitle = (TextView) rootView.findViewById(android.R.id.title);
        tvTitle.setText(mPage.getTitle());
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(mPage.getDrawable(), 0, 0, 0);

        // Texts are copied in option order, so a list position is also the option index used by
        // getOptionAt and getOptionDrawable.
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < mPage.getOptionCount(); i++) {
            choices.add(mPage.getOptionAt(i));
        }

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, android.R.id.text1, choices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because this platform row layout is a single checkable text view
                // with id text1.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(mPage.getOptionDrawable(position), 0, 0, 0);
                return view;
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when no answer is stored yet or the stored text is no longer an option,
        // and then no row is checked.
        int chosen = choices.indexOf(mPage.getData().getString("_"));
        if (chosen >= 0) {
            listView.setItemChecked(chosen, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option text is stored, not the position, which is why the restore above
                // matches by text. The page is notified before the host moves on.
                mPage.getData().putString("_", mPage.getOptionAt(position));
                mPage.notifyDataChanged();
                mCallbacks.jumpToNextPage();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time surfaces a wrong host immediately instead of at the first
        // callback.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it is no longer attached to.
        mCallbacks = null;
    }
}
