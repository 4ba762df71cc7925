/*
 * Wraps a horizontal scroller with a flag, true at first; once setScrollingEnabled(false) clears
 * it, both touch hooks return false, so drags no longer scroll it.
 */
package com.velralia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
	private boolean horizontalScrollEnabled = true;

	public CustomHorizontalScrollView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	public void setScrollingEnabled(boolean enabled) {
		horizontalScrollEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here leaves the gesture with the child views instead of claiming it for
		// scrolling.
		return horizontalScrollEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return horizontalScrollEnabled ? super.onTouchEvent(ev) : false;
	}
}
