/*
 * Wizard step with one text field whose text is kept in the page's data bundle under "_". The
 * generated subclass injects the arguments and views. afterInject loads the stored text, and
 * afterViews shows it with the hint and only then adds the watcher. The watcher writes each
 * non-empty change back and notifies the pager.
 */
package com.velralia.challenges.wizard;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_descr)
public class DescriptionFragment extends Fragment {

    private static final String TAG = DescriptionFragment.class.getSimpleName();

    @FragmentArg
    String key, hint;

    @ViewById(R.id.et_groupsize)
    EditText mEditTextInput;

    @ViewById(android.R.id.title)
    TextView tvTitle;

    private PageFragmentCallbacks mCallbacks;

    private Page mPage;
    private String mText;

    @SystemService
    InputMethodManager inputMethodManager;

    @AfterInject
    void afterInject() {
        // mCallbacks comes from onAttach, which runs before injection.
        mPage = mCallbacks.onGetPage(key);
        // Text equal to the last loaded or stored value is not written back by the watcher.
        mText = mPage.getData().getString("_");
    }

    @AfterViews
    void afterViews() {
        // The title row is shown only when the page asks for it.
        if (!mPage.isTitleVisible()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(mPage.getTitle());
        }

        mEditTextInput.setText(mText);
        mEditTextInput.setHint(hint);
        inputMethodManager.restartInput(mEditTextInput);
        // Added after setText, so loading the stored text is not written back to the page.
        mEditTextInput.addTextChangedListener(tw);
    }

    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (!isVisible()) {
                return;
            }

            // Empty text is ignored, so clearing the field keeps the last stored value.
            if (editable != null && editable.length() != 0) {
                String afterEdit = editable.toString();
                if (!afterEdit.equals(mText) && isVisible()) {
                    mPage.getData().putString("_", afterEdit);
                    // Keeping the last written text stops identical text from notifying again.
                    mText = afterEdit;
                    mPage.notifyDataChanged();
                }
            }
        }
    };

    public static DescriptionFragment create(String key, String hint) {
        // Builds the generated subclass with the key and hint as fragment arguments.
        return DescriptionFragment_.
                builder().
                hint(hint).
                key(key).
                build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // afterInject depends on these callbacks to find the page.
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
