/*
 * Runs a multi-step pager wizard that fills in a ChallengePostObject and posts it to the server.
 * Each step fragment is built once in onAfterViews and reports back through its listener callback.
 * The step-1 and step-2 callbacks rebuild the page sequence, keeping the tmp list and the
 * adapter's descriptors in the same order. Unless a step-2 choice repeats the current one, the
 * callbacks finish with validate, which enables Next once the current page is complete.
 * onPageSelected keeps the strip and buttons in line with the selected page and steps back past
 * incomplete pages; on the summary page Next confirms and then postChallange sends the object.
 */
package com.weldatro.Wizard.challenge;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Wizard.FragmentChallengeBase;
import com.weldatro.Wizard.ViewStepPagerStrip;
import com.weldatro.Wizard.pager.ArrayPagerAdapter;
import com.weldatro.Wizard.pager.PageDescriptor;
import com.weldatro.Wizard.pager.SimplePageDescriptor;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.tracker.WorkoutType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the listener for every step fragment except the summary, so each step's completion
 * change arrives here and drives page rebuilding and button state.
 */
@EActivity(R.layout.activity_wizard)
public class ActivityWizardChallange extends Activity implements ViewPager.OnPageChangeListener,
        FragmentStep01_wybierzKategorieWyzwania.listenerStep01, FragmentStep02_group_or_individual.listenerStep02_group_or_individual,
        FragmentStep03_DozwoloneTypyAktywnosci.listenerStep03_DozwoloneTypyAktywnosci, FragmentStep04_nameAndDescription.listenerStep04_nameAndDescription,
        FragmentStep05_distanceOrCallories.listenerStep05_distanceOrCallories, FragmentStep06_PickTimeFrame.listenerStep06_PickTimeFrame,
        FragmentStep07_socialFunctions.listenerStep07_socialFunctions, FragmentStep02_01_group_creator.listenerStep02_01_group_creator,
        FragmentStep02_02_group_settings.listenerStep02_02_group_settings {

    public
    static final int STAGE_1 = 1;
    public
    static final int STAGE_2 = 2;
    public
    static final int STAGE_3 = 3;
    public
    static final int STAGE_4 = 4;
    public static final int STAGE_LAST = 4;
    /**
     * Codes for the step-1 choice received in callbackStep01; each one selects a challenge type
     * string and a page sequence.
     */
    static final int ITEM_TIME = 2;
    static final int ITEM_DISTANCE = 1;
    static final int ITEM_CALLORIES = 3;
    /**
     * Codes for the step-2 choice received in callbackStep02_group_or_individual; the group codes
     * add the two group pages, and two of these values are also handed to f05.setState.
     */
    static final int STATE_TIME = 1;
    static final int STATE_DISTANCE_GROUP = 2;
    static final int STATE_DISTANCE_INDIVIDUAL = 3;
    static final int STATE_CALLORIES_GROUP = 4;
    static final int STATE_CALLORIES_INDIVIDUAL = 5;
    private final String TAG = ActivityWizardChallange.class.getSimpleName();
    /**
     * The challenge being built, shared with the fragments through getChallange; it stays null
     * until callbackStep01 receives a choice that differs from state, so nothing may read it
     * before step 1 is answered.
     */
    ChallengePostObject mChallange;
    /**
     * Keeps the original activity type list when postChallange replaces it with an empty one
     * before sending.
     */
    ArrayList<String> tmpActivity_typ;
    /**
     * Progress dialog shown while the post request runs; both request outcomes dismiss it.
     */
    MaterialDialog mMaterialDialog2;
    /**
     * Step fragments are created once and reused, so their entered data survives pages being
     * removed and added back by the step-1 and step-2 callbacks.
     */
    private FragmentStep01_wybierzKategorieWyzwania f01;
    private FragmentStep02_group_or_individual f02;
    private FragmentStep03_DozwoloneTypyAktywnosci f03;
    private FragmentStep04_nameAndDescription f04;
    private FragmentStep05_distanceOrCallories f05;
    private FragmentStep06_PickTimeFrame f06;
    private FragmentStep07_socialFunctions f07;
    private FragmentStep02_01_group_creator f0201;
    public FragmentStep02_02_group_settings f0202;
    private FragmentStep08_summary fSummary;
    @ViewById(R.id.prev_button)
    AppCompatButton mBtnPrevious;

    @ViewById(R.id.next_button)
    AppCompatButton mBtnNext;

    @ViewById(R.id.strip)
    public ViewStepPagerStrip strip;
    @ViewById(R.id.pager)
    public ViewPager mPager;
    /**
     * Built on tmpDescriptor, and its pages must stay in the same order as tmp, because
     * onPageSelected looks up tmp by the pager position.
     */
    public SamplePagerAdapter mPagerAdapter;
    private HashMap<Integer, Boolean> stepsMap;
    /**
     * Last step-2 choice, one of the STATE_ codes, or 0 when none applies; a repeated step-2
     * choice equal to it is ignored.
     */
    private int state = 0;
    /**
     * Last step-1 choice that leads to the group-or-individual page (distance or calories); the
     * time choice leaves it unchanged.
     */
    private int stateBasic = 0;
    private int maxPageToScroll;
    /**
     * Ordered list of the fragments currently in the wizard; index i is pager page i. Example:
     * distance then group gives f01, f02, f0201, f0202, f03, f05, f04, f06, f07, fSummary.
     */
    private LinkedList<FragmentChallengeBase> tmp;
    /**
     * Initial descriptor list handed to the adapter; it starts with the single f01 page.
     */
    private ArrayList<PageDescriptor> tmpDescriptor;
    /**
     * True only while the summary page is selected; it turns the Next click into the submit
     * confirmation.
     */
    private boolean isSummary = false;
    private int minPageToScroll = 0;


    /**
     * Returns the last distance or calories choice from step 1, or 0 if neither has been chosen.
     */
    public int getStateBasic() {
        return stateBasic;
    }

    /**
     * Runs once the views are bound: builds all step fragments, wires them to this activity and
     * starts the pager with only the first step.
     */
    @AfterViews
    void onAfterViews() {
        stepsMap = new HashMap<>();
        // Both buttons start disabled; Next is enabled only when validate or onPageSelected finds
        // the current step complete.
        mBtnPrevious.setEnabled(false);
        mBtnNext.setEnabled(false);
        Log.d(TAG, "onAfterViews()");
        setupToolbar(true, getString(R.string.challange_activity_title));

        f01 = FragmentStep01_wybierzKategorieWyzwania_.builder().build();
        f01.setListener(this);
        f01.setParentActivity(this);

        f02 = FragmentStep02_group_or_individual_.builder().build();
        f02.setListener(this);
        f02.setParentActivity(this);

        f0201 = FragmentStep02_01_group_creator_.builder().build();
        f0201.setListener(this);
        f0201.setParentActivity(this);

        f0202 = FragmentStep02_02_group_settings_.builder().build();
        f0202.setListener(this);
        f0202.setParentActivity(this);

        f03 = FragmentStep03_DozwoloneTypyAktywnosci_.builder().build();
        f03.setListener(this);
        f03.setParentActivity(this);

        f04 = FragmentStep04_nameAndDescription_.builder().build();
        f04.setListener(this);
        f04.setParentActivity(this);

        f05 = FragmentStep05_distanceOrCallories_.builder().build();
        f05.setListener(this);
        f05.setParentActivity(this);

        f06 = FragmentStep06_PickTimeFrame_.builder().build();
        f06.setListener(this);
        f06.setParentActivity(this);

        f07 = FragmentStep07_socialFunctions_.builder().build();
        f07.setListener(this);
        f07.setParentActivity(this);

        fSummary = FragmentStep08_summary_.builder().build();
        // The summary gets no listener because it reports no completion callback; it is only
        // filled in by onPageSelected.
        fSummary.setParentActivity(this);

        tmp = new LinkedList<>();
        tmpDescriptor = new ArrayList<>();
        // The wizard starts with one page; the remaining pages are added by callbackStep01 and
        // callbackStep02_group_or_individual once the path is known.
        tmp.add(f01);
        tmpDescriptor.add(new SimplePageDescriptor("f01", "f01"));

        mPagerAdapter = new SamplePagerAdapter(getSupportFragmentManager(), tmpDescriptor);
        mPager = (ViewPager) findViewById(R.id.pager);
        // The longest path has ten pages, so a limit of ten keeps every step fragment alive and
        // its input intact while moving between pages.
        mPager.setOffscreenPageLimit(10);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);

        // The strip must show as many steps as tmp holds; every rebuild updates this count again.
        strip.setPageCount(tmp.size());
        strip.setOnPageSelectedListener(new ViewStepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                Log.d(TAG, "setOnPageSelectedListener");
                // Clamps a strip tap to the last existing page, e.g. a tap on step 9 while the
                // adapter holds 7 pages selects page 6.
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });
    }

    /**
     * Sends the finished challenge as a POST to /challenges/ and closes the wizard on success; on
     * failure the activity stays open so the user can submit again.
     */
    public void postChallange() {
        Log.d(TAG, "postChallange ");

        // Assumes step 1 has been answered, since getChallange is null before callbackStep01
        // creates the object.
        ChallengePostObject tmpChallenge = getChallange();
        tmpChallenge.printAllFields();
        // all workout types selected: send an empty list instead
        if (tmpChallenge.getActivity_types().size() == WorkoutType.NAMES.length - 1) {
            // The replaced list is kept in tmpActivity_typ.
            tmpActivity_typ = tmpChallenge.getActivity_types();
            tmpChallenge.setActivity_types(new ArrayList<String>());
        }
        // Indeterminate progress dialog shown until the request finishes.
        mMaterialDialog2 = new MaterialDialog.Builder(this)
                .content("Dodaję wyzwanie")
                .progress(true, 0)
                .show();
        PostRequest postRequest = new PostRequest("/challenges/", tmpChallenge, this);
        // Runs the request through the inherited spiceManager; the anonymous response handler
        // reaches the activity's dialog and finish.
        spiceManager.execute(postRequest, new WeBikeResponse<Object>(this, Object.class) {
            @Override
            public void handleRequestResult() {
                Toast.makeText(getApplicationContext(), getString(R.string.successful), Toast.LENGTH_SHORT).show();
                if (mMaterialDialog2 != null && mMaterialDialog2.isShowing())
                    mMaterialDialog2.dismiss();
                Log.d(TAG, "post succesfull!");
                // Finishing closes the wizard only after success, so the dialog and toast are
                // handled first.
                finish();
            }

            @Override
            public void handleRequestError(String message) {
                Log.d(TAG, "handleRequestError: " + message);
                if (mMaterialDialog2 != null && mMaterialDialog2.isShowing())
                    mMaterialDialog2.dismiss();
                // The error toast uses the long duration while the success toast uses the short
                // one.
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Moves one page back, but only while Previous is enabled, which onPageSelected turns off on
     * the first page.
     */
    @Click(R.id.prev_button)
    void onClickPrev() {
        if (mBtnPrevious.isEnabled()) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * On the summary page shows a yes/no confirmation with the challenge name and posts only on
     * yes; otherwise it advances one page when Next is enabled.
     */
    @Click(R.id.next_button)
    void onClickNext() {


        if (isSummary) {
            new MaterialDialog.Builder(this)
                    .title(R.string.challange_dialog_primary)
                    .content(getApplicationContext().getResources().getString(R.string.challange_dialog_secondary) + "\n" + getChallange().getName())
                    .negativeText(android.R.string.no)
                    .positiveText(android.R.string.yes)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            postChallange();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    })
                    .show();
        }

        // This check also runs after the summary dialog is shown; there the pager is already on
        // its last page, and ViewPager keeps the last item when asked for an index past the end.
        if (mBtnNext.isEnabled()) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Updates the strip, the summary flag and both buttons for the newly selected page, then steps
     * back if the page before it is incomplete.
     */
    @Override
    public void onPageSelected(int position) {
        strip.setCurrentPage(position);
        Log.d(TAG, "position: " + position);


        // Identity comparison with the single fSummary instance; filling the summary here makes it
        // reflect the latest data each time it is shown.
        if (tmp.get(position) == fSummary) {
            isSummary = true;
            fSummary.fillData();
        } else {
            isSummary = false;
        }
        // Next follows the page's own completion state; Previous is enabled here and only turned
        // off again below for page 0.
        if (tmp.get(position).isFragmentCompleted()) {
            mBtnNext.setEnabled(true);
            mBtnPrevious.setEnabled(true);
        } else {

            mBtnNext.setEnabled(false);
            mBtnPrevious.setEnabled(true);
            Log.d(TAG, "position: " + position + "  not completed");
        }

        // First page: nothing to go back to. Last page on the summary: Next becomes a green submit
        // button and is always enabled. Any other page restores the plain Next label and
        // transparent background.
        if (position == 0) {
            mBtnPrevious.setEnabled(false);
        } else if (position == tmp.size() - 1 && isSummary) {
            mBtnNext.setText(getApplicationContext().getResources().getString(R.string.challange_submit));
            mBtnNext.setBackgroundColor(getResources().getColor(R.color.review_green));
            mBtnNext.setEnabled(true);
            mBtnPrevious.setEnabled(true);
        } else {
            mBtnNext.setBackgroundColor(Color.TRANSPARENT);
            mBtnNext.setText(getString(R.string.challange_next));
        }
        // go back if the previous step has not been completed
        if (position > 0 && !tmp.get(position - 1).isFragmentCompleted()) {
            Log.d(TAG, "COFAM! poprzednia pozycja:  " + (position - 1) + " nie została ukończona!");
            // Moving back fires onPageSelected again for the earlier page, so a jump past several
            // incomplete pages keeps stepping back one page at a time until the page before it is
            // complete or page 0 is reached.
            mPager.setCurrentItem(position - 1, true);
        } else {
            Log.d(TAG, "wszystko spoko! idziemy na pozycję: " + position);
        }

        Log.d(TAG, "position END:  " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the challenge shared by all step fragments; null before the first step-1 choice.
     */
    public ChallengePostObject getChallange() {
        return mChallange;
    }

    public void setChallange(ChallengePostObject mChallange) {
        this.mChallange = mChallange;
    }

    /**
     * Handles the step-1 choice: sets the challenge type, configures f05 and rebuilds every page
     * after f01 for the chosen path, then refreshes the pager and strip.
     */
    @Override
    public void callbackStep01(Boolean isCompleted, int selected) {
        Log.d(TAG, "callbackStep01 " + isCompleted);
        Log.d(TAG, "s: " + selected);
        Log.d(TAG, "state: " + state);


        // state starts at 0, so the first choice always creates a fresh challenge; a later choice
        // equal to state keeps the existing object and its data.
        if (selected != state) {
            mChallange = new ChallengePostObject();
        }
        // Each choice sets a fixed type string and passes a fixed value to f05.setState, before
        // the pages are rebuilt.
        if (selected == ITEM_DISTANCE) {
            getChallange().setType("INDIVIDUAL_DISTANCE");
            f05.setState(STATE_DISTANCE_INDIVIDUAL);
        } else if (selected == ITEM_TIME) {
            getChallange().setType("TIME_TRIAL");
            f05.setState(STATE_DISTANCE_GROUP);
        } else if (selected == ITEM_CALLORIES) {
            getChallange().setType("INDIVIDUAL_CALORIES");
            f05.setState(1);
        }

        // rebuild the pages that follow the first step
        if (selected == ITEM_TIME) {
            Log.d(TAG, "state == ITEM_CALLORIES || state == ITEM_DISTANCE");
            Log.d(TAG, "tmp.size(): " + tmp.size());
            Log.d(TAG, "mPagerAdapter.getCount(): " + mPagerAdapter.getCount());
            // Adapter pages are removed from the last index down to 1, so the indices still to be
            // removed stay valid and page 0 (f01) is kept.
            for (int i = tmp.size() - 1; i > 0; i--) {
                Log.d(TAG, "removing item for: " + i + "  -  " + mPagerAdapter.getPageTitle(i));
                mPagerAdapter.remove(i);
            }
            // Removing from tmp by instance is a no-op for fragments not present, so these calls
            // work whatever path was built before.
            tmp.remove(f02);
            tmp.remove(f0201);
            tmp.remove(f0202);
            tmp.remove(f03);
            tmp.remove(f05);
            tmp.remove(f04);
            tmp.remove(f06);
            tmp.remove(f07);
            tmp.remove(fSummary);


            // The time path skips the group-or-individual step: f01, f03, f05, f04, f06, f07,
            // fSummary, seven pages in all.
            tmp.add(f03);
            mPagerAdapter.add(new SimplePageDescriptor("f03", "f03"));
            tmp.add(f05);
            mPagerAdapter.add(new SimplePageDescriptor("f05", "f05"));
            tmp.add(f04);
            mPagerAdapter.add(new SimplePageDescriptor("f04", "f04"));
            tmp.add(f06);
            mPagerAdapter.add(new SimplePageDescriptor("f06", "f06"));
            tmp.add(f07);
            mPagerAdapter.add(new SimplePageDescriptor("f07", "f07"));
            tmp.add(fSummary);
            mPagerAdapter.add(new SimplePageDescriptor("fSummary", "fSummary"));
        } else if (selected == ITEM_CALLORIES || selected == ITEM_DISTANCE) {

            Log.d(TAG, "tmp.size(): " + tmp.size());
            Log.d(TAG, "mPagerAdapter.getCount(): " + mPagerAdapter.getCount());
            for (int i = tmp.size() - 1; i > 0; i--) {
                Log.d(TAG, "removing item for: " + i + "  -  " + mPagerAdapter.getPageTitle(i));
                mPagerAdapter.remove(i);
            }
            tmp.remove(f02);
            tmp.remove(f0201);
            tmp.remove(f0202);
            tmp.remove(f03);
            tmp.remove(f05);
            tmp.remove(f04);
            tmp.remove(f06);
            tmp.remove(f07);
            tmp.remove(fSummary);
            // tmp no longer holds f02 after the removals above, so this always re-adds it as page
            // 1.
            if (!tmp.contains(f02)) {
                Log.d(TAG, "!tmp.contains(f02)");
                tmp.add(f02);
                mPagerAdapter.add(new SimplePageDescriptor("f02", "f02"));
            }
            stateBasic = selected;
            // Only f01 and f02 remain, so no step-2 choice is applied any more.
            state = 0;
        }

        mPager.getCurrentItem();
        // Tells the pager that pages were removed and added so it re-reads the adapter count
        // before the strip count and buttons are updated.
        mPagerAdapter.notifyDataSetChanged();
        mPager.invalidate();
        strip.setPageCount(tmp.size());
        // The passed completion flag only reaches the log in validate; the button state comes from
        // the current page's own check.
        validate(isCompleted);
    }

    /**
     * Returns the last step-2 choice, or 0 when none applies.
     */
    public int getState() {
        return state;
    }

    /**
     * Handles the group-or-individual choice: keeps f01 and f02, and rebuilds the pages after them
     * for the chosen variant.
     */
    @Override
    public void callbackStep02_group_or_individual(Boolean isCompleted, int selected) {
        Log.d(TAG, "callbackStep02_group_or_individual " + isCompleted);
        Log.d(TAG, "s: " + selected);
        Log.d(TAG, "state: " + state);


        // A repeated choice leaves the pages as they are and skips validate entirely.
        if (selected == state) {

            Log.d(TAG, "returning");
            return;
        }

        if (selected == STATE_DISTANCE_GROUP || selected == STATE_CALLORIES_GROUP) {
            Log.d(TAG, "tmp.size(): " + tmp.size());
            Log.d(TAG, "mPagerAdapter.getCount(): " + mPagerAdapter.getCount());
            // Removes adapter pages from the last index down to 2, keeping pages 0 and 1 (f01 and
            // f02), matching the tmp removals below that never touch f01 or f02.
            for (int i = tmp.size() - 1; i > 1; i--) {
                Log.d(TAG, "removing item for: " + i + "  -  " + mPagerAdapter.getPageTitle(i));
                mPagerAdapter.remove(i);
            }
            tmp.remove(f0201);
            tmp.remove(f0202);
            tmp.remove(f03);
            tmp.remove(f05);
            tmp.remove(f04);
            tmp.remove(f06);
            tmp.remove(f07);
            tmp.remove(fSummary);


            // Group path inserts the group creator and group settings pages before the shared
            // steps: ten pages in all, the longest sequence the pager holds.
            tmp.add(f0201);
            mPagerAdapter.add(new SimplePageDescriptor("f0201", "f0201"));
            tmp.add(f0202);
            mPagerAdapter.add(new SimplePageDescriptor("f0202", "f0202"));
            tmp.add(f03);
            mPagerAdapter.add(new SimplePageDescriptor("f03", "f03"));
            tmp.add(f05);
            mPagerAdapter.add(new SimplePageDescriptor("f05", "f05"));
            tmp.add(f04);
            mPagerAdapter.add(new SimplePageDescriptor("f04", "f04"));
            tmp.add(f06);
            mPagerAdapter.add(new SimplePageDescriptor("f06", "f06"));
            tmp.add(f07);
            mPagerAdapter.add(new SimplePageDescriptor("f07", "f07"));
            tmp.add(fSummary);
            mPagerAdapter.add(new SimplePageDescriptor("fSummary", "fSummary"));

        } else if (selected == STATE_CALLORIES_INDIVIDUAL || selected == STATE_DISTANCE_INDIVIDUAL) {
            Log.d(TAG, "tmp.size(): " + tmp.size());
            Log.d(TAG, "mPagerAdapter.getCount(): " + mPagerAdapter.getCount());
            for (int i = tmp.size() - 1; i > 1; i--) {
                Log.d(TAG, "removing item for: " + i + "  -  " + mPagerAdapter.getPageTitle(i));
                mPagerAdapter.remove(i);
            }
            tmp.remove(f0201);
            tmp.remove(f0202);
            tmp.remove(f03);
            tmp.remove(f05);
            tmp.remove(f04);
            tmp.remove(f06);
            tmp.remove(f07);
            tmp.remove(fSummary);
            // Individual path goes straight to the shared steps: f01, f02, f03, f05, f04, f06,
            // f07, fSummary, eight pages in all.
            tmp.add(f03);
            mPagerAdapter.add(new SimplePageDescriptor("f03", "f03"));
            tmp.add(f05);
            mPagerAdapter.add(new SimplePageDescriptor("f05", "f05"));
            tmp.add(f04);
            mPagerAdapter.add(new SimplePageDescriptor("f04", "f04"));
            tmp.add(f06);
            mPagerAdapter.add(new SimplePageDescriptor("f06", "f06"));
            tmp.add(f07);
            mPagerAdapter.add(new SimplePageDescriptor("f07", "f07"));
            tmp.add(fSummary);
            mPagerAdapter.add(new SimplePageDescriptor("fSummary", "fSummary"));


        }

        // state is recorded whatever the selected value, so a value that matches neither branch
        // still counts as the current choice.
        state = selected;
        strip.setPageCount(tmp.size());
        validate(isCompleted);

    }

    /**
     * The remaining step callbacks only log and re-check the current page, since these steps do
     * not change the page sequence.
     */
    @Override
    public void callbackStep02_01_group_creator(Boolean isCompleted) {
        Log.d(TAG, "callbackStep02_01_group_creator " + isCompleted);
        validate(isCompleted);
    }

    @Override
    public void callbackStep02_02_group_settings(Boolean isCompleted) {
        Log.d(TAG, "callbackStep02_02_group_settings " + isCompleted);
        validate(isCompleted);
    }

    @Override
    public void callbacStep03_DozwoloneTypyAktywnosci(Boolean isCompleted) {
        Log.d(TAG, "callbacStep03_DozwoloneTypyAktywnosci " + isCompleted);
        validate(isCompleted);
    }

    @Override
    public void callbackStep04_nameAndDescription(Boolean isCompleted) {
        Log.d(TAG, "callbackStep04_nameAndDescription " + isCompleted);
        validate(isCompleted);
    }

    @Override
    public void callbackStep05_distanceOrCallories(Boolean isCompleted) {
        Log.d(TAG, "callbackStep05_distanceOrCallories " + isCompleted);
        validate(isCompleted);
    }

    @Override
    public void callbackStep06_PickTimeFrame(Boolean isCompleted) {
        Log.d(TAG, "callbackStep06_PickTimeFrame " + isCompleted);
        validate(isCompleted);
    }

    @Override
    public void callbackStep07_socialFunctions(Boolean isCompleted) {
        Log.d(TAG, "callbackStep07_socialFunctions " + isCompleted);
        validate(isCompleted);
    }

    /**
     * Enables Next when the fragment on the current page reports itself complete; it never
     * disables Next, which is left to onPageSelected. For every step except the summary it also
     * sets maxPageToScroll to the page after the current one.
     */
    private void validate(boolean isCompleted) {
        Log.d(TAG, "validate() " + isCompleted);
        // The adapter's current fragment tag is one of the strings used to build the page
        // descriptors, and each case checks the matching fragment instance.
        final String fragmentTag = mPagerAdapter.getCurrentFragment().getTag();

        switch (fragmentTag) {
            case "f01":
                if (f01.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;
            case "f02":
                if (f02.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;
            case "f0201":
                if (f0201.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;
            case "f0202":
                if (f0202.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;
            case "f03":
                if (f03.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;

            case "f04":
                if (f04.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;

            case "f05":
                if (f05.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;

            case "f06":
                if (f06.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;
            case "f07":
                if (f07.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                    maxPageToScroll = mPager.getCurrentItem() + 1;
                }
                break;
            case "fSummary":
                if (fSummary.isFragmentCompleted()) {
                    if (!mBtnNext.isEnabled()) {
                        mBtnNext.setEnabled(true);
                    }
                }
                break;
            default:
                // Any tag outside the known pages throws, so a new step must be added both here
                // and in createFragment.
                throw new UnknownError("Co ty odpierdalasz");
        }
    }

    /**
     * Adapter whose pages are named by descriptors and which hands back the activity's existing
     * fragment instances instead of creating new ones.
     */
    class SamplePagerAdapter extends ArrayPagerAdapter<Fragment> {

        public SamplePagerAdapter(FragmentManager fragmentManager,
                                  ArrayList<PageDescriptor> descriptors) {
            super(fragmentManager, descriptors);
        }

        @Override
        protected Fragment createFragment(final PageDescriptor desc) {
            FragmentChallengeBase fragment;
            Log.d(TAG, "tmp.size(): " + tmp.size());
            Log.d(TAG, "Integer.parseInt(desc.getFragmentTag()): " + desc.getFragmentTag());


            switch (desc.getFragmentTag()) {
                case "f01":
                    fragment = f01;
                    break;
                case "f02":
                    fragment = f02;
                    break;
                case "f0201":
                    fragment = f0201;
                    break;
                case "f0202":
                    fragment = f0202;
                    break;
                case "f03":
                    fragment = f03;
                    break;
                case "f04":
                    fragment = f04;
                    break;
                case "f05":
                    fragment = f05;
                    break;
                case "f06":
                    fragment = f06;
                    break;
                case "f07":
                    fragment = f07;
                    break;
                case "fSummary":
                    fragment = fSummary;
                    break;
                default:
                    throw new UnknownError("Co ty odpierdalasz");
            }
            return fragment;
        }
    }

}
