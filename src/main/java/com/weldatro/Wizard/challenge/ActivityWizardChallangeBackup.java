/*
 * Runs a multi-page wizard that builds a ChallengePostObject and sends it to the "/challenges/"
 * endpoint. Every page fragment is built once in onAfterViews and kept in a field. The list tmp
 * holds the pages now shown, in order, and the pager adapter takes its pages and count from it.
 * The step-one and step-two callbacks rebuild the tail of tmp from the chosen option and the
 * remembered state, then refresh the adapter and the strip. Every step callback ends in validate,
 * which switches Next on or off, and onPageSelected redraws the buttons and steps back while the
 * previous page is incomplete.
 */
package com.weldatro.Wizard.challenge;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Wizard.FragmentChallengeBase;
import com.weldatro.Wizard.ViewStepPagerStrip;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;

import java.util.HashMap;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates the underscore-suffixed subclass that injects the views and wires
 * the clicks, and the class implements each step fragment's listener interface so every fragment
 * reports back to it.
 */
@EActivity(R.layout.activity_wizard)
public class ActivityWizardChallangeBackup extends Activity implements
		ViewPager.OnPageChangeListener,
		FragmentStep01_wybierzKategorieWyzwania.listenerStep01,
		FragmentStep02_group_or_individual.listenerStep02_group_or_individual,
		FragmentStep03_DozwoloneTypyAktywnosci.listenerStep03_DozwoloneTypyAktywnosci,
		FragmentStep04_nameAndDescription.listenerStep04_nameAndDescription,
		FragmentStep05_distanceOrCallories.listenerStep05_distanceOrCallories,
		FragmentStep06_PickTimeFrame.listenerStep06_PickTimeFrame,
		FragmentStep07_socialFunctions.listenerStep07_socialFunctions,
		FragmentStep02_01_group_creator.listenerStep02_01_group_creator,
		FragmentStep02_02_group_settings.listenerStep02_02_group_settings {
	/**
	 * The strip's page count is reset to tmp.size() after each list change, and tapping a step
	 * moves the pager.
	 */
	@ViewById(R.id.strip)
	public ViewStepPagerStrip strip;
	@ViewById(R.id.pager)
	public ViewPager mPager;
	@ViewById(R.id.prev_button)
	AppCompatButton mBtnPrevious;
	@ViewById(R.id.next_button)
	AppCompatButton mBtnNext;
    public MyPagerAdapter mPagerAdapter;
	/**
	 * Written by validate as the current page plus one when the step is completed, or the current
	 * page when it is not.
	 */
	private int maxPageToScroll;
	private final String TAG = ActivityWizardChallangeBackup.class.getSimpleName();

	public static final int STAGE_1 = 1;
	public static final int STAGE_2 = 2;
	public static final int STAGE_3 = 3;
	public static final int STAGE_4 = 4;
	public static final int STAGE_LAST = STAGE_4;

	/**
	 * ITEM_ codes are the category values step one passes as s, and STATE_ codes share the same
	 * range, so 2 is both ITEM_TIME and STATE_GROUP, and callbackStep01 tests s against both sets.
	 */
	static final int ITEM_CALLORIES = 3;
	static final int ITEM_DISTANCE = 1;
	static final int ITEM_TIME = 2;
	static final int STATE_GROUP = 2;
	static final int STATE_INDIVIDUAL = 3;
	static final int STATE_TIME = 1;
	/**
	 * The branch chosen last by step one or two; it starts at 0, so the first callbackStep01 with
	 * a nonzero s always builds a new challenge.
	 */
	private int state = 0;

	/**
	 * Ordered pages shown by the pager; Fragment equality is by reference, so contains and remove
	 * match the exact instances built in onAfterViews.
	 */
	private LinkedList<FragmentChallengeBase> tmp;
	private boolean isSummary = false;
	private HashMap<Integer, Boolean> stepsMap;
    private int minPageToScroll =0;

    @AfterViews
	void onAfterViews() {
		stepsMap = new HashMap<Integer, Boolean>();
		// Both buttons stay off until a step reports through validate or a page is selected.
		mBtnPrevious.setEnabled(false);
		mBtnNext.setEnabled(false);
		Log.d(TAG, "onAfterViews()");
		setupToolbar(true, getString(R.string.challange_activity_title));
		// These instances are added to and removed from tmp but never rebuilt, so each keeps its
		// entered data across branch switches.
		fragmentStep01 = new FragmentStep01_wybierzKategorieWyzwania_.FragmentBuilder_().build();
		fragmentStep01.setListener(this);
		fragmentStep02 = new FragmentStep02_group_or_individual_.FragmentBuilder_().build();
		fragmentStep02.setListener(this);
		fragmentStep02_01 = new FragmentStep02_01_group_creator_.FragmentBuilder_().build();
		fragmentStep02_01.setListener(this);
		f0202 = new FragmentStep02_02_group_settings_.FragmentBuilder_().build();
		f0202.setListener(this);
		fragmentStep03 = new FragmentStep03_DozwoloneTypyAktywnosci_.FragmentBuilder_().build();
		fragmentStep03.setListener(this);
		fragmentStep04 = new FragmentStep04_nameAndDescription_.FragmentBuilder_().build();
		fragmentStep04.setListener(this);
		fragmentStep05 = new FragmentStep05_distanceOrCallories_.FragmentBuilder_().build();
		fragmentStep05.setListener(this);
		fragmentStep06 = new FragmentStep06_PickTimeFrame_.FragmentBuilder_().build();
		fragmentStep06.setListener(this);
		fragmentStep07 = new FragmentStep07_socialFunctions_.FragmentBuilder_().build();
		fragmentStep07.setListener(this);
		// The summary page gets no listener, so it never drives validate itself.
		fSummary = new FragmentStep08_summary_.FragmentBuilder_().build();

		// The wizard opens with only step one; later pages are appended by the callbacks.
		tmp = new LinkedList<>();
		tmp.add(fragmentStep01);

		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to six pages on each side alive, so nearby step fragments keep their views
		// while the user moves.
		mPager.setOffscreenPageLimit(6);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(this);
		strip.setPageCount(tmp.size());

		strip.setOnPageSelectedListener(new ViewStepPagerStrip.OnPageSelectedListener() {
			@Override
			public void onPageStripSelected(int position) {
				Log.d(TAG, "setOnPageSelectedListener");
                // Clamps strip taps to the last existing page, e.g. with 3 pages a tap on index 5
                // gives min(2, 5) = 2.
                int max = mPagerAdapter.getCount() - 1;

				position = Math.min(max, position);
				if (mPager.getCurrentItem() != position)
					mPager.setCurrentItem(position);
			}
		});
	}

	/**
	 * On success it shows a toast and finishes the activity; on error it shows the message and
	 * stays open, so the user can confirm again.
	 */
	public void postChallange() {
		Log.d(TAG, "postChallange ");
		getChallange().printAllFields();

		PostRequest postRequest = new PostRequest("/challenges/", getChallange(), this); //tu strzelasz do serwera
		spiceManager.execute(postRequest, new WeBikeResponse<Object>(this, Object.class) {
			@Override
			public void handleRequestResult() {
				Toast.makeText(getApplicationContext(), getString(R.string.successful), Toast.LENGTH_SHORT).show();
				Log.d(TAG, "post succesfull!");
				finish();
			}

			@Override
			public void handleRequestError(String error) {
				Log.d(TAG, "handleRequestError: " + error);
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Click(R.id.prev_button)
	void onClickPrev() {
		// Moving back one page fires onPageSelected, which recomputes both buttons.
		if (mBtnPrevious.isEnabled())
			mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
	}

	@Click(R.id.next_button)
	void onClickNext() {

		// On the summary page Next asks for confirmation, showing the challenge name; only the
		// positive button posts, and cancelling does nothing.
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

		if (mBtnNext.isEnabled())
			mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		strip.setCurrentPage(position);


		Log.d(TAG, "position: " + position);

		// The summary page is recognised by reference.
		if (tmp.get(position) == fSummary) {
			isSummary = true;
		} else
			isSummary = false;

		// Next follows the page's own completion, while Previous is on here and adjusted for the
		// edges below.
		if (tmp.get(position).isFragmentCompleted()) {

			mBtnNext.setEnabled(true);
			mBtnPrevious.setEnabled(true);
		} else {
			mBtnNext.setEnabled(false);
			mBtnPrevious.setEnabled(true);
			Log.d(TAG, "position: " + position + "  not completed");

		}

		// Page 0 never has Previous; the summary page, when last, turns Next into an
		// always-enabled green submit button; every other page gets back the plain Next label and
		// a transparent background.
		if (position == 0) {

			mBtnPrevious.setEnabled(false);
		} else if (position == tmp.size() - 1 && isSummary) {

			mBtnNext.setText(getApplicationContext().getResources().getString(R.string.challange_submit));
			mBtnNext.setBackgroundColor(getResources().getColor(R.color.review_green));
			mBtnNext.setEnabled(true);
			mBtnPrevious.setEnabled(true);

		} else {
			//na reszcie uzytkownik  moze swobodnie chodzic do przodu
			mBtnNext.setBackgroundColor(Color.TRANSPARENT);
			mBtnNext.setText(getString(R.string.challange_next));

		}

		// Moving back fires onPageSelected again for the lower page, which repeats this test, e.g.
		// if page 1 is incomplete and page 2 is selected, the pager returns to 1 and stays there
		// because page 0 is completed.
		if (position >0 && //nie poprawiamy pozycji 0
				!tmp.get(position-1).isFragmentCompleted()) { //jesli poprzednia pozycja nie byla poraiwna
			Log.d(TAG, "COFAM! poprzednia pozycja:  " + (position - 1) + " nie została ukończona!");
			mPager.setCurrentItem(position-1,true);
		}
		else
			Log.d(TAG,"wszystko spoko! idziemy na pozycję: "+position);

        Log.d(TAG, "position END:  " + position);

    }

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A state-saving adapter whose pages are the prebuilt fragments in tmp rather than new
	 * instances.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			Log.d(TAG, "destroyItem() - position: " + position + "   object: " + object);
		}

		@Override
		public int getItemPosition(Object object) {
			Log.d(TAG, "getItemPosition() " + object);
			FragmentChallengeBase oFragment = ((FragmentChallengeBase) object);
			if (tmp.contains(oFragment)) {
				int i = 0;
				for (i = 0; i < tmp.size(); i++) {
					if (tmp.get(i).equals(oFragment)) {
						Log.d(TAG, "getItemPosition() returning: " + i);
						Log.d(TAG, "getItemPosition()      oFragment.getId() " + oFragment.getId());
						return i;
					}
				}
				Log.d(TAG, "getItemPosition() returning: POSITION_UNCHANGED");
				return POSITION_UNCHANGED;
			} else {
				Log.d(TAG, "getItemPosition() returning: POSITION_NONE");
				return POSITION_NONE;
			}
		}

		@Override
		public Fragment getItem(int position) {
			Log.d(TAG, "getItem() " + position);
			// Instantiating the current page updates the Next button from that page's completion
			// state.
			if (position == mPager.getCurrentItem())
				validate(tmp.get(position).isFragmentCompleted());
			return tmp.get(position);
		}

		@Override
		public int getCount() {
			return tmp.size();
		}
	}

	private FragmentStep01_wybierzKategorieWyzwania fragmentStep01;
	private FragmentStep02_group_or_individual fragmentStep02;
	private FragmentStep02_01_group_creator fragmentStep02_01; //zakladanie grup na potrzeby wyzwan
	public  FragmentStep02_02_group_settings f0202;
	private FragmentStep03_DozwoloneTypyAktywnosci fragmentStep03;
	private FragmentStep04_nameAndDescription fragmentStep04;
	private FragmentStep05_distanceOrCallories fragmentStep05;
	private FragmentStep06_PickTimeFrame fragmentStep06;
	private FragmentStep07_socialFunctions fragmentStep07;
	private FragmentStep08_summary fSummary;

	/**
	 * Null until callbackStep01 first runs, and replaced with a fresh object whenever step one
	 * resets the challenge.
	 */
	ChallengePostObject mChallange;
	public ChallengePostObject getChallange() {
		return mChallange;
	}
	public void setChallange(ChallengePostObject mChallange) {
		this.mChallange = mChallange;
	}
	@Override
	public void callbackStep01(Boolean isCompleted, int s) {
		Log.d(TAG, "callbackStep01 " + isCompleted);
		Log.d(TAG, "s: " + s);
		Log.d(TAG, "state: " + state);


		// A new challenge is built when the option differs from the last one, e.g. state 3 then s
		// 1, or when option 2 is picked again while the step-two page is still listed.
		if (s != state || (state == STATE_GROUP && tmp.contains(fragmentStep02))) //jesli opcja z kroku 1 jest rózna  niż uzytkownik wybrał ostanio
		{
			mChallange = new ChallengePostObject(); //tworze nowe wystąpienie wyzwania RESET
		}

		//na podstawie zmiennej "s" ustawiam mChallange.setType
		if (s == ITEM_DISTANCE) {
			getChallange().setType(ChallengePostObject.FIELD_TYPE_INDIVIDUAL_DISTANCE);
			fragmentStep05.setState(STATE_INDIVIDUAL);

		} else if (s == ITEM_TIME) {
			getChallange().setType(ChallengePostObject.FIELD_TYPE_TIME_TRIAL);
			fragmentStep05.setState(STATE_GROUP);
		} else if (s == ITEM_CALLORIES) {
			getChallange().setType(ChallengePostObject.FIELD_TYPE_INDIVIDUAL_CALORIES);
			fragmentStep05.setState(STATE_TIME);
		}

		// s = 2 goes straight to the shared tail, giving [step01, 03, 05, 04, 06, 07, summary], 7
		// pages; when state is already group and step two is absent, the list is left as it is, so
		// no page is added twice.
		if (s == STATE_GROUP) {

			//jesli state nie byl grupa to dodaj grupowe
			if (state != STATE_GROUP || tmp.contains(fragmentStep02)) {


				// Clears every later page, group pages included, so the tail is appended once and
				// in order.
				if (state == STATE_INDIVIDUAL || state == STATE_TIME || tmp.contains(fragmentStep02)) {
					tmp.remove(fragmentStep02);
					tmp.remove(fragmentStep02_01);
					tmp.remove(f0202);


					tmp.remove(fragmentStep03);
					tmp.remove(fragmentStep05);
					tmp.remove(fragmentStep04);
					tmp.remove(fragmentStep06);
					tmp.remove(fragmentStep07);
					tmp.remove(fSummary);
				}
				// Step five is placed before step four in this order.
				tmp.add(fragmentStep03);
				tmp.add(fragmentStep05);
				tmp.add(fragmentStep04);
				tmp.add(fragmentStep06);
				tmp.add(fragmentStep07);
				tmp.add(fSummary);
			}

			state = STATE_GROUP;

		} else if (s == STATE_INDIVIDUAL || s == STATE_TIME) {

			if (state == STATE_GROUP) {
				tmp.remove(fragmentStep03);
				tmp.remove(fragmentStep05);
				tmp.remove(fragmentStep04);
				tmp.remove(fragmentStep06);
				tmp.remove(fragmentStep07);
				tmp.remove(fSummary);

				mPagerAdapter.notifyDataSetChanged();
			}

			if (state == STATE_INDIVIDUAL) {
				tmp.remove(fragmentStep02);
				tmp.remove(fragmentStep03);
				tmp.remove(fragmentStep05);
				tmp.remove(fragmentStep04);
				tmp.remove(fragmentStep06);
				tmp.remove(fragmentStep07);
				tmp.remove(fSummary);
			} else if (state == STATE_GROUP) {
				tmp.remove(fragmentStep02);
				tmp.remove(fragmentStep02_01);
				tmp.remove(f0202);
				tmp.remove(fragmentStep03);
				tmp.remove(fragmentStep05);
				tmp.remove(fragmentStep04);
				tmp.remove(fragmentStep06);
				tmp.remove(fragmentStep07);
				tmp.remove(fSummary);
			}

			// Checked so that step two is never listed twice.
			if (!tmp.contains(fragmentStep02))
				tmp.add(fragmentStep02);

			state = s;
		}

		int currentPageIndex = mPager.getCurrentItem();

		// Refreshing makes getItemPosition drop the removed pages, and the strip is resized to
		// match.
		mPagerAdapter.notifyDataSetChanged();
		strip.setPageCount(tmp.size());

		validate(isCompleted);
	}

	@Override
	public void callbackStep02_group_or_individual(Boolean isCompleted, int s) {

		Log.d(TAG, "callbackStep02_group_or_individual " + isCompleted);

		// Group appends 02_01, 02_02 and the shared tail, giving 10 pages counting steps 1 and 2.
		// The pages already appended are removed first when state is STATE_INDIVIDUAL or
		// STATE_GROUP; otherwise the pages are appended to the list as it stands.
		if (s == STATE_GROUP) {
			if (state == STATE_INDIVIDUAL || state == STATE_GROUP) {
				tmp.remove(fragmentStep02_01);
				tmp.remove(f0202);
				tmp.remove(fragmentStep03);
				tmp.remove(fragmentStep05);
				tmp.remove(fragmentStep04);
				tmp.remove(fragmentStep06);
				tmp.remove(fragmentStep07);
				tmp.remove(fSummary);
			}

			tmp.add(fragmentStep02_01);
			tmp.add(f0202);
			tmp.add(fragmentStep03);
			tmp.add(fragmentStep05);
			tmp.add(fragmentStep04);
			tmp.add(fragmentStep06);
			tmp.add(fragmentStep07);
			tmp.add(fSummary);

			state = STATE_GROUP;
		} else if (s == STATE_INDIVIDUAL) {
			if (state == STATE_GROUP || state == STATE_INDIVIDUAL) {
				tmp.remove(fragmentStep02_01);
				tmp.remove(f0202);
				tmp.remove(fragmentStep03);
				tmp.remove(fragmentStep05);
				tmp.remove(fragmentStep04);
				tmp.remove(fragmentStep06);
				tmp.remove(fragmentStep07);
				tmp.remove(fSummary);
			}

			tmp.add(fragmentStep03);
			tmp.add(fragmentStep05);
			tmp.add(fragmentStep04);
			tmp.add(fragmentStep06);
			tmp.add(fragmentStep07);
			tmp.add(fSummary);

			state = STATE_INDIVIDUAL;
		}

		mPagerAdapter.notifyDataSetChanged();
		// Forces a redraw so the pager shows the rebuilt page set.
		mPager.invalidate();
		strip.setPageCount(tmp.size());

		validate(isCompleted);

	}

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
	 * Keeps Next in line with the current step; the maxPageToScroll bound is computed from the
	 * pager's current item, e.g. a completed step on page 2 gives 3.
	 */
	private void validate(boolean isCompleted) {
		Log.d(TAG, "validate() " + isCompleted);

		if (isCompleted) {
			if (!mBtnNext.isEnabled())
				mBtnNext.setEnabled(true);

			maxPageToScroll = mPager.getCurrentItem() + 1;

		} else {
			mBtnNext.setEnabled(false);
			maxPageToScroll = mPager.getCurrentItem();
		}
	}

}
