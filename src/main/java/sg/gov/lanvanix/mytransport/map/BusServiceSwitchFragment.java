/*
 * Shows the ordered stops of one bus service for one direction and, when the service has two or
 * three directions, a switch panel whose image cycles through them. The constructor reads either a
 * service alone or a list holding a stop and a service, depending on sourceType, and seeds
 * currentDirection and maxDirections from it. onCreateView binds the views, including toolbar
 * buttons owned by the host activity, and starts LoadBusStopsTask. That task fetches stops in the
 * background into the shared fields items and busStops, publishes them to MapInfo, then fills the
 * list and switch panel on the main thread. Listeners attach in onResume and detach in onStop, and
 * a showcase tutorial can highlight the switch image.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.ConfigOptions;
import com.github.espiandev.showcaseview.ShowcaseView.OnShowcaseEventListener;
import com.github.espiandev.showcaseview.anim.AnimationUtils.AnimationEndListener;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.RegularBusService2;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * fragment for display bus stops of a bus service; when the bus service has
 * more than one direction it shows the switch panel
 */
@SuppressLint("ValidFragment")
public class BusServiceSwitchFragment extends Fragment {

	/**
	 * Assigned in onAttach from the host activity; openNextScreen hands it the key of the next
	 * screen.
	 */
	sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback listener;
	private Context context;
	/**
	 * Static, so it is shared by every instance; filled from R.array.switchPeak in onCreateView,
	 * cleared in onDestroyView, and read only for services with three directions.
	 */
	private static String[] peakLabels = null;
	private View rootView;
	private boolean initialized = false;
	private TransportApiClient busWebService;
	private RegularBusService2 busService;
	private RegularBusStop2[] busStops;
	private List<Item> items;
	private ListView stopListView;
	private ItemAdapter adapter;
	private DescriptionItem currentItem;
	private TextView headerText;
	private ImageButton lbsButton;
	private View lbsButtonSeparator;
	private ImageButton refreshButton;
	private ImageButton tutorialButton;
	private View tutorialButtonSeparator;
	private View refreshButtonSeparator;
	private LinearLayout switchLayout;
	private ImageView switchImage;
	private TextView routeFromText;
	private TextView routeToText;
	/**
	 * Stays 0 until a service with a known direction count is given or fetched;
	 * directionClickListener wraps currentDirection back to 1 once it reaches this value.
	 */
	private int maxDirections = 0;
	/**
	 * One-based direction number passed to getBusStopsByServiceId.
	 */
	private int currentDirection = 1;
	/**
	 * Holds either a RegularBusService2 or a List of stop (index 0) and service (index 1), chosen
	 * by sourceType; it is null after the no-argument constructor, and onCreateView then shows the
	 * bare layout.
	 */
	private Object argument;
	private String sourceType;
	private List argList;
	private RegularBusStop2 busStop;
	/**
	 * Set while a showcase is on screen so the tutorial button cannot stack a second one.
	 */
	private boolean showcaseShowing = false;

	/**
	 * Any sourceType other than the service-source string expects a List of at least two elements,
	 * so a different shape throws ClassCastException or IndexOutOfBoundsException here. A service
	 * with a null direction starts at direction 1.
	 */
	public BusServiceSwitchFragment(Object argument, String sourceType,
			TransportApiClient webService) {
		this.busWebService = webService;
		this.sourceType = sourceType;
		this.argument = argument;
		if ("BusServiceDisplaySwitchBusServiceFragment".equals(sourceType)) {
			busService = (RegularBusService2) argument;
			currentDirection = busService.getDirection() == null ? 1
					: busService.getDirection();
		} else {
			argList = (List) argument;
			this.busStop = (RegularBusStop2) argList.get(0);
			busService = (RegularBusService2) argList.get(1);
		}
		// When the count is null, maxDirections stays 0, which makes LoadBusStopsTask fetch the
		// service metadata first.
		if (busService != null && busService.getMaxDirections() != null) {
			maxDirections = busService.getMaxDirections();
		}
	}

