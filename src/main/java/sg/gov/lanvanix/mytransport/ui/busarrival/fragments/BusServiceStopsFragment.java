/*
 * Shows the ordered list of stops for one bus service in one direction, with the first and last
 * stop as the route ends. newInstance packs the service number, direction count and starting
 * direction into the arguments, which onViewCreated reads before starting a LoadStopsTask. The
 * task shows a shared loading dialog and fetches stops through the SOAP stub into the busStops
 * field. On success it fills the header and list from that field, and it hides the dialog when it
 * finishes. Tapping the direction icon moves to the next direction and starts a fresh task, which
 * overwrites busStops.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusStopListAdapter;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.BaseContentFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopListActivity;

public class BusServiceStopsFragment extends BaseContentFragment {

	/**
	 * Host activity cast in onCreate; it is also the context for each task and for the list
	 * adapter.
	 */
	private BusStopListActivity activity;

	private ListView stopsList;

	private BusStopListAdapter stopsAdapter;

	private TextView serviceNoText;

	private TextView totalStopsText;

	private TextView routeStartText;

	private TextView routeEndText;

	private ImageView directionIcon;

	private Typeface typeface;

	/**
	 * Number of directions the service runs; the direction icon appears only when this is above 1.
	 */
	private int directionCount;

	/**
	 * Direction currently shown; once the icon has been tapped it stays within 1 to
	 * directionCount.
	 */
	private int currentDirection;

	/**
	 * Created lazily on the first showLoading and reused for every later load.
	 */
	private Dialog loadingDialog;

	/**
	 * Written by fetchBusStops and read by populateViews; holds the result of the most recent
	 * load.
	 */
	private ArrayList<RegularBusStop> busStops;

	private String serviceNo;

	private SoapServiceBindingStub soapService;

	/**
	 * Direction Icon Click Listener
	 */
	View.OnClickListener directionClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cycles through the directions and wraps to 1 after the last, so with directionCount
			// 2 taps go 1, 2, 1. Each tap starts a new load, and a successful load replaces the
			// list.
			if (currentDirection < directionCount) {
				currentDirection++;
			} else {
				currentDirection = 1;
			}
			new LoadStopsTask(activity, serviceNo, currentDirection).execute();
		}
	};

	public static BusServiceStopsFragment newInstance(String selectedServiceNo, int directionCount, int currentDirection) {
		BusServiceStopsFragment fragment = new BusServiceStopsFragment();
		Bundle args = new Bundle();
		args.putString(BusStopListActivity.EXTRA_SERVICE_NO, selectedServiceNo);
		args.putInt(BusStopListActivity.EXTRA_DIRECTION_COUNT, directionCount);
		args.putInt(BusStopListActivity.EXTRA_DIRECTION, currentDirection);
		fragment.setArguments(args);
		return fragment;
	}

	private void showLoading() {
		// Builds the untitled dialog with a transparent background only once, so repeated loads
		// reuse one instance.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}

	private void bindViews(View view) {
		stopsList = (ListView) view.findViewById(R.id.busservicestops_display_list);
		serviceNoText = (TextView) view.findViewById(R.id.busServiceNo_text);
		totalStopsText = (TextView) view.findViewById(R.id.busServiceTotalStopsCount_text);
		routeStartText = (TextView) view.findViewById(R.id.busRouteStart_text);
		routeEndText = (TextView) view.findViewById(R.id.busRouteEnd_text);
		directionIcon = (ImageView) view.findViewById(R.id.changeRouteDirection_icon);
		// Stays hidden until a non-empty load decides whether more than one direction exists.
		directionIcon.setVisibility(View.GONE);
		// Relies on typeface already being set, which onViewCreated does before calling this.
		serviceNoText.setTypeface(typeface);
		totalStopsText.setTypeface(typeface);
		routeStartText.setTypeface(typeface);
		routeEndText.setTypeface(typeface);
	}

	private void hideLoading() {
		// Guards against dismissing before any dialog has been created.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void populateViews() {
		// A null or empty result leaves the previous header and list untouched. After a direction
		// change that returns nothing, the old direction's stops stay on screen.
		if (null != busStops && busStops.size() > 0) {
			serviceNoText.setText("No." + serviceNo);
			totalStopsText.setText("");
			// Route ends come from list order: with 30 stops, entry 0 is the start and entry 29
			// the end.
			routeStartText.setText(busStops.get(0).getDescription());
			routeEndText.setText(busStops.get(busStops.size() - 1).getDescription());
			// A new adapter is built for each load instead of refreshing the old one.
			stopsAdapter = new BusStopListAdapter(activity, busStops);
			stopsList.setAdapter(stopsAdapter);
			directionIcon.setOnClickListener(directionClickListener);

			if (directionCount > 1) {
				directionIcon.setVisibility(View.VISIBLE);
			} else {
				directionIcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_busservicestops;
	}

	@Override
	public void onReturnToRoot() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BusStopListActivity, or this cast throws.
		activity = (BusStopListActivity)getActivity();
		// One stub per fragment instance, reused by every LoadStopsTask through the outer field.
		soapService = new SoapServiceBindingStub(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000,
				20000, "http://ws.mobile.transitinfo.example/", "W-Kiwi", "v2.0", true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(this.getActivity(), "BusArrivalTime_all_busservice_list");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Created before bindViews because bindViews applies it to the header texts.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Kudos SSi 2.ttf");

		bindViews(getView());

		Bundle bundle = getArguments();
		serviceNo = bundle.getString(BusStopListActivity.EXTRA_SERVICE_NO);
		directionCount = bundle.getInt(BusStopListActivity.EXTRA_DIRECTION_COUNT);
		currentDirection = bundle.getInt(BusStopListActivity.EXTRA_DIRECTION);

		// The first load uses the direction passed in the arguments.
		new LoadStopsTask(activity, serviceNo, currentDirection).execute();
	}

	/**
	 * Captures the service id and direction when it is created, so later changes to
	 * currentDirection do not affect a task that has already started.
	 */
	class LoadStopsTask extends FragmentBoundTask {
		String serviceId;
		int direction;

		protected LoadStopsTask(Context context, String serviceId, int direction) {
			super(context);
			this.serviceId = serviceId;
			this.direction = direction;
		}

		public Void fetchBusStops() {
			// Assigns the shared field instead of returning the list, so call() yields null and
			// showStops reads busStops.
			busStops = (ArrayList<RegularBusStop>) soapService.getBusStopsByServiceId(serviceId, direction);
			return null;
		}

		protected void showStops(Void v) {
			// Skips a null result here; populateViews repeats the check and also skips an empty
			// list.
			if (busStops != null) {
				populateViews();
			}
		}
		
		@Override
		public Fragment getFragment() {
			return BusServiceStopsFragment.this;
		}

		@Override
		public Object call() {
			return fetchBusStops();
		}

		@Override
		protected void onFinally() {
			super.onFinally();
			// Hides the dialog that onPreExecute showed.
			hideLoading();
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected void onSuccess(Object o) {
			showStops((Void) o);
		}
	}
}
