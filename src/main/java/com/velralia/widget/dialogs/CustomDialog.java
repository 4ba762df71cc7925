/*
 * The Builder gathers resource ids and optional text, and build passes it to the private
 * constructor. Both buttons share one click handler that reads mListener when a click happens, so
 * setClickListener can be called after build.
 */
package com.velralia.widget.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialog: a title, an optional text, a confirm button and an optional cancel button.
 * Closing it with Back calls neither listener method.
 */
public class CustomDialog extends AlertDialog {

	public interface ClickListener {
		void onConfirmClick();

		void onCancelClick();
	}

	private ClickListener mListener;

	private CustomDialog(Builder builder) {
		super(builder.mContext);
		setTitle(builder.mTitle);
		if (builder.mContent != null)
			setMessage(builder.mContent);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no listener set, a click only closes the dialog.
				if (mListener == null)
					return;
				// Only the positive and negative buttons are set, so any other button is the
				// negative one and maps to onCancelClick.
				if (which == BUTTON_POSITIVE)
					mListener.onConfirmClick();
				else
					mListener.onCancelClick();
			}
		};
		setButton(BUTTON_POSITIVE, builder.mContext.getString(builder.mPositive), onClick);
		// A negative text of 0, the default when negativeText is never called, leaves only the
		// confirm button.
		if (builder.mNegative != 0)
			setButton(BUTTON_NEGATIVE, builder.mContext.getString(builder.mNegative), onClick);
	}

	public void setClickListener(ClickListener listener) {
		mListener = listener;
	}

	public static class Builder {
		private final Context mContext;
		private final int mTitle;
		private final int mPositive;
		/**
		 * Stays null unless content is called, and then no message is set.
		 */
		private String mContent;
		private int mNegative;

		public Builder(Context context, int titleRes, int positiveTextRes) {
			mContext = context;
			mTitle = titleRes;
			mPositive = positiveTextRes;
		}

		public Builder content(String content) {
			mContent = content;
			return this;
		}

		public Builder negativeText(int negativeTextRes) {
			mNegative = negativeTextRes;
			return this;
		}

		public CustomDialog build() {
			return new CustomDialog(this);
		}
	}
}
