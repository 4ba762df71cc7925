package com.velralia.util.libwizardpager.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;

/**
 * A fragment representing a editText that allow edit numbers
 * You only has to add the key to identify this fragment by argument
 */
public class NumberFragment extends TextFragment {

    /**
     * Get an instance of fragment to introduce a number.
     */
    public static NumberFragment create(String key) {
        Bundle args = new Bundle();
        // The page key is the only argument. No initial value or limits are passed to this
        // fragment.
        args.putString("key", key);

        NumberFragment fragment = new NumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void setInputType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            mEditTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            mEditTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
