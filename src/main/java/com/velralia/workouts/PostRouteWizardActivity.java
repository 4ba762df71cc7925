/*
 * PostRouteWizardModel builds the pages and the ViewPager shows the current sequence. Each page
 * edit arrives in onPageDataChanged, which copies the answer into the PostRoute by comparing the
 * page key with the localized title. The adapter offers pages only up to the first required page
 * that isn't complete, and Next is disabled on that page. On the last page Next becomes Save,
 * which shows a confirm dialog, then posts the route for this workout's id and closes on success.
 * Model data and the PostRoute survive recreation through the saved instance state.
 */
package com.velralia.workouts;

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

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.PostRoute;
import com.velralia.model.Workout;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.Url;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.libwizardpager.model.AbstractWizardModel;
import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Wizard that publishes the route of a workout already on the server, driven like
 * AddChallengeWizardActivity. Save posts a PostRoute to /activities/{id}/publish_route.
 */
@EActivity
public class PostRouteWizardActivity extends Activity implements
        PageFragmentCallbacks, ModelCallbacks {

    @Extra
    Workout workout;

    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    private Button mNextButton;
    private Button mPrevButton;
    private List<Page> mCurrentPageSequence;
    private AbstractWizardModel mWizardModel;

    private PostRoute postRoute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is built before the views so that saved data can be loaded into it further
        // down.
        mWizardModel = new PostRouteWizardModel(this, workout);

        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.ab_done_cancel, null);
        mNextButton = (Button) actionBarView.findViewById(R.id.actionbar_done);
        mPrevButton = (Button) actionBarView.findViewById(R.id.actionbar_cancel);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page the button means Save, so it asks for confirmation before
                // publishing. On any other page it moves one page on.
                if (isLastPage()) {
                    new AlertDialog.Builder(PostRouteWizardActivity.this)
                            .setMessage(R.string.route_publish_confirm)
                            .setPositiveButton(android.R.string.yes, publishRoute)
                            .setNegativeButton(android.R.string.no, null).show();
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page Back acts as Cancel and finishes the activity.
                if (mPager.getCurrentItem() == 0)
                    finish();
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        int mask = ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
        // Only DISPLAY_SHOW_CUSTOM is switched on within the mask, so the home icon and title are
        // hidden and the custom bar fills the action bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, mask);
        actionBar.setCustomView(actionBarView,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(R.layout.activity_post_route_wizard);

        // On recreation the saved page data goes into the newly built model and the PostRoute
        // comes back from its serialized form. On first launch a new PostRoute starts with publish
        // set to true.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("model"));
            postRoute = (PostRoute) savedInstanceState.getSerializable("route");
        } else {
            postRoute = new PostRoute();
            postRoute.setPublish(true);
        }

        // From here on every page edit reaches onPageDataChanged through the model.
        mWizardModel.registerListener(this);

        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBottomBar();
            }
        });

        // Builds the first page sequence and cut-off. This must come after mPagerAdapter and
        // mPager are assigned, because onPageTreeChanged uses both.
        onPageTreeChanged();
        updateBottomBar();
    }

    private DialogInterface.OnClickListener publishRoute = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The workout's id replaces the ":id" placeholder in the URL template.
            String url = Url.ACTIVITIES_PUBLISH_ROUTE.replace(":id", String.valueOf(workout.getId()));
            PostRequest request = new PostRequest(url, postRoute, PostRouteWizardActivity.this);
            spiceManager.execute(request,
                    new WeBikeResponse<Object>(PostRouteWizardActivity.this, Object.class) {
                        @Override
                        public void handleRequestResult() {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.successful),
                                    Toast.LENGTH_SHORT).show();
                            // Only a successful response closes the wizard. On error the message
                            // is shown and the user stays on the last page to try again.
                            finish();
                        }

                        @Override
                        public void handleRequestError(String message) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };

    private boolean isLastPage() {
        // Compares against the whole sequence, not the cut-off adapter count; with four pages,
        // index 3 is the last.
        return mPager.getCurrentItem() == mCurrentPageSequence.size() - 1;
    }

    @Override
    public void onPageTreeChanged() {
        // The sequence is rebuilt from the model on every tree change, such as a branch choice,
        // and then the cut-off, adapter and buttons are refreshed from it.
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        mPrevButton.setText(R.string.back);
        mPrevButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_previous_item, 0, 0, 0);
        mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_next_item, 0);
        // Labels and icons are reset to Back and Next each time. The first page then turns Back
        // into Cancel, and the last page turns Next into Save, each without an icon.
        if (position == 0) {
            mPrevButton.setText(R.string.cancel);
            mPrevButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (isLastPage()) {
            mNextButton.setText(R.string.save);
            mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            mNextButton.setText(R.string.next);
        }
        // On the cut-off page the next page is not in the adapter yet.
        mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWizardModel.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("model", mWizardModel.save());
        outState.putSerializable("route", postRoute);
    }

    @Override
    public void onPageDataChanged(Page page) {
        String pageName = page.getKey();
        Bundle data = page.getData();

        // Keys equal the localized titles, so the same string resources the model used for titles
        // tell the pages apart. The name page keeps two values, under "name" and "descr".
        if (pageName.equals(getString(R.string.name))) {
            postRoute.setName(data.getString("name"));
            postRoute.setDescription(data.getString("descr"));
        } else if (pageName.equals(getString(R.string.location))) {
            postRoute.setLocation(data.getString("_"));
        } else if (pageName.equals(getString(R.string.route_categories))) {
            // Categories are stored as an integer list, not as a string.
            postRoute.setCategories(data.getIntegerArrayList("_"));
        } else if (pageName.equals(getString(R.string.route_tags)) && data.getString("_") != null) {
            // Tags are copied only when set, so an unanswered tags page leaves the route's tags as
            // they were.
            postRoute.setTags(data.getString("_"));
        }

        // Only edits to required pages can move the cut-off, so only they trigger a recount. The
        // adapter and buttons are refreshed only when the cut-off really moved.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        }
    }

    @Override
    public Page onGetPage(String key) {
        // Page fragments call this in onCreate to find their page from the key argument.
        return mWizardModel.findByKey(key);
    }

    @Override
    public void jumpToNextPage() {
        // Acts as a tap on Next, so on the last page this opens the publish confirmation.
        mNextButton.performClick();
    }

    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        // When no required page is incomplete, the cut-off stays at size + 1, past the last index,
        // and getCount returns the full size. Otherwise it is the index of the first blocking
        // page. If page 1 of 4 is required and empty, the cut-off is 1: the adapter shows pages 0
        // and 1, and Next is disabled on page 1.
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        // Reports whether the cut-off changed, so callers can skip a needless adapter refresh.
        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Stays 0 until the first recalculation, so getCount returns 1 until then.
         */
        private int mCutOffPage;
        private Fragment mPrimaryItem;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each position gets a new fragment built by the page now at that index of the current
            // sequence.
            return mCurrentPageSequence.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every other fragment reports POSITION_NONE, so notifyDataSetChanged rebuilds it from
            // the possibly changed sequence while the page on screen is kept.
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

        @Override
        public int getCount() {
            // The count is the cut-off plus one, capped by the sequence size, or 1 before any
            // sequence exists. A cut-off of 1 with four pages gives 2, and a cut-off of 5 with
            // four pages gives 4.
            return Math.min(mCutOffPage + 1, mCurrentPageSequence == null ? 1 : mCurrentPageSequence.size());
        }

        public void setCutOffPage(int cutOffPage) {
            // A negative value is taken to mean that no page is cut off.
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
