package com.velralia.widget.dialogs;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Row settings of the list dialog, read by CustomListAdapter on every bind.
 */
public class CustomListDialog {

	public enum Alignment {
		LEFT, CENTER, RIGHT
	}

	static float mItemTextSize = 18;
	static Alignment mItemAlignment = Alignment.LEFT;
	static int mItemColour = Color.BLACK;

	static int getGravityFromAlignment(Alignment alignment) {
		switch (alignment) {
			case CENTER:
				return Gravity.CENTER;
			case RIGHT:
				return Gravity.RIGHT;
			default:
				return Gravity.LEFT;
		}
	}
}