	/**
	 * The refresh, lbs and tutorial buttons are looked up in the activity, not in rootView, so
	 * this must run after the fragment is attached. This screen shows refresh and hides lbs.
	 */
	private void initViews() {
		headerText = (TextView) rootView
				.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		stopListView = (ListView) rootView.findViewById(R.id.butStops_SwitchList);
		switchLayout = (LinearLayout) rootView.findViewById(R.id.switchLayout);
		switchImage = (ImageView) rootView.findViewById(R.id.busStop_switchImg);
		routeFromText = (TextView) rootView.findViewById(R.id.busStop_routeFrom);
		routeToText = (TextView) rootView.findViewById(R.id.busStop_routeTo);
		refreshButton = (ImageButton) getActivity().findViewById(
				R.id.refresh_button);
		refreshButtonSeparator = getActivity().findViewById(
				R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = getActivity().findViewById(
				R.id.lbs_button_separator);
		tutorialButton = (ImageButton) getActivity().findViewById(
				R.id.tutorial_button);
		tutorialButtonSeparator = getActivity().findViewById(
				R.id.tutorial_button_separator);
		setRefreshVisible(true);
		setLbsVisible(false);
	}

	/**
	 * Each call starts a new task that rebuilds items and busStops from scratch for the current
	 * currentDirection.
	 */
	private void loadBusStops() {
		new LoadBusStopsTask().execute();
	}

	/**
	 * Errors are swallowed; for example, when argument was null initViews never ran, the buttons
	 * are null, and nothing gets attached.
	 */
	private void attachListeners() {
		try {
			refreshButton.setOnClickListener(refreshClickListener);
			switchImage.setOnClickListener(directionClickListener);
			tutorialButton.setOnClickListener(switchClickListener);
		} catch (Throwable th) {
		}
	}

	private void detachListeners() {
		try {
			refreshButton.setOnClickListener(null);
			switchImage.setOnClickListener(null);
			tutorialButton.setOnClickListener(null);
		} catch (Throwable th) {
		}
	}

	/**
	 * Reloads the stops for the direction currently selected.
	 */
	OnClickListener refreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				loadBusStops();
			} catch (Throwable th) {
			}
		}
	};
	/**
	 * On this screen the shared tutorial button replays the switch showcase, unless one is already
	 * showing.
	 */
	OnClickListener switchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (!showcaseShowing) {
					showSwitchShowcase();
				}
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * Sets showcaseShowing and disables back navigation in the container activity until the
	 * showcase hides. The catch restores both, so a failed insert does not leave back disabled.
	 * The gesture is posted to switchImage so it runs after layout. Because noButton suppresses
	 * the default button, the OK button appears only once the gesture ends.
	 */
	private void showSwitchShowcase() {
		showcaseShowing = true;
		MTCContainerActivity.backEnabled = false;
		try {
			final ConfigOptions configOptions = new ConfigOptions();
			configOptions.noButton = true;

			final ShowcaseView scv = ShowcaseView.insertShowcaseView(
					switchImage, getActivity(), "",
					getResources().getString(R.string.swtich_busservice),
					configOptions);

			switchImage.post(new Runnable() {
				@Override
				public void run() {
					scv.animateGesture(300f, 300f, 0.0f, 0.0f,
							new AnimationEndListener() {
								@Override
								public void onAnimationEnd() {
									scv.showOkButton();
								}
							});
				}
			});

			scv.setOnShowcaseEventListener(new OnShowcaseEventListener() {

				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {

				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					MTCContainerActivity.backEnabled = true;
					showcaseShowing = false;
				}
			});
		} catch (Throwable th) {
			MTCContainerActivity.backEnabled = true;
			showcaseShowing = false;
		}
	}

	/**
	 * Cycles currentDirection through 1..maxDirections, then reloads: with 2 directions it goes
	 * 1→2→1, and with 0 or 1 it stays at 1.
	 */
	OnClickListener directionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (currentDirection < maxDirections) {
					currentDirection++;
				} else {
					currentDirection = 1;
				}
				loadBusStops();
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * Used when the framework re-creates the fragment; argument stays null, so onCreateView
	 * returns the layout without loading.
	 */
	public BusServiceSwitchFragment() {
		super();
	}

	/**
	 * The service-source screen sends its key with a null value; the stop-source screen sends the
	 * originating busStop.
	 */
	public void openNextScreen() {
		if (sourceType.equals("BusServiceDisplaySwitchBusServiceFragment")) {
			listener.putValue("busServiceBusstopssFragment", null);
		} else {
			listener.putValue("BusServiceDisplayServiceListByStopFragment",
					busStop);
		}
	}

	/**
	 * switch the visibility of the refreshButton and its separator
	 * 
	 */
	public void setRefreshVisible(boolean isVisible) {

		if (isVisible) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshButtonSeparator.setVisibility(View.GONE);
		}

	}

	/**
	 * switch the visibility of the tutorialButton and the
	 * tutorialButtonSeparator
	 * 
	 */
	public void setTutorialVisible(boolean isVisible) {
		if (isVisible) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialButtonSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * switch the visibility of the lbsButton and its separator
	 * 
	 */
	public void setLbsVisible(boolean isVisible) {
		if (isVisible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * The host activity must implement ItemActionCallback; otherwise the cast fails and is
	 * rethrown with the activity's text plus the R.string.implementListener message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_busservice_display_switch, container, false);

		// Without an argument, no views are bound and no load starts, so the toolbar fields stay
		// null.
		if (argument == null) {
			return rootView;
		}

		context = inflater.getContext();
		peakLabels = getResources().getStringArray(R.array.switchPeak);
		initViews();
		loadBusStops();
		return rootView;
	}

	/**
	 * Puts the activity-owned toolbar buttons back for other screens: refresh and lbs shown,
	 * tutorial hidden. The try covers the case where initViews never ran.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			peakLabels = null;
			setRefreshVisible(true);
			setLbsVisible(true);
			setTutorialVisible(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the analytics screen name with the same sourceType test as the constructor.
	 */
	@Override
	public void onResume() {
		super.onResume();
		attachListeners();
		if ("BusServiceDisplaySwitchBusServiceFragment".equals(sourceType)) {
			AnalyticsTracker.trackScreenView(getActivity(),
					"BusService_all_busservice_detail");
		} else {
			AnalyticsTracker.trackScreenView(getActivity(),
					"BusService_all_busstop_detail");
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		detachListeners();
	}

	/**
	 * Runs one load of the stops and returns null as its result; every piece of data travels
	 * through the fragment's fields instead.
	 */
	class LoadBusStopsTask extends AsyncTask<Object, Object, String> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is cancellable and bound to this task.
			TransportUtils.showCancellableProgress(context, "",
					context.getString(R.string.Loading), this);
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				items = new ArrayList<Item>();
				// Load the service metadata from a call to
				// getBusServicesByKeywords
				if (busService.getMaxDirections() == null
						|| busService.getMaxDirections() == 0) {
					RegularBusService2[] services = busWebService
							.getBusServicesByKeywords(busService
									.getBusServiceId());
					if (services != null) {
						for (RegularBusService2 service : services) {
							if (busService.getBusServiceId().equals(
									service.getBusServiceId())) {
								busService = service;
								maxDirections = busService.getMaxDirections();
							}
						}
					}
				}

				// A null result makes the loop throw, which cancels the task like any other
				// failure.
				busStops = busWebService.getBusStopsByServiceId(
						busService.getBusServiceId(), currentDirection);
				for (RegularBusStop2 s : busStops) {
					currentItem = new DescriptionItem(s.getBusStopId() + "  "
							+ s.getDescription());
					currentItem.enabled = false;
					items.add(currentItem);
				}
				// Stores the stops and a header made of the R.string.busSvcNo text plus the
				// service id in the MapInfo singleton, under the same key that openNextScreen
				// sends.
				MapInfo.getMyMapInfo().setInfo(
						"busServiceBusstopssFragment",
						busStops,
						getString(R.string.busSvcNo) + busService.getBusServiceId());
				MapInfo.getMyMapInfo().setToDisplay("Display");
			} catch (Throwable th) {
				// Cancelling routes to onCancelled, which shows the generic error toast and
				// dismisses progress; onPostExecute is then not called.
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				TransportUtils.showToastText(context, "I_GEN_ERR",
						Toast.LENGTH_SHORT);
				TransportUtils.dismissProgress();
			} catch (Throwable th) {
			}
		}

		@Override
		protected void onPostExecute(String result) {
			showBusStops(result);
		}

		private void showBusStops(String result) {
			try {
				headerText.setText(getString(R.string.busSvcNo)
						+ busService.getBusServiceId());
				// Three directions: the label comes from peakLabels at currentDirection + 1
				// (direction 1 reads index 2) and the "to" text is hidden. Two directions: the
				// first and last stops of busStops give the route ends, and an empty array throws,
				// which the catch swallows. Any other count hides the panel.
				if (maxDirections == 3) {
					routeFromText.setText(peakLabels[currentDirection + 1]);
					routeToText.setVisibility(View.GONE);
					switchLayout.setVisibility(View.VISIBLE);
				} else if (maxDirections == 2) {
					routeFromText.setText(getString(R.string.routeFrom)
							+ busStops[0].getDescription());
					routeToText.setText(getString(R.string.routeTo)
							+ busStops[busStops.length - 1].getDescription());
					switchLayout.setVisibility(View.VISIBLE);
				} else {
					switchLayout.setVisibility(View.GONE);
				}
				// With no stops, the previous adapter and list stay in place.
				if (items.size() > 0) {
					adapter = new ItemAdapter(context, items);
					stopListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				
				if (switchLayout.getVisibility() == View.VISIBLE) {
					setTutorialVisible(true);
				}
			} catch (Throwable th) {
			} finally {
				// Progress is dismissed even when updating the views throws.
				TransportUtils.dismissProgress();
			}
			// The automatic showcase runs only while the preference flag is pending and the switch
			// panel is visible. The flag is cleared before showing, so later loads skip it.
			// getActivity is checked because the task can finish after the fragment detaches.
			if (getActivity() != null && AppPreferences.getInstance(getActivity().getApplicationContext()).isBusSwitchTutorialPending() && switchLayout.getVisibility()==View.VISIBLE) {
				AppPreferences.getInstance(getActivity().getApplicationContext())
						.setBusSwitchTutorialPending(false);
				showSwitchShowcase();
			}
		}

	}
}
