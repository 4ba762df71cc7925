/*
 * Wizard step with two text fields, a name and a description, whose text is kept in the page's
 * data bundle under "name" and "descr". AndroidAnnotations builds a subclass that injects the
 * arguments, views and input service. afterInject reads the stored text, afterViews puts it into
 * the fields, and each later text change is written back to the page and the pager is notified.
 * onAttach must supply the callbacks before injection runs.
 */
package com.velralia.challenges.wizard;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_ch_descr)
public class ChallengeDescriptionFragment extends Fragment {

    private static final String TAG = ChallengeDescriptionFragment.class.getSimpleName();
    @FragmentArg
    String key, hint, firstHeader, secondHeader;

    @ViewById(R.id.et_name)
    EditText mEtName;

    @ViewById(R.id.et_descr)
    EditText mEtDescr;

    @ViewById(R.id.tv_title1)
    TextView tvTitle1;
    @ViewById(R.id.tv_title2)
    TextView tvTitle2;

    private PageFragmentCallbacks mCallbacks;

    private Page mPage;
    private String mName, mDescr;

    @SystemService
    InputMethodManager inputMethodManager;

    /**
     * True while afterViews fills the fields, so the text-change handlers skip requesting focus
     * for loaded text.
     */
    private boolean ignoreOnUpdate = false;

    @AfterInject
    void afterInject() {
        // This runs before the views exist and needs mCallbacks from onAttach. The values read
        // here are loaded into the fields.
        mPage = mCallbacks.onGetPage(key);
        mName = mPage.getData().getString("name");
        mDescr = mPage.getData().getString("descr");
    }

    @AfterViews
    void afterViews() {
        if (!TextUtils.isEmpty(firstHeader))
            tvTitle1.setText(firstHeader);
        if (!TextUtils.isEmpty(secondHeader))
            tvTitle2.setText(secondHeader);

        ignoreOnUpdate = true;
        mEtName.setText(mName);
        mEtDescr.setText(mDescr);
        ignoreOnUpdate = false;
        // Restarts the keyboard's input connection on the name field so it picks up the text just
        // set.
        inputMethodManager.restartInput(mEtName);
    }

    @AfterTextChange(R.id.et_name)
    void afterNameChanged(Editable editable, TextView tv) {
        // Writes the new name to the page, then keeps focus on the field being typed in.
        manageTextChange(editable, "name");
        if (!ignoreOnUpdate)
            mEtName.requestFocus();
    }

    @AfterTextChange(R.id.et_descr)
    void afterDescrChanged(Editable editable, TextView tv) {
        manageTextChange(editable, "descr");
        if (!ignoreOnUpdate)
            mEtDescr.requestFocus();
    }

    private void manageTextChange(Editable editable, String id) {

        // Changes made while the fragment is not visible are skipped, so only edits in the shown
        // page reach the page data.
        if (!isVisible()) {
            return;
        }

        // Empty text is stored too, so clearing a field clears the stored value.
        if (editable != null) {
            // An absent key reads as "", so an empty field on a fresh page is not written, because
            // it equals that default.
            String afterEdit = editable.toString();
            // compare against the value currently stored for the field being edited
            String initial = mPage.getData().getString(id, "");
            // Text equal to the stored value is not written again.
            if (!afterEdit.equals(initial) && isVisible()) {
                mPage.getData().putString(id, afterEdit);
                mPage.notifyDataChanged();
            }
        }

    }

    public static ChallengeDescriptionFragment create(String key, String hint, String mHeader1, String mHeader2) {
        // ChallengeDescriptionFragment_ is the generated subclass; its builder stores each value
        // as a fragment argument that the @FragmentArg fields receive.
        return ChallengeDescriptionFragment_.
            builder().
            hint(hint).
            key(key).
            firstHeader(mHeader1).
            secondHeader(mHeader2).
            build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // afterInject needs the callbacks, so a host activity without them fails here, not later.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
