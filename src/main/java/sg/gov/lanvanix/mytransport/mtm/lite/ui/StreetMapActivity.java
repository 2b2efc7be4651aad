/*
 * Puts the intent's place name in the title view and opens a RouteMapFragment in placeMode, so the
 * map marks only that place.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ncs.onemobi.actionbar.app.OneMobiActivity;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.RouteMapFragment;

/**
 * A map on one stop, station or address: the intent's "name" at "lat"/"lng".
 */
public class StreetMapActivity extends OneMobiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lite_map);
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.liteMapTitle)).setText(name);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the earlier one with its arguments.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.liteMapContainer,
					RouteMapFragment.newInstance(name, getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0),
							RouteMapFragment.placeMode)).commit();
		}
	}
}
