/*
 * Runs a multi-page wizard that builds a challenge and posts it to the server. The wizard model
 * supplies the page sequence, and each page edit comes back through onPageDataChanged, which
 * copies the page's bundle values into one PostChallenge. The pager adapter shows pages only up to
 * the first required page that is not yet complete, so the user cannot skip past missing input.
 * The custom action bar's Back and Next buttons move the pager, and on the last page Next turns
 * into Save, which asks for confirmation and then sends the request. The model and the
 * PostChallenge are saved in the instance state and restored in onCreate under matching keys.
 */
package com.velralia.challenges;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Activity;
import com.velralia.model.Challenge;
import com.velralia.model.PostChallenge;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.libwizardpager.model.AbstractWizardModel;
import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity
public class AddChallengeWizardActivity extends Activity implements
        PageFragmentCallbacks, ModelCallbacks {

    private static final String TAG = AddChallengeWizardActivity.class.getSimpleName();
    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Set by validateSocialChallenge; lets isLastPage treat the current page as final even when
     * more pages follow.
     */
    private boolean mForceEnd = false;
    private Button mNextButton;
    private Button mPrevButton;
    private List<Page> mCurrentPageSequence;
    private AbstractWizardModel mWizardModel;

    private PostChallenge postChallenge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing this activity as the model's context; the listener is only registered later,
        // after any saved state is loaded.
        mWizardModel = new ChallengeWizardModel(this);

        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.ab_done_cancel, null);
        mNextButton = (Button) actionBarView.findViewById(R.id.actionbar_done);
        mPrevButton = (Button) actionBarView.findViewById(R.id.actionbar_cancel);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLastPage()) {
                    new AlertDialog.Builder(AddChallengeWizardActivity.this)
                            .setMessage(R.string.ch_add_confirm_text)
                            .setPositiveButton(android.R.string.yes, saveChallenge)
                            .setNegativeButton(android.R.string.no, null).show();
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }

            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPager.getCurrentItem() == 0)
                    finish();
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        ActionBar actionBar = getSupportActionBar();

        // Only DISPLAY_SHOW_CUSTOM is set while the mask also covers home and title, so those two
        // are switched off and the custom Back and Next bar fills the action bar.
        int mask = ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, mask);
        actionBar.setCustomView(actionBarView ,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(R.layout.activity_add_challenge_wizard);

        // Restores the wizard answers and the partly built challenge using the same keys written
        // in onSaveInstanceState; a fresh start begins with an empty PostChallenge.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("model"));
            postChallenge = (PostChallenge) savedInstanceState.getSerializable("challenge");
        } else {
            postChallenge = new PostChallenge();
        }

        mWizardModel.registerListener(this);

        // The adapter must exist before onPageTreeChanged runs, because recalculateCutOffPage
        // reads and writes its cut-off.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBottomBar();
            }
        });

        // Loads the first page sequence and cut-off; until then the adapter's getCount falls back
        // to 1 because the sequence is null.
        onPageTreeChanged();
        updateBottomBar();
    }

    /**
     * Confirm handler for Save: posts the collected PostChallenge, and on success logs an
     * analytics event, shows a toast and closes the wizard.
     */
    private DialogInterface.OnClickListener saveChallenge = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            PostRequest request = new PostRequest("/challenges/", postChallenge,
                    AddChallengeWizardActivity.this);
            // serializeNulls makes fields the user never filled appear in the JSON as explicit
            // nulls instead of being left out.
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
            request.setGson(gson);
            spiceManager.execute(request,
                    new WeBikeResponse<Challenge>(AddChallengeWizardActivity.this,
                            Challenge.class) {
                        @Override
                        public void handleRequestResult() {
                            WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("app_flow")
                                    .setAction("add_challenge").build());
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.successful),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void handleRequestError(String statusCode) {

                        }
                    });
        }
    };

    /**
     * True when on the final page of the sequence, or when mForceEnd is set, but only once the
     * current index is above 2; so the first three pages (0, 1, 2) always show Next, and a forced
     * social end takes effect from page 3 onward.
     */
    private boolean isLastPage() {
        return (mPager.getCurrentItem() == mCurrentPageSequence.size() - 1 || mForceEnd) && mPager.getCurrentItem() > 2;
    }

    /**
     * Called by the model when the set of pages changes; the order matters because the cut-off
     * must be computed on the new sequence before the adapter recounts.
     */
    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * Resets labels and icons to the Back/Next defaults first, then overrides them for the first
     * page (Cancel, no icon) or the last page (Save, no icon).
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        mPrevButton.setText(R.string.back);
        mPrevButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_previous_item, 0, 0,0);
        mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_next_item,0);
        if (position == 0) {
            mPrevButton.setText(R.string.cancel);
            mPrevButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
            // Next is disabled when the current page is itself the cut-off, that is, the first
            // required page still incomplete.
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
        } else if (isLastPage()) {
            mNextButton.setText(R.string.save);
            mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
        } else {
            mNextButton.setText(R.string.next);
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWizardModel.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match the ones read back in onCreate.
        outState.putBundle("model", mWizardModel.save());
        outState.putSerializable("challenge", postChallenge);
    }

    /**
     * Routes each page's data into PostChallenge by comparing the page key with localized string
     * resources, so keys must equal those resource texts.
     */
    @Override
    public void onPageDataChanged(Page page) {
        String pageName = page.getKey();

        if (pageName.equals(getString(R.string.ch_start_date))) {
            postChallenge.setStart(page.getData().getString("start_date"));
            postChallenge.setEnd(page.getData().getString("end_date"));
        } else if (pageName.equals(getString(R.string.ch_name))) {
            postChallenge.setName(page.getData().getString("name"));
            postChallenge.setDescription(page.getData().getString("descr"));
        } else if (pageName.equals(getString(R.string.ch_social_settings))) {
            // Defaults give 0 for invite type here, true for group creation and limit, and 0 for
            // my group when the bundle lacks those keys.
            postChallenge.setAccess(page.getData().getInt("invite_type", 0));
            postChallenge.setWall(page.getData().getBoolean("fb_share"));
        } else if (pageName.equals(getString(R.string.ch_group_settings))) {
            postChallenge.setGroups(page.getData().getStringArrayList("_"));
        } else if (pageName.equals(getString(R.string.ch_pick_group))) {
            postChallenge.setNewGroups(page.getData().getBoolean("group_creation", true));
            postChallenge.setParticipantsLimit(page.getData().getInt("group_limitation"));
            postChallenge.setMyGroup(page.getData().getInt("_", 0));
        } else if (pageName.equals(getString(R.string.ch_attributes))) {
            postChallenge.setAttribute1(page.getData().getDouble("attr1"));
            postChallenge.setAttribute2(page.getData().getDouble("attr2"));
            postChallenge.setLimit(page.getData().getBoolean("limit", true));
        } else if (pageName.equals(getString(R.string.ch_wizard_competition_type_title))) {
            postChallenge.setCompetitionType(this, page.getData().getString("_"));
        } else if (pageName.equals(getString(R.string.ch_wizard_title_category))) {
            postChallenge.setCategory(this, page.getData().getString("_"));
            // For a time trial, the page at index 1 is marked with a time flag and notified; the
            // size check keeps a one-page sequence from failing.
            if (postChallenge.isTimeTrial() && mCurrentPageSequence.size() > 1) {
                Page p = mCurrentPageSequence.get(1);
                p.getData().putBoolean("time", true);
                p.notifyDataChanged();
            }
        }


        // Only required pages take part in the cut-off calculation, so optional page edits skip
        // the recount and redraw.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        }
    }

    /**
     * Sets mForceEnd from the challenge's social flag and redraws the bar so Next/Save reflects it
     * right away.
     */
    public void validateSocialChallenge() {
        if (postChallenge.isSocial())
            mForceEnd = true;
        else
            mForceEnd = false;

        updateBottomBar();
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public void jumpToNextPage() {
        mNextButton.performClick();
    }

    /**
     * Returns true only if the cut-off moved, letting callers skip the adapter refresh otherwise.
     * If every required page is complete the cut-off becomes size + 1, e.g. 9 for 8 pages, so
     * getCount is capped by the sequence size instead.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    /**
     * Shows only pages up to the cut-off; fragments are built lazily from the current page
     * sequence.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private int mCutOffPage;
        private Fragment mPrimaryItem;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mCurrentPageSequence.get(i).createFragment();
        }

        /**
         * Every fragment except the visible one reports POSITION_NONE, so notifyDataSetChanged
         * rebuilds them from the new sequence while the page the user is on stays in place.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }

        /**
         * Shows the cut-off page itself plus everything before it: with 8 pages and cut-off 3 the
         * count is min(4, 8) = 4, so pages 0 to 3 can be reached.
         */
        @Override
        public int getCount() {
            return Math.min(mCutOffPage + 1, mCurrentPageSequence == null ? 1 : mCurrentPageSequence.size());
        }

        /**
         * A negative cut-off is stored as Integer.MAX_VALUE, which in getCount leaves the whole
         * sequence visible.
         */
        public void setCutOffPage(int cutOffPage) {
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }

}
