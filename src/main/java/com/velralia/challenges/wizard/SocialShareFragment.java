/*
 * Wizard page fragment with a hide switch, a request switch and a Facebook share switch. onCreate
 * loads the stored invite type and share flag from the Page obtained through the activity's
 * PageFragmentCallbacks. onCreateView mirrors those values onto the switches before attaching
 * listeners, so the initial setChecked calls write nothing back. Each later switch change writes
 * its value into the page data and notifies the page. Together, the hide and request switches
 * encode one of the three invite types in SocialSharePage.
 */
package com.velralia.challenges.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.velralia.R;
import com.velralia.challenges.AddChallengeWizardActivity;
import com.velralia.custom.Fragment;
import com.velralia.util.Prefs_;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

public class SocialShareFragment extends Fragment {
    protected static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;

    private Page mPage;


    /**
     * Local copies of the page values, kept in step with the switches by the listeners.
     */
    boolean shareOnFacebook;
    int privacyType;

    public static SocialShareFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        SocialShareFragment fragment = new SocialShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // mCallbacks is set in onAttach, which must run before this lookup.
        mPage = mCallbacks.onGetPage(mKey);

        shareOnFacebook = mPage.getData().getBoolean(SocialSharePage.FB_SHARE, false);
        // Missing values default to no sharing and INVITE_PUBLIC.
        privacyType = mPage.getData().getInt(SocialSharePage.INVITE_TYPE, SocialSharePage.INVITE_PUBLIC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wizard_social, container, false);
        final Switch hiddenSwitch = (Switch) rootView.findViewById(R.id.switch_hide_challenge);
        final Switch requestSwitch = (Switch) rootView.findViewById(R.id.switch_allow_request);
        final Switch fbSwitch = (Switch) rootView.findViewById(R.id.switch_fb_share);

        hiddenSwitch.setChecked(privacyType == SocialSharePage.INVITE_HIDDEN);
        requestSwitch.setChecked(privacyType == SocialSharePage.INVITE_PRIVATE);
        // Hidden excludes the request option, so the request switch is disabled while the type is
        // INVITE_HIDDEN.
        requestSwitch.setEnabled(privacyType != SocialSharePage.INVITE_HIDDEN);
        fbSwitch.setChecked(shareOnFacebook);

        hiddenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking a checked request switch fires its own listener, which stores
                // INVITE_PUBLIC first. The assignment below runs afterwards and wins, so turning
                // hidden on from INVITE_PRIVATE ends at INVITE_HIDDEN.
                requestSwitch.setChecked(false);
                requestSwitch.setEnabled(!isChecked);

                privacyType = (isChecked ? SocialSharePage.INVITE_HIDDEN : SocialSharePage.INVITE_PUBLIC);
                mPage.getData().putInt(SocialSharePage.INVITE_TYPE, privacyType);
                mPage.notifyDataChanged();
            }
        });


        requestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyType = isChecked ? SocialSharePage.INVITE_PRIVATE : SocialSharePage.INVITE_PUBLIC;
                mPage.getData().putInt(SocialSharePage.INVITE_TYPE, privacyType);
                mPage.notifyDataChanged();
            }
        });



        LinearLayout layoutSwitch = (LinearLayout) rootView.findViewById(R.id.layout_fb_share);

        boolean fbConnected = new Prefs_(getActivity()).fb().get();
        // The share row is shown only when the fb preference is true.
        layoutSwitch.setVisibility(fbConnected ? View.VISIBLE : View.GONE);


        fbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Flips the field rather than reading isChecked. The field stays equal to the
               // switch because both start from the stored flag and each change fires once.
               shareOnFacebook = !shareOnFacebook;

               mPage.getData().putBoolean(SocialSharePage.FB_SHARE, shareOnFacebook);
               mPage.notifyDataChanged();
            }
        });

        layoutSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the switch, which runs the listener above.
                fbSwitch.toggle();
            }
        });

        // Writes the invite type back even when unchanged, so the page data holds an explicit
        // value (INVITE_PUBLIC by default) once the view exists.
        mPage.getData().putInt(SocialSharePage.INVITE_TYPE, privacyType);
        mPage.notifyDataChanged();

        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the page becomes visible the host is asked to validate the social settings;
        // the cast requires the host to be an AddChallengeWizardActivity.
        if (isVisibleToUser) {
            ((AddChallengeWizardActivity) getActivity()).validateSocialChallenge();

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
}
