/*
 * Extends ChallengeDescriptionFragment with generated lifecycle wiring: it injects preferences,
 * fragment arguments and a layout inflater, then binds views and click handlers once the view
 * exists. In onCreate the class notifier is swapped in so that init_ registers this fragment as
 * its own view listener; onViewCreated then fires onViewChanged, which looks up every widget,
 * attaches button listeners and calls afterViews. The nested builder packs the challenge, mode and
 * first-fetch flag into the arguments that injectFragmentArguments_ later reads back. afterInject
 * always runs before afterViews, since the first is called from onCreate and the second only after
 * the view is created.
 */
package com.velralia.challenges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.model.Challenge;
import com.velralia.util.Prefs_;
import com.velralia.view.CircleProgressView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChallengeDescriptionFragment_
        extends ChallengeDescriptionFragment
        implements HasViews, OnViewChangedListener {

    public static final String IGNORE_FIRST_FETCH_ARG = "ignoreFirstFetch";
    public static final String MODE_ARG = "mode";
    public static final String CH_ARG = "ch";
    /**
     * Per-instance notifier; listeners registered during init_ go here and are fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the active one while init_ runs, then restores the
        // previous one so other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before the view is created or after it is destroyed, which is why the listener
     * setup in onViewChanged checks each button for null.
     */
    @Override
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority; fragment_challenge_details is inflated
        // only as a fallback, with attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_challenge_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes later findViewById calls return null instead of reaching a
        // detached view.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Order matters: prefs, arguments and the inflater are all set before afterInject so that
     * method can use them.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService("layout_inflater"));
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvDaysLeft = ((TextView) hasViews.findViewById(R.id.tv_days_left));
        layoutInviteButtons = hasViews.findViewById(R.id.layout_taking_part);
        btnJoin = ((Button) hasViews.findViewById(R.id.btn_join));
        tvYourScore = ((TextView) hasViews.findViewById(R.id.tv_your_score));
        tvDescription = ((TextView) hasViews.findViewById(R.id.tv_description));
        layoutIcons = ((LinearLayout) hasViews.findViewById(R.id.layout_icons_bar));
        tvAim = ((TextView) hasViews.findViewById(R.id.tv_aim));
        tvProgressText = ((TextView) hasViews.findViewById(R.id.tv_progress_text));
        webView = ((WebView) hasViews.findViewById(R.id.webView));
        ivSpecial = ((TextView) hasViews.findViewById(R.id.tv_special));
        btnInvite = ((Button) hasViews.findViewById(R.id.btn_invite));
        btnParticipants = ((Button) hasViews.findViewById(R.id.btn_participant));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        ivType = ((ImageView) hasViews.findViewById(R.id.iv_type));
        tvTerm = ((TextView) hasViews.findViewById(R.id.tv_term));
        tvDaysLeftText = ((TextView) hasViews.findViewById(R.id.tv_days_left_text));
        tvYourScoreLabel = ((TextView) hasViews.findViewById(R.id.tv_your_score_label));
        layoutButtons = hasViews.findViewById(R.id.layout_buttons);
        cpProgress = ((CircleProgressView) hasViews.findViewById(R.id.cp_progress));
        tvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        tvProgress = ((TextView) hasViews.findViewById(R.id.tv_progress));
        if (btnInvite != null) {
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inviteFriendsToChallenge();
                }
            });
        }
        if (btnParticipants != null) {
            btnParticipants.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_quit();
                }
            });
        }
        if (btnJoin != null) {
            btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick_join();
                }
            });
        }
        afterViews();
    }

    /**
     * Only keys present in the arguments overwrite the fields; with no arguments at all, every
     * field keeps its default.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(CH_ARG)) {
                ch = ((Challenge) args.getSerializable(CH_ARG));
            }
            if (args.containsKey(MODE_ARG)) {
                mode = args.getInt(MODE_ARG);
            }
            if (args.containsKey(IGNORE_FIRST_FETCH_ARG)) {
                ignoreFirstFetch = args.getBoolean(IGNORE_FIRST_FETCH_ARG);
            }
        }
    }

    /**
     * The superclass gets first chance at the item; only unhandled join and resign items are
     * dispatched here, and any other id returns false so other handlers can try.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            switch (item.getItemId()) {
                case R.id.challenge_action_join:
                    join();
                    break;
                case R.id.challenge_action_resign:
                    resign();
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ChallengeDescriptionFragment> {

        @Override
        public ChallengeDescriptionFragment build() {
            ChallengeDescriptionFragment_ fragment_ = new ChallengeDescriptionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes under the same key constant that injectFragmentArguments_ reads, and
         * returns the builder for chaining.
         */
        public FragmentBuilder_ ch(Challenge ch) {
            args.putSerializable(CH_ARG, ch);
            return this;
        }

        public FragmentBuilder_ mode(int mode) {
            args.putInt(MODE_ARG, mode);
            return this;
        }

        public FragmentBuilder_ ignoreFirstFetch(boolean ignoreFirstFetch) {
            args.putBoolean(IGNORE_FIRST_FETCH_ARG, ignoreFirstFetch);
            return this;
        }

    }

}
