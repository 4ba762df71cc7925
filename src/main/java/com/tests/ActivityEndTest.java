/*
 * Test screen that inflates a layout and loads a remote static map image into its
 * SimpleDraweeView. The image request draws two markers and a route path.
 */
package com.tests;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.custom.Activity;

public class ActivityEndTest extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xxx_test_all);
		SimpleDraweeView sdv = (SimpleDraweeView) findViewById(R.id.d_route_preview);
		// Both markers use the same coordinate pair, and the path's last point repeats its first,
		// so the drawn route closes into a loop that starts and ends under the markers.
		sdv.setImageURI(Uri.parse("https://maps.googleapis.com/maps/api/staticmap?size=720x300&maptype=roadmap" +
				"&sensor=false" +
				"&markers=color:0xff5a00|label:S|52.408,16.956" +
				"&markers=color:0xff5a00|label:M|52.408,16.956" +
				"&path=color:0x62bb47a0|weight:3" +
				"|52.408,16.956|52.405,16.964|52.404,16.973|52.402,16.984|52.402,16.988|52.405,16.993" +
				"|52.405,16.995|52.406,17.003|52.406,17.009|52.405,17.012|52.402,17.016|52.397,17.016|" +
				"52.395,17.013|52.393,17.015|52.392,17.004|52.393,16.995|52.395,16.989|52.396,16.982|" +
				"52.398,16.979|52.4,16.978|52.4,16.973|52.401,16.967|52.402,16.964|52.403,16.96|52.404," +
				"16.956|52.405,16.955|52.408,16.956"));
	}

}
