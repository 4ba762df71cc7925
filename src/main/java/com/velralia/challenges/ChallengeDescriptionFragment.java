/*
 * Shows one challenge's details and lets the user join it, join or create a group in it, invite
 * friends, or resign from it. afterInject logs an analytics event and, unless ignoreFirstFetch is
 * set, fetches the challenge from "/challenges/{id}". Each successful fetch replaces ch, and
 * afterViews then redraws every view from it. Each join or resign action opens a progress dialog
 * held in mMaterialDialog2 and posts through the shared spiceManager. On success the action
 * refetches the details, so the buttons follow the new participant state. The shared url and
 * challengeAction fields are overwritten by every action, and challangeQuit runs whatever request
 * onClick_quit last built.
 */
package com.velralia.challenges;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Fragment;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeGrad;
import com.velralia.model.ChallengeGroup;
import com.velralia.model.ChallengeGroupWeldatro;
import com.velralia.model.ChallengeGroupJoinNew;
import com.velralia.model.ChallengeGroups;
import com.velralia.model.ChallengeJoinResponse;
import com.velralia.model.InvitationLink;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.team.AddNewFriendsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.view.CircleProgressView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_challenge_details)
public class ChallengeDescriptionFragment extends Fragment {

    @ViewById(R.id.tv_name)
    TextView tvName;
    @ViewById(R.id.tv_description)
    TextView tvDescription;
    @ViewById(R.id.iv_type)
    ImageView ivType;
    @ViewById(R.id.cp_progress)
    CircleProgressView cpProgress;
    @ViewById(R.id.tv_progress)
    TextView tvProgress;
    @ViewById(R.id.tv_progress_text)
    TextView tvProgressText;
    @ViewById(R.id.tv_days_left)
    TextView tvDaysLeft;
    @ViewById(R.id.tv_days_left_text)
    TextView tvDaysLeftText;
    @ViewById(R.id.tv_your_score)
    TextView tvYourScore;
    @ViewById(R.id.tv_your_score_label)
    TextView tvYourScoreLabel;
    @ViewById(R.id.tv_aim)
    TextView tvAim;
    @ViewById(R.id.tv_term)
    TextView tvTerm;
    @ViewById(R.id.btn_join)
    Button btnJoin;
    @ViewById(R.id.btn_invite)
    Button btnInvite;
    @ViewById(R.id.layout_icons_bar)
    LinearLayout layoutIcons;
    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    @ViewById(R.id.btn_participant)
    Button btnParticipants;

    @ViewById(R.id.tv_special)
    TextView ivSpecial;

    @Pref
    Prefs_ prefs;

    @ViewById(R.id.webView)
    WebView webView;

    /**
     * Starts as the challenge passed in by the caller and is replaced by the server copy on every
     * successful details fetch, so later redraws and requests use the fresh data.
     */
    @FragmentArg
    Challenge ch;

    @FragmentArg
    int mode;

    /**
     * When true, afterInject skips the first network fetch, so the screen shows only the passed-in
     * ch until a join or resign triggers a refetch.
     */
    @FragmentArg
    boolean ignoreFirstFetch = false;

    /**
     * getClass() returns the runtime class, so the tag is the simple name of whatever subclass is
     * actually instantiated.
     */
    private final String TAG = getClass().getSimpleName();

    private WeBikeResponse<ChallengeJoinResponse> joinResponse;

    /**
     * Scratch values shared by all actions; each action rebuilds both before executing, except
     * challangeQuit, which executes the request left here by onClick_quit.
     */
    String url;
    PostRequest challengeAction;
    MaterialDialog mMaterialDialog;
    /**
     * Filled by the joinGroup result and read later by the pick-list callback to turn a chosen row
     * back into a group id.
     */
    ChallengeGroupWeldatro[] groupsArray;

    GetRequest getGroups;

    @SystemService
    LayoutInflater mInflater;

    @ViewById(R.id.layout_buttons)
    View layoutButtons;
    @ViewById(R.id.layout_taking_part)
    View layoutInviteButtons;

