/*
 * Final step of the first-run flow: a three-page swipeable introduction with a circle indicator
 * and a start button. Pressing start opens the notifications screen with fragmentToOpen set to 5,
 * marks first steps as done in preferences and closes the hosting activity.
 */
package com.velralia.info;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_step_3)
public class Step3FragmentTmp extends Fragment {

    @ViewById(R.id.pager)
    ViewPager pager;
    @ViewById(R.id.indicator)
    CirclePageIndicator indicator;
    @ViewById(R.id.btn_start)
    LinearLayout btnStart;
    @Pref
    Prefs_ prefs;

    @Click(R.id.btn_start)
    void startApp() {
        NotificationsActivity_.intent(this).fragmentToOpen(5).start();
        // apply writes the flag in the background rather than blocking, and it is queued before
        // the activity finishes.
        prefs.edit().firstSteps().put(true).apply();
        getActivity().finish();
    }

    @AfterViews
    void afterViews() {
        // The indicator is set after the adapter because it reads the pager's adapter when
        // attached.
        pager.setAdapter(new FirstStepsPager());
        indicator.setViewPager(pager);
    }

    private class FirstStepsPager extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at 3 to match the three cases in instantiateItem. A larger count would show
            // pages with the layout's default text and image.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup vg, int position) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_step_3_1, vg, false);
            TextView tvDescr = (TextView) view.findViewById(R.id.tv_text);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ImageView ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            switch (position) {
                case 0:
                    tvDescr.setText(R.string.fs_social_text);
                    tvTitle.setText(R.string.fs_social);
                    ivPic.setImageResource(R.drawable.pierwsze_kroki_znajomi);
                    break;
                case 1:
                    tvDescr.setText(R.string.fs_chart_text);
                    tvTitle.setText(R.string.fs_chart);
                    ivPic.setImageResource(R.drawable.pierwsze_kroki_aktywnosci);
                    break;
                case 2:
                    tvDescr.setText(R.string.fs_prize_text);
                    tvTitle.setText(R.string.fs_prize);
                    ivPic.setImageResource(R.drawable.pierwsze_kroki_trofea);
                    break;
            }
            // The page must be added to the container here. The view returned is the key that
            // isViewFromObject later compares.
            vg.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup vg, int position, Object v) {
            // Removes the same view that instantiateItem added.
            vg.removeView((View) v);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return v == o;
        }
    }

}
