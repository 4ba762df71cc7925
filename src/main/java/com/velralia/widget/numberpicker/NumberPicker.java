/*
 * The listener in this class's own interface is wrapped in the platform interface, and the wrapper
 * passes this subclass instance on as the picker.
 */
package com.velralia.widget.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker, with a value-change listener that is handed this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// A null listener is passed on as null, which clears the platform listener. The wrapper
		// captures listener, which is why the parameter is final.
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
