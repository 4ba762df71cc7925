/*
 * Screen with a toolbar titled with the nearby-routes string in the route colour, whose container
 * holds a RoutesListFragment built in mode 0.
 */
package com.velralia.routes;

import android.os.Bundle;

import com.velralia.R;
import com.velralia.custom.Activity;

public class RoutesDiscoverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_toolbar_frame);
		setupToolbar(true, R.string.routes_nearby);
		setToolbarResColor(R.color.app_route);
		// Using replace leaves exactly one list fragment in the container each time onCreate runs.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.container,
						RoutesListFragment_.builder()
								.mode(0).build())
				.commit();

	}

}
