/*
 * Renders a read-only summary of the challenge being built in the wizard. Once views are bound, it
 * registers itself as the change listener of the parent activity's challenge object. Each change
 * callback stores the new object and redraws the screen from it. fillData maps the challenge's
 * type, target attributes, groups, activity types, dates, wall flag and access level onto text
 * views and onto a horizontal row of activity icons held by a RecyclerSimpleImageAdapter. Most
 * views are written only when their source value is present, so earlier text stays until a later
 * callback supplies a value.
 */
package com.weldatro.Wizard.challenge;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.tracker.WorkoutType;
import com.velralia.util.DateUtils;
import com.velralia.widget.RobotoTextView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_08_summary)
public class FragmentStep08_summary extends FragmentChallengeBase implements
        ChallengePostObject.listenerChallangeChanged {

    String TAG = getClass().getSimpleName();

    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;

    @ViewById(R.id.tvName)
    RobotoTextView tvName;

    @ViewById(R.id.tvDescription)
    RobotoTextView tvDescription;

    @ViewById(R.id.tvCompettition)
    RobotoTextView tvCompettition;

    @ViewById(R.id.tvCategory)
    RobotoTextView tvCategory;

    @ViewById(R.id.tvTarget)
    RobotoTextView tvTarget;

    @ViewById(R.id.tvTargetDate)
    RobotoTextView tvTargetDate;

    @ViewById(R.id.tvSocial_private)
    RobotoTextView tvSocial_private;

    @ViewById(R.id.tvSocial_allow_acces)
    RobotoTextView tvSocial_allow_acces;

    @ViewById(R.id.tvSocial_Facebook)
    RobotoTextView tvSocial_Facebook;

    @ViewById(R.id.tvGroups)
    RobotoTextView tvGroups;

    @ViewById(R.id.groups_layout)
    LinearLayout mGroupLinearLayout;

    RecyclerSimpleImageAdapter mSimpleAdapter;

    @ViewById(R.id.my_recycler_view)
    RecyclerView myList;

    ChallengePostObject mChallange;

    /**
     * Receiver for callbackStepSummary; it stays null until setListener is called, and
     * notifyListener tolerates that.
     */
    listenerStepSummary mListener;

    public interface listenerStepSummary {
        void callbackStepSummary(Boolean flag);
    }

    public void setListener(listenerStepSummary listener) {
        mListener = listener;
    }

    @Override
    public void callbackChallangeChanged(ChallengePostObject object) {
        Log.d(TAG, "callbackChallangeChanged()");
        // fillData takes no argument and reads only mChallange, so the field must be assigned
        // before the redraw.
        mChallange = object;
        fillData();
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, "Podsumowanie");
        getParentActivity().getChallange().setListener(this);

        // A horizontal layout manager lays the activity icons out in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        myList.setLayoutManager(layoutManager);
        // The adapter starts empty; fillData fills it later through addItems.
        mSimpleAdapter = new RecyclerSimpleImageAdapter(getActivity());
        myList.setAdapter(mSimpleAdapter);
    }

    private void notifyListener(boolean flag) {
        // Forwards the flag only when a listener has been set; otherwise the call does nothing.
        if (null != mListener)
            mListener.callbackStepSummary(flag);
    }

    public void fillData() {
        final Resources res = getActivity().getResources();

        // Name and description are written together and only when both are present; if either is
        // null, neither view changes.
        if (null != mChallange.name && null != mChallange.description) {
            tvName.setText(mChallange.name);
            tvDescription.setText(mChallange.description);
        }

        // Only the exact types COMPETITION_CALORIES and COMPETITION_DISTANCE get the group title;
        // every other non-null type, including others that contain CALORIES or DISTANCE, gets the
        // individual title.
        if (null != mChallange.type) {

            // description for competetion
            if (mChallange.type.equals("COMPETITION_CALORIES") || mChallange.type.equals("COMPETITION_DISTANCE")) {
                tvCompettition.setText(getActivity().getString(R.string.challenge_group_type_group_title));
            } else
                tvCompettition.setText(getActivity().getString(R.string.challenge_group_type_indywidual_title));

            //description for category
            if (mChallange.type.contains("CALORIES") || mChallange.type.contains("FIGURE")) {
                // The category is chosen by substring in this order, so a type matching several
                // takes the first: COMPETITION_CALORIES gets the calories text. A type matching
                // none leaves tvCategory unchanged.
                tvCategory.setText(res.getString(R.string.category_text_burn_calories));
            } else if (mChallange.type.contains("DISTANCE")) {
                tvCategory.setText(res.getString(R.string.category_text_time_distance));
            } else if (mChallange.type.contains("TIME_TRIAL")) {
                tvCategory.setText(res.getString(R.string.category_text_time_race));
            } else if (mChallange.type.contains("MAKE_KM")) {
                tvCategory.setText(res.getString(R.string.category_text_distance));

            }

        }

        // Branch order matters: a type containing CALORIES or FIGURE never reaches the DISTANCE
        // test, and one containing DISTANCE never reaches the TIME test, even if it also contains
        // those words.
        if (null != mChallange.attribute1) {
            Log.d(TAG, "mChallange.attribute1: " + mChallange.attribute1);
            Log.d(TAG, "mChallange.type      : " + mChallange.type);

            if (mChallange.type.contains("CALORIES") || mChallange.type.contains("FIGURE")) {
                // An empty value shows the generic calories target text, while "0" shows the burn
                // text with a literal 0 between the two parts.
                if (mChallange.attribute1.equals(""))
                    tvTarget.setText(res.getString(R.string.category_text_target_burn_calories));
                else if (mChallange.attribute1.equals("0"))
                    tvTarget.setText(res.getString(R.string.category_text_part_burn) + "0" + res.getString(R.string.category_text_part_kallories));
                else if (mChallange.attribute1.isEmpty())
                    tvTarget.setText(res.getString(R.string.category_text_part_burn) + "0" + res.getString(R.string.category_text_part_kallories));
                else {
                    String tmp = mChallange.attribute1;

                    // Drops the last three characters before display, so a six-character value
                    // keeps its first three; the value needs at least three characters or
                    // substring throws.
                    tmp = tmp.substring(0, tmp.length() - 3);

                    tvTarget.setText(res.getString(R.string.category_text_part_burn) + tmp + res.getString(R.string.category_text_part_kallories));
                }
            } else if (mChallange.type.contains("DISTANCE")) {
                if (mChallange.attribute1.equals(""))
                    tvTarget.setText(res.getString(R.string.category_text_target_distance));
                else
                    tvTarget.setText(res.getString(R.string.category_text_target_part_ride) + mChallange.attribute1 + res.getString(R.string.category_text_target_part_meters));
            } else if (mChallange.type.contains("TIME")) {
                // Written only when attribute2 is present; attribute2 must parse as an int, or
                // Integer.parseInt throws NumberFormatException before the text is set.
                if (null != mChallange.attribute2) {
                    tvTarget.setText(res.getString(R.string.category_text_target_part_ride) + mChallange.attribute1 + res.getString(R.string.category_text_target_part_meters)
                            + res.getString(R.string.category_text_target_part_time) + DateUtils.ConvertSecondToHHMMString(Integer.parseInt(mChallange.attribute2)));
                }
            } else if (mChallange.type.contains("MAKE_KM")) {
                tvTarget.setText(res.getString(R.string.category_text_target_part_ride) + mChallange.attribute1 + res.getString(R.string.category_text_target_part_meters));
            }

        }

        // Each group goes on its own line, trailing newline included, and groups flagged my_group
        // get the group_user_is_part text appended. For example, groups A (mine) and B give "A" +
        // suffix + "\nB\n". With no groups, the whole section is hidden.
        if (mChallange.groups != null && !mChallange.groups.isEmpty()) {
            mGroupLinearLayout.setVisibility(View.VISIBLE);
            StringBuilder tmps = new StringBuilder();
            for (int i = 0; i < mChallange.groups.size(); i++) {
                if (mChallange.groups.get(i).my_group) {
                    tmps.append(mChallange.groups.get(i).getName() + getActivity().getResources().getString(R.string.group_user_is_part));
                } else tmps.append(mChallange.groups.get(i).getName());
                tmps.append("\n");
            }
            tvGroups.setText(tmps.toString());
        } else mGroupLinearLayout.setVisibility(View.GONE);


        // Each activity type name is resolved to an id and then to an icon resource, and addItems
        // replaces the row's contents. A null or empty list skips this block, leaving icons from
        // an earlier call in place.
        if (null != mChallange.activity_types && !mChallange.activity_types.isEmpty()) {

            ArrayList<Integer> tmp = new ArrayList<>();

            for (int i = 0; i < mChallange.activity_types.size(); i++) {
                Integer tmp2 = WorkoutType.getLastActivityImage(WorkoutType.findId(mChallange.activity_types.get(i)));
                Log.d(TAG, "tmp2: " + tmp2);
                tmp.add(tmp2);
            }

            mSimpleAdapter.addItems(tmp);

        }

        // Start and end are shown joined by " - ", and only when both exist.
        if (null != mChallange.start && null != mChallange.end) {
            tvTargetDate.setText(mChallange.start + " - " + mChallange.end);
        }

        // The wall flag maps straight onto the yes/no text of the Facebook row.
        if (mChallange.wall) {
            tvSocial_Facebook.setText(getActivity().getString(R.string.challange_yes) + "");
        } else
            tvSocial_Facebook.setText(getActivity().getString(R.string.challange_no) + "");

        // PRIVATE gives private yes and requests no; PUBLIC gives no for both; ALLOW_REQUEST gives
        // private no and requests yes. Any other value leaves both rows unchanged.
        if (null != mChallange.access) {
            final String tmpYes = getActivity().getApplicationContext().getString(R.string.challange_yes);
            final String tmpNo = getActivity().getApplicationContext().getString(R.string.challange_no);
            if (mChallange.access.equals("PRIVATE")) {
                tvSocial_private.setText(tmpYes);
                tvSocial_allow_acces.setText(tmpNo);
            } else if (mChallange.access.equals("PUBLIC")) {
                tvSocial_private.setText(tmpNo);
                tvSocial_allow_acces.setText(tmpNo);
            } else if (mChallange.access.equals("ALLOW_REQUEST")) {
                tvSocial_private.setText(tmpNo);
                tvSocial_allow_acces.setText(tmpYes);
            }
        }
    }

}
