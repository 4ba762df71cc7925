/*
 * A FrameLayout with no behaviour of its own. Each constructor only passes its arguments to the
 * matching FrameLayout constructor, so the class serves only as a distinct type that layouts can
 * name.
 */
package com.weldatro.eska.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EskaViewHolder extends FrameLayout {


	public EskaViewHolder(Context context) {
		super(context);
	}

	public EskaViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EskaViewHolder(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public EskaViewHolder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


}
