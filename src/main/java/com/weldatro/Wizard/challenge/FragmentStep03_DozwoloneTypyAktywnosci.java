/*
 * Lists every WorkoutType name in a recycler view so the user can choose the allowed activity
 * types, with options-menu actions to select or deselect all. Select all completes the step and
 * tells the listener true, and deselect all does the reverse. The adapter is built with a
 * reference to this fragment.
 */
package com.weldatro.Wizard.challenge;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.tracker.WorkoutType;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@OptionsMenu({R.menu.menu_wizard_challange_selectall})
@EFragment(R.layout.fragment_wizard_challenge_dozwolone_typy_aktywnosci)
public class FragmentStep03_DozwoloneTypyAktywnosci extends FragmentChallengeBase {
    @ViewById(R.id.my_recycler_view)
    RecyclerView mRecyclerView;
    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;
    MyAdapter mAdapter;
    String TAG = getClass().getSimpleName();
    listenerStep03_DozwoloneTypyAktywnosci mListener;

    public FragmentStep03_DozwoloneTypyAktywnosci() {
        setFragmentCompleted(false);
    }

    public void setListener(listenerStep03_DozwoloneTypyAktywnosci listener) {
        this.mListener = listener;
    }

    @OptionsItem({R.id.action_select_all})
    void onMenuSelect() {
        // Completion here follows the menu action alone, not a count of checked items read back
        // from the adapter.
        this.mAdapter.selectAll();
        setFragmentCompleted(true);
        notifyListener(true);
    }

    @OptionsItem({R.id.action_deselect_all})
    void onMenuDeSelect() {
        this.mAdapter.deSelectAll();
        setFragmentCompleted(false);
        notifyListener(false);
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_activitytypes_title));
        // The listener first hears false, but the posted task below later sets the completed flag
        // to true without notifying. After that, the flag and the last reported value differ.
        setFragmentCompleted(false);
        notifyListener(isFragmentCompleted());
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.mAdapter = new MyAdapter(WorkoutType.NAMES, getActivity(), this);
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mPageTitle.post(new Runnable() {
            public void run() {
                FragmentStep03_DozwoloneTypyAktywnosci.this.setFragmentCompleted(true);
            }
        });
    }

    public void notifyListener(boolean flag) {
        if (this.mListener != null) {
            this.mListener.callbacStep03_DozwoloneTypyAktywnosci(flag);
        }
    }

    public interface listenerStep03_DozwoloneTypyAktywnosci {
        void callbacStep03_DozwoloneTypyAktywnosci(Boolean completed);
    }
}
