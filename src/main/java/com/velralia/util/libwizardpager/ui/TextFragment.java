/*
 * The page key argument is resolved to a Page through the host activity's callbacks, and the field
 * shows the page title and the stored value. Each edit writes the whole text back and calls
 * notifyDataChanged. onAttach must run before onCreate so that mCallbacks is set, and the host
 * must implement PageFragmentCallbacks.
 */
package com.velralia.util.libwizardpager.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.Page;

/**
 * A fragment with one editText whose text is stored in the page data under "_".
 * The page key comes in the argument "key"; subclasses choose the input type.
 */
public class TextFragment extends Fragment {
    protected static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private Page mPage;
    protected EditText mEditTextInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This depends on onAttach having stored the host already. A key that matches no page
        // leaves mPage null, and onCreateView then fails on it.
        mPage = mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard_descr, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        mEditTextInput = (EditText) rootView.findViewById(R.id.et_groupsize);
        // The stored value is set before the watcher is added, so filling the field doesn't write
        // back or notify the model.
        mEditTextInput.setText(mPage.getData().getString("_"));
        // Subclasses override this hook to pick their keyboard; it runs after the text is set.
        setInputType();
        mEditTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every keystroke stores the full current text. For a required page, the
                // notification can move the pager's cut-off in the host activity.
                mPage.getData().putString("_", editable.toString());
                mPage.notifyDataChanged();
            }
        });
        return rootView;
    }

    protected void setInputType() {
        mEditTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing here makes a host without the interface show up at attach time instead of as a
        // null pointer in onCreate.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mCallbacks = null;
    }
}
