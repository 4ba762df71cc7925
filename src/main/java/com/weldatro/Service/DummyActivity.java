/*
 * An activity that calls finish during onCreate, so it closes as soon as it starts.
 */
package com.weldatro.Service;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		finish();
	} // End of onCreate().

}
