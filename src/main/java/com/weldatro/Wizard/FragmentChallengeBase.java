/*
 * Fragment for a wizard challenge page whose layout AndroidAnnotations inflates. It holds a
 * reference to the parent challenge activity, which callers must supply through setParentActivity.
 * It also keeps a completion flag that callers read and set. A helper styles a title view. On
 * detach, it resets the support Fragment's child fragment manager reflectively.
 */
package com.weldatro.Wizard;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

import com.weldatro.Wizard.challenge.ActivityWizardChallange;
import com.velralia.R;
import com.velralia.util.AppFontManager;
import com.velralia.widget.RobotoTextView;

import java.lang.reflect.Field;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_wizard_challenge_test)
public class FragmentChallengeBase extends Fragment {

    /**
     * Stays null until setParentActivity is called, because nothing here takes it from the host
     * activity.
     */
    ActivityWizardChallange mParentActivity;

    /**
     * Starts false on every new instance, and only setFragmentCompleted changes it.
     */
    boolean didFragmentCompleted = false;

    public ActivityWizardChallange getParentActivity() {
        return mParentActivity;
    }

    public void setParentActivity(ActivityWizardChallange parentActivity) {
        mParentActivity = parentActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support library's private child fragment manager via reflection after detaching.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Either reflection failure is rethrown unchecked, so if the support Fragment lacks
            // that field name, onDetach throws.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @AfterViews
    void onAfterViews(){

    }

    public void setPageTitle(RobotoTextView _title, String _newTitle){
        // Relies on getActivity and getResources, so call this only while the fragment is
        // attached.
        Typeface _typeface = AppFontManager.obtaintTypeface(getActivity(), Typeface.NORMAL);
        // The dimension is read already converted to pixels, so it is applied in px units to avoid
        // scaling it twice.
        _title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.wizard_header_text_size));
        _title.setTypeface(_typeface);
        _title.setTextColor(getResources().getColor(R.color.app_blue));
        _title.setText(_newTitle);
    }

    public boolean isFragmentCompleted() {
        return didFragmentCompleted;
    }

    public void setFragmentCompleted(boolean fragmentCompleted) {
        didFragmentCompleted = fragmentCompleted;
    }

}