    /**
     * The group id stays -1 unless this is a group challenge and the user already has a group; in
     * that case the friend screen receives that group's id along with the challenge id.
     */
    @Click(R.id.btn_invite)
    void inviteFriendsToChallenge() {
        long groupId = -1;
        if (ch.isGroupChallenge() && ch.getMyGroup() != null) {
            groupId = ch.getMyGroup().getId();
        }

        AddNewFriendsActivity_.intent(getActivity()).actionMode(1).challengeId(ch.getId()).groupId(groupId).start();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The link is fetched first, and the send intent is built only in the success callback. The
     * "$challenge_name" placeholder in the invitation text is replaced with the challenge name,
     * and the link URL is appended directly after the text. The "message/rfc822" type restricts
     * handlers to mail-capable apps.
     */
    void inviteViaMail() {
        GetRequest getInvitationLink = new GetRequest("/challenges/generateInvitationLink/" + ch.getId(), getActivity());

        spiceManager.execute(getInvitationLink, new WeBikeResponse<InvitationLink>(getActivity(), InvitationLink.class) {
            @Override
            public void handleRequestError(String message) {

            }

            @Override
            public void handleRequestResult() {
                String s = getString(R.string.ch_invitation_text);
                s = s.replace("$challenge_name", ch.getName());
                final Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_TEXT, s + getResponse().url);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ch_invitation_subject));
                emailIntent.setType("message/rfc822");

                // startActivity throws ActivityNotFoundException when no installed app accepts the
                // intent; a toast is shown instead of crashing.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getString(R.string.no_mail_client), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @AfterInject
    void afterInject() {
        // The event is labelled with the challenge id, so views can be counted per challenge.
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder().setCategory("app_flow").setAction("view_single_challenge").setLabel(String.valueOf(ch.getId())).build());

        joinResponse = new WeBikeResponse<ChallengeJoinResponse>(getActivity(), ChallengeJoinResponse.class) {
            @Override
            public void handleRequestError(String message) {

            }

            @Override
            public void handleRequestResult() {
                if (getResponse().isSend()) {
                    if (getResponse().isSendBefore())
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request_resend), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request), Toast.LENGTH_SHORT).show();
                }
                getChallengeDetailsFromApi();
            }
        };

        // ch is already injected from the fragment arguments at this point, so its id can build
        // the request URL.
        if (!ignoreFirstFetch)
            getChallengeDetailsFromApi();
    }

    /**
     * On success this replaces ch, forwards it to the rank fragment when the host is
     * ChallengeDetailsActivity, and redraws through afterViews. It then closes whatever progress
     * dialog a join or quit left in mMaterialDialog2. On error only that dialog is closed, so ch
     * and the views keep their previous values.
     */
    private void getChallengeDetailsFromApi() {
        GetRequest getDetails = new GetRequest("/challenges/" + ch.getId(), getActivity());
        spiceManager.execute(getDetails, new WeBikeResponse<Challenge>(getActivity(), Challenge.class) {
            @Override
            public void handleRequestError(String message) {
                if(mMaterialDialog2 != null && mMaterialDialog2.isShowing())
                    mMaterialDialog2.dismiss();
            }

            @Override
            public void handleRequestResult() {
                ch = getResponse();

                if (getActivity() instanceof ChallengeDetailsActivity)
                    ((ChallengeDetailsActivity) getActivity()).updateChallengeRankFragment(ch);

                // afterViews is called directly to redraw; it resets every view it touches, so
                // calling it repeatedly is safe.
                afterViews();
                if(mMaterialDialog2 != null && mMaterialDialog2.isShowing())
                    mMaterialDialog2.dismiss();
            }
        });

    }

    /**
     * Also runs once automatically after view binding, using the argument ch, before any fetch has
     * replaced it.
     */
    @AfterViews
    void afterViews() {

        // challenge description
        if (ch.isHtml()) {
            // HTML descriptions go to the WebView, with the spinner shown until the page finishes
            // loading; plain descriptions go to tvDescription. Note that neither branch resets the
            // other branch's views.
            tvDescription.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    // The spinner is hidden through a post on a new Handler, which runs on the
                    // next pass of the creating thread's looper rather than inside the callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean flag = false;
                    if (url != null && url.startsWith("http://")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        flag = true;
                    }
                    return flag;
                }
            });
            // With the asset base URL, relative references in the challenge HTML resolve against
            // the app's bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", ch.getHtml(), "text/html", "UTF-8", "");
        } else
            tvDescription.setText(ch.getDescription());

        // name
        tvName.setText(ch.getName());

        // icon
        ivType.setImageResource(ch.getTypeImage());

        // aim and term
        tvAim.setText(generateAimDescription());
        // Produces two lines, for example "From: <start>" and "To: <end>", with the labels taken
        // from string resources.
        tvTerm.setText(getString(R.string.from) + ": " + ch.getStart() + "\n" + getString(R.string.to) + ": " + ch.getEnd());

        // days left
        String daysString = ch.getTerm(getActivity())[0];
        if (TextUtils.isEmpty(daysString)) {
            tvDaysLeft.setVisibility(View.GONE);
        } else {
            tvDaysLeft.setVisibility(View.VISIBLE);
            tvDaysLeft.setText(daysString);
        }
        tvDaysLeftText.setText(ch.getTerm(getActivity())[1]);

        // progress
        setupProgress();

        tvYourScore.setText(ch.getYourValueTextString(getActivity()));
        tvYourScoreLabel.setText(ch.getYourValueLabelTextString(getActivity()));

        // The bar is cleared first so a redraw after a refetch rebuilds the icons instead of
        // appending duplicates. Each activity type value is used directly as a drawable resource
        // id.
        layoutIcons.removeAllViews();
        for (int activityType : ch.getActivityTypes()) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(activityType);
            layoutIcons.addView(iv);
        }

        // A completed challenge hides the whole button area and leaves the inner visibilities
        // untouched. Otherwise non-participants see the join button, and participants see the
        // invite layout.
        if (ch.isCompleted()) {
            layoutButtons.setVisibility(View.GONE);
        } else {
            btnJoin.setVisibility(ch.isParticipant() ? View.GONE : View.VISIBLE);

            layoutInviteButtons.setVisibility(ch.isParticipant() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks the progress display by comparing exact type strings in independent if blocks. A type
     * that matches none of them leaves the progress views as they were before.
     */
    private void setupProgress() {

        // Formats with at most two decimals, no trailing zeros and no grouping. For example, 12500
        // / 1000d gives "12.5" and 3000 / 1000d gives "3".
        NumberFormat nf = new DecimalFormat("########.##");

        // Time-based types show time left and time passed as text. INVISIBLE hides the circle but
        // keeps its layout space.
        if (ch.getType().equals("INDIVIDUAL_DISTANCE") || ch.getType().equals("INDIVIDUAL_CALORIES") || ch.getType().equals("TIME_TRIAL")) {
            tvProgress.setText(ch.getTimeLeft(getActivity()));
            tvProgressText.setText(ch.getTimePassedString(getActivity()));
            cpProgress.setVisibility(View.INVISIBLE);
        }

        if (ch.getType().equals("MAKE_KM") || ch.getType().equals("FIGURE")) {
            // The percentage is computed in float and then truncated: 37 of 50 gives 74, and 60 of
            // 50 gives 120, which is clamped to 100. An attr1 of zero gives float Infinity, which
            // casts to Integer.MAX_VALUE and is clamped to 100; 0 of 0 gives NaN, which casts to
            // 0.
            int progress = (int) ((100 * (float) ch.getIndividualValueRaw()) / ch.getAttr1Raw());
            if (progress > 100)
                progress = 100;

            tvProgress.setText(progress + "%");
            tvProgressText.setVisibility(View.GONE);
            setupProgressChart(ch.getIndividualValueRaw(), ch.getAttr1Raw().longValue(), true);
            // Passes a fixed 100 and the clamped percent, whereas the social branch passes the raw
            // target and the raw total.
            cpProgress.setRadius(100, progress);
            cpProgress.setVisibility(View.VISIBLE);
        }

        if (ch.getType().equals("SOCIAL_DISTANCE") || ch.getType().equals("SOCIAL_CALORIES")) {
            // Both values are divided by 1000 before formatting. For example, a total of 12500
            // against 50000 shows "12.5 / 50".
            tvProgress.setText(nf.format(ch.getTotalValue() / 1000d) + " / " + nf.format((double) ch.getAttr1Raw() / 1000d));
            tvProgressText.setText(getTotalUnit());
            setupProgressChart(ch.getTotalValue(), ch.getAttr1Raw().longValue(), true);
            // Raw long values are cast to int for the circle, so it is scaled by the target rather
            // than by a percentage.
            cpProgress.setRadius((int) ch.getAttr1Raw().longValue(), (int) ch.getTotalValue());
            cpProgress.setVisibility(View.VISIBLE);
        }

        // Competition types show only the accumulated total, with no target and no circle.
        if (ch.getType().equals("COMPETITION_CALORIES") || ch.getType().equals("COMPETITION_DISTANCE")) {
            tvProgress.setText(nf.format(ch.getTotalValue() / 1000d));
            tvProgressText.setText(getTotalUnit());
            cpProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The menu entry uses the same path as the join button, including the choice between group and
     * solo join.
     */
    @OptionsItem(R.id.menu_join)
    void join() {
        onClick_join();
    }

    /**
     * Confirming here calls onClick_quit, which shows its own confirmation, so resigning from the
     * menu asks twice before anything is posted.
     */
    @OptionsItem(R.id.menu_resign)
    void resign() {
        new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.resign)
                .setMessage(R.string.ch_resign_text)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onClick_quit();
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Group challenges go through group selection; all others post a plain join.
     */
    @Click(R.id.btn_join)
    void onClick_join() {

        if (ch.isGroupChallenge()) joinGroup();
        else joinNormal();

    }

    /**
     * Posts with no body to "/challenges/{id}/join". The toast depends on isSend, and isSendBefore
     * picks the resend wording. The progress dialog stays open until the details refetch callback
     * dismisses it. When isSend is false, no toast is shown, but the details are still refetched.
     */
    public void joinNormal() {
        url = "/challenges/:id/join";
        url = url.replace(":id", "" + ch.getId());
        challengeAction = new PostRequest(url, null, getActivity());

        mMaterialDialog2 = new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.joining))
                .progress(true, 0)
                .show();
        spiceManager.execute(challengeAction, new WeBikeResponse<ChallengeJoinResponse>(getActivity(), ChallengeJoinResponse.class) {
            @Override
            public void handleRequestError(String message) {
                mMaterialDialog2.dismiss();
            }

            @Override
            public void handleRequestResult() {
                if (getResponse().isSend()) {
                    if (getResponse().isSendBefore())
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request_resend), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request), Toast.LENGTH_SHORT).show();
                }
                getChallengeDetailsFromApi();
            }
        });
    }

    /**
     * Loads the challenge's groups, then offers them as a single-choice list. Picking an existing
     * group leads to joinGroupExisting; picking the extra first row leads to createNewGroup.
     */
    public void joinGroup() {

        url = "/challenges/:id/groups";
        url = url.replace(":id", "" + ch.getId());
        getGroups = new GetRequest(url, getActivity());
        mMaterialDialog2 = new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.downloading_groups))
                .progress(true, 0)
                .show();
        spiceManager.execute(getGroups, new WeBikeResponse<ChallengeGroups>(getActivity(), ChallengeGroups.class) {
            @Override
            public void handleRequestError(String message) {
                mMaterialDialog2.dismiss();
                Log.d(TAG, "handleRequestError: " + message);
            }

            @Override
            public void handleRequestResult() {
                // The loading dialog is closed before the pick list is built, so only the list
                // remains on screen.
                mMaterialDialog2.dismiss();
                Log.d(TAG, "handleRequestResult");
                ChallengeGroups group = getResponse();
                groupsArray = group.getGroups();
                // With new groups allowed, index 0 is "create new group", so group i sits at
                // position i + n. onSelection maps the choice back with which - n.
                final int n = ch.allowNewGroups() ? 1 : 0;
                // For example, with new groups allowed and two groups, tmp becomes ["create new
                // group", g0, g1], and a choice of 2 maps back to groupsArray[1].
                String[] tmp = new String[groupsArray.length + n];
                if (groupsArray.length > 0)
                    Log.d(TAG, "group: " + group.getGroups()[0].getName() + "    " + group.getGroups()[0].getId());
                if (n == 1) tmp[0] = getString(R.string.create_new_group);
                for (int i = 0; i < groupsArray.length; i++)
                    tmp[i + n] = groupsArray[i].getName();
                // With nothing to pick the loading dialog closes and nothing else is shown.
                if (tmp.length > 0)
                    mMaterialDialogGroupsList = new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.ch_pick_group))

                            .items(tmp)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // With n of 1, any index below 1 opens the create dialog. With
                                    // n of 0, every index of 0 or more maps straight to
                                    // groupsArray.
                                    if (which >= n)
                                        joinGroupExisting(groupsArray[which - n].getId());
                                    else if (n == 1)
                                        createNewGroup();

                                    return true;
                                }
                            })
                            .positiveText(R.string.choose)
                            .show();
            }
        });
    }

    /**
     * Asks for a group name of at most 20 characters, and the input dialog cannot be confirmed
     * empty. On confirm, the name must be longer than 3 characters: "abcd" goes on to
     * joinGroupNew, while "abc" only shows a toast. The text is read back through
     * mMaterialDialog2, which holds this input dialog.
     */
    public void createNewGroup() {
        mMaterialDialog2 = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.challenge_create_new_group))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
                .inputMaxLength(20)
                .input(getString(R.string.challenge_group_creator_hint), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {

                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        if (mMaterialDialog2.getInputEditText().getText().length() > 3)
                            joinGroupNew(mMaterialDialog2.getInputEditText().getText().toString());
                        else
                            Toast.makeText(getActivity(), getString(R.string.to_short_name), Toast.LENGTH_SHORT).show();

                    }
                })
                .show();
    }

    /**
     * Only the literal ":id" is replaced, so the trailing "group:" survives and the group id is
     * appended after it. For example, challenge 7 and group 42 give "/challenges/7/join/group:42".
     */
    public void joinGroupExisting(int id) {
        mMaterialDialog2 = new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.joining))
                .progress(true, 0)
                .show();

        url = "/challenges/:id/join/group:";
        url = url.replace(":id", "" + ch.getId());
        url = url + id;
        challengeAction = new PostRequest(url, null, getActivity());

        spiceManager.execute(challengeAction, new WeBikeResponse<ChallengeJoinResponse>(getActivity(), ChallengeJoinResponse.class) {
            @Override
            public void handleRequestError(String message) {
                mMaterialDialog2.dismiss();
            }

            @Override
            public void handleRequestResult() {
                if (getResponse().isSend()) {
                    if (getResponse().isSendBefore())
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request_resend), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request), Toast.LENGTH_SHORT).show();
                }
                getChallengeDetailsFromApi();
                // The dialog is closed right after the refetch starts, so the later dismiss in the
                // refetch callback finds it no longer showing.
                mMaterialDialog2.dismiss();
            }
        });
    }

    /**
     * mMaterialDialog2 is the single slot for the current progress or input dialog. Each action
     * overwrites it, and the details-fetch callbacks dismiss whatever it holds if it is showing.
     * mMaterialDialogGroupsList keeps the group pick list.
     */
    MaterialDialog mMaterialDialog2,  mMaterialDialogGroupCreatet, mMaterialDialogGroupsList;


    /**
     * Posts a ChallengeGroupJoinNew carrying the typed name to "/challenges/{id}/join/new_group",
     * for example "/challenges/7/join/new_group", and handles the response like the other joins.
     */
    public void joinGroupNew(String newGroup) {
        mMaterialDialog2 = new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.joining))
                .progress(true, 0)
                .show();
        ChallengeGroupJoinNew tmp = new ChallengeGroupJoinNew();
        tmp.setName(newGroup);
        url = "/challenges/:id/join/new_group";
        url = url.replace(":id", "" + ch.getId());
        challengeAction = new PostRequest(url,  tmp, getActivity());

        spiceManager.execute(challengeAction, new WeBikeResponse<ChallengeJoinResponse>(getActivity(), ChallengeJoinResponse.class) {
            @Override
            public void handleRequestError(String message) {
                mMaterialDialog2.dismiss();
            }

            @Override
            public void handleRequestResult() {
                if (getResponse().isSend()) {
                    if (getResponse().isSendBefore())
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request_resend), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), getString(R.string.successful_join_request), Toast.LENGTH_SHORT).show();
                }
                getChallengeDetailsFromApi();
                mMaterialDialog2.dismiss();
            }
        });
    }

    /**
     * The resign request is built here but only executed by challangeQuit when the user confirms;
     * cancelling or dismissing the dialog leaves it unsent.
     */
    @Click(R.id.btn_quit)
    void onClick_quit() {
        url = "/challenges/:id/resign";
        url = url.replace(":id", "" + ch.getId());
        challengeAction = new PostRequest(url, null, getActivity());

        mMaterialDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.challenge_quit_title)
                .content(R.string.challenge_quit_content)
                .negativeText(android.R.string.no)
                .positiveText(R.string.challenge_quit)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        challangeQuit();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Requires challengeAction to still hold the resign request from onClick_quit. The response is
     * read as Object because only success matters, and the refetch that follows closes the
     * progress dialog.
     */
    public void challangeQuit() {
        mMaterialDialog2 = new MaterialDialog.Builder(getActivity())
                .content(R.string.challenge_quiting)
                .progress(true, 0)
                .show();

        spiceManager.execute(challengeAction, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestError(String message) {
                mMaterialDialog2.dismiss();
            }

            @Override
            public void handleRequestResult() {
                getChallengeDetailsFromApi();
            }
        });
    }

    boolean isDialogShown = false;

    private void showNewGroupDialog() {
        final EditText input = new EditText(getActivity());
        int padding = (int) getResources().getDimension(R.dimen.margin);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding + 10, padding, padding + 10, padding);

        input.setLayoutParams(layoutParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.new_group).replaceAll("#", ""));
        builder.setView(input);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (input.getText() != null) {
                    String s = input.getText().toString();

                    ChallengeGrad challengeGrad = new ChallengeGrad();
                    challengeGrad.setName(s);

                    String url = "/challenges/:id/join".replaceAll(":id", String.valueOf(ch.getId()));
                    PostRequest postRequest = new PostRequest(url + "/new_group", challengeGrad, getActivity());

                    spiceManager.execute(postRequest, joinResponse);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


    private void showGroups() {

        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < ch.getGroups().size(); i++) {
            values.add(((ChallengeGroup) ch.getGroups().get(i)).getName());
        }

        if (ch.allowNewGroups())
            values.add(getString(R.string.new_group));


        View header = mInflater.inflate(R.layout.header_radius_dialog, null);
        ((TextView) header.findViewById(R.id.tv_name)).setText(getString(R.string.choose_group));

        final DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setGravity(android.view.Gravity.BOTTOM)
                .setCancelable(true)

                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)

                .setContentHolder(new ListHolder())
                .setAdapter(new GroupsAdapter(values))
                .setHeader(header)
                .setFooter(R.layout.footer_cancel)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialogPlus, Object o, View view, int which) {
                        if (which != 0) {
                            if (which - 1 == ch.getGroups().size() && ch.allowNewGroups()) {
                                showNewGroupDialog();
                            } else {
                                String url = "/challenges/:id/join".replaceAll(":id", String.valueOf(ch.getId()));
                                PostRequest postRequest = new PostRequest(url + "/group:" + ((ChallengeGroup) ch.getGroups().get(which - 1)).getId(), null, getActivity());

                                spiceManager.execute(postRequest, joinResponse);
                                dialogPlus.dismiss();
                            }
                        }
                    }
                })
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        dialog.show();


    }

    /**
     * Delegates to the static helper on Challenge so the aim text is built the same way wherever
     * it is used.
     */
    private String generateAimDescription() {
        return Challenge.generateAimDescription(ch, getActivity());
    }

    /**
     * The checks run in order: MAKE_KM or any type containing "DISTANCE" gives km, then "CALORIES"
     * or "FIGURE" gives kcal, so "SOCIAL_CALORIES" yields kcal. From setupProgress it is reached
     * only for social and competition types, which all resolve to km or kcal.
     */
    private String getTotalUnit() {
        if (ch.getType().equals("MAKE_KM") || ch.getType().contains("DISTANCE"))
            return getString(R.string.challenge_total) + " " + getString(R.string.km);
        else if (ch.getType().contains("CALORIES") || ch.getType().contains("FIGURE"))
            return getString(R.string.challenge_total) + " " + getString(R.string.kcal);
        else if (ch.getType().equals("TIME_TRIAL"))
            return getString(R.string.total_time);
        else
            return "";
    }

    void setupProgressChart(long totalValue, long value, boolean animate) {
    }

    /**
     * Backs a list with plain strings, using each item's position as its id.
     */
    public class GroupsAdapter extends BaseAdapter {

        ArrayList<String> mItems;

        public GroupsAdapter(ArrayList<String> values) {
            mItems = values;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no recycled view is passed in. The holder is stored in the
         * view's tag so reused rows skip the findViewById lookup.
         */
        @Override
        public View getView(int i, View o, ViewGroup viewGroup) {
            View v = o;

            final GroupViewHolder h;
            if (v == null) {
                v = mInflater.inflate(R.layout.item_text, viewGroup, false);
                h = new GroupViewHolder(v);
                v.setTag(h);
            } else {
                h = (GroupViewHolder) v.getTag();
            }

            h.text.setText(getItem(i));

            return v;
        }
    }

    /**
     * Caches the row's text1 TextView, found once when the row is inflated.
     */
    public class GroupViewHolder {
        TextView text;

        public GroupViewHolder(View v) {
            text = (TextView) v.findViewById(android.R.id.text1);
        }
    }


}
