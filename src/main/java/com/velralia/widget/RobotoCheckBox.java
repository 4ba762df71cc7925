package com.velralia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.velralia.util.AppFontManager;

/**
 * CheckBox in Roboto regular; a bold or italic text style from the layout is kept.
 */
public class RobotoCheckBox extends CheckBox {

	public RobotoCheckBox(Context context) {
		super(context);
		init();
	}

	public RobotoCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RobotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(AppFontManager.getRegular(getContext()), getTypeface() != null ? getTypeface().getStyle() : 0);
	}
}
