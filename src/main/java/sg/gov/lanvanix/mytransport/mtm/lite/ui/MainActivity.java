package sg.gov.lanvanix.mytransport.mtm.lite.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ncs.onemobi.actionbar.app.OneMobiActivity;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.BaseTabFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.BusStopFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.TaxiFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.TrainListFragment;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Tab host of the journey planner: a title bar with an action button, the Bus (1), Train (2) and
 * Taxi (3) tabs and the shown tab's fragment. The tab fragments drive the title, the tab
 * highlight and the action button; a registered route starts the trip alert service.
 */
public class MainActivity extends OneMobiActivity {

	/** Set when the user refuses the location permission; the tabs show a message once and clear it. */
	public static boolean locationPermissionDenied = false;

	/** TransportUtils.checkLocationPermission asks with this request code. */
	private static final int LOCATION_REQUEST = 3;

	private static final String STATE_SHOWN_TAB = "shownTab";

	private TextView titleText;
	private View actionButton;
	private View[] tabs;
	private int shownTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lite_main);
		titleText = (TextView) findViewById(R.id.liteTitleText);
		titleText.setText(R.string.main_title);
		actionButton = findViewById(R.id.liteActionButton);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabs = new View[] { findViewById(R.id.liteTabBus), findViewById(R.id.liteTabTrain), findViewById(R.id.liteTabTaxi) };
		for (int i = 0; i < tabs.length; i++) {
			final int tab = i + 1;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tab != shownTab) {
						showTab(tab);
					}
				}
			});
		}
		if (savedInstanceState == null) {
			showTab(1);
		} else {
			shownTab = savedInstanceState.getInt(STATE_SHOWN_TAB);
		}
		TransportUtils.checkLocationPermission(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SHOWN_TAB, shownTab);
	}

	private void showTab(int tab) {
		Fragment fragment;
		if (tab == 1) {
			fragment = new BusStopFragment();
		} else if (tab == 2) {
			fragment = new TrainListFragment();
		} else {
			fragment = new TaxiFragment();
		}
		shownTab = tab;
		getSupportFragmentManager().beginTransaction().replace(R.id.liteTabContent, fragment).commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == LOCATION_REQUEST) {
			locationPermissionDenied = grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
		}
	}

	@Override
	public void onBackPressed() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.liteTabContent);
		String sectionTitle = shownTab == 1 ? getString(R.string.title_section1)
				: shownTab == 2 ? getString(R.string.title_section2) : "";
		if (shown instanceof BaseTabFragment && ((BaseTabFragment) shown).handleBackPressed(sectionTitle)) {
			return;
		}
		super.onBackPressed();
	}

	/** Highlights the given tab; other values (the route screens) highlight none. */
	public void selectTab(int tab) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i + 1 == tab);
		}
	}

	public void setSelectedTab(int tab) {
		selectTab(tab);
	}

	public void setScreenTitle(int titleRes) {
		titleText.setText(titleRes);
	}

	public void setTitleText(int titleRes) {
		titleText.setText(titleRes);
	}

	public void setHeaderTitle(String title) {
		titleText.setText(title);
	}

	public void setActionButtonVisibility(int visibility) {
		actionButton.setVisibility(visibility);
	}

	/** A route leg of the given mode stored its stops: the trip alert starts watching them. */
	public void onRouteRegistered(int mode) {
		Intent service = new Intent(this, BusTrainService.class);
		service.putExtra(BusTrainService.EXTRA_MODE, mode);
		startService(service);
	}

	/** Back at a tab's first screen: the planner's own title and the action button again. */
	public void refreshNavigation() {
		titleText.setText(R.string.main_title);
		actionButton.setVisibility(View.VISIBLE);
	}

	public void resetToRoot() {
		refreshNavigation();
	}
}
