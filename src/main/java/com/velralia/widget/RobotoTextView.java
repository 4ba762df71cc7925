package com.velralia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velralia.util.AppFontManager;

/**
 * TextView in Roboto regular; a bold or italic text style from the layout is kept.
 */
public class RobotoTextView extends TextView {

	public RobotoTextView(Context context) {
		super(context);
		init();
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(AppFontManager.getRegular(getContext()), getTypeface() != null ? getTypeface().getStyle() : 0);
	}
}
