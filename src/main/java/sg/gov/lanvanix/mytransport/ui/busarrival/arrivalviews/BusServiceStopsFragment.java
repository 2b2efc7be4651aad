/*
 * Lists the stops of one bus service in one direction, with a button to switch direction.
 * newInstance packs the service id, last stop id, direction count and current direction into
 * arguments. onViewCreated reads them, binds the views and starts LoadBusStopsTask. The task shows
 * a loading dialog and fetches the stops from the SOAP stub. On success it fills the header from
 * the first and last stop and the list through BusStopListAdapter, then hides the dialog. Tapping
 * the direction icon, shown only when there is more than one direction, cycles the direction and
 * reloads.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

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
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.CheckUtils;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopListActivity;

public class BusServiceStopsFragment extends BaseContentFragment {

	private BusStopListActivity activity;

	private TextView serviceNumberText;
	private TextView totalStopsText;
	private TextView routeStartText;
	private TextView routeEndText;
	private ImageView directionIcon;
	private Typeface typeface;

	private String serviceId;
	private String lastStopId;
	/**
	 * Directions count from 1 up to maxDirection and wrap back to 1.
	 */
	private int maxDirection;
	private int currentDirection;
	/**
	 * True only for the load started from onViewCreated; it allows the automatic direction switch
	 * in loadStops.
	 */
	private boolean isFirstLoad;

	private ListView listView;
	private BusStopListAdapter adapter;
	private ArrayList<RegularBusStop> busStops;
	private SoapServiceBindingStub soapService;

	public static BusServiceStopsFragment newInstance(String serviceId, int maxDir, int currDir, String lastStopId) {
		BusServiceStopsFragment fragment = new BusServiceStopsFragment();
		Bundle args = new Bundle();
		args.putString(BusStopListActivity.EXTRA_SERVICE_ID, serviceId);
		args.putString(BusStopListActivity.EXTRA_LAST_STOP_ID, lastStopId);
		args.putInt(BusStopListActivity.EXTRA_MAX_DIRECTION, maxDir);
		args.putInt(BusStopListActivity.EXTRA_CURRENT_DIRECTION, currDir);
		fragment.setArguments(args);
		return fragment;
	}

	private void bindViews(View v) {
		listView = (ListView) v.findViewById(R.id.busservicestops_display_list);
		serviceNumberText = (TextView) v.findViewById(R.id.busServiceNo_text);
		totalStopsText = (TextView) v.findViewById(R.id.busServiceTotalStopsCount_text);
		routeStartText = (TextView) v.findViewById(R.id.busRouteStart_text);
		routeEndText = (TextView) v.findViewById(R.id.busRouteEnd_text);
		directionIcon = (ImageView) v.findViewById(R.id.changeRouteDirection_icon);

		// Stays hidden until stops load and maxDirection is above 1.
		directionIcon.setVisibility(View.GONE);

		serviceNumberText.setTypeface(typeface);
		totalStopsText.setTypeface(typeface);
		routeStartText.setTypeface(typeface);
		routeEndText.setTypeface(typeface);
	}

	Dialog loadingDialog;

	/**
	 * Builds the dialog once and reuses it for every later load.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	View.OnClickListener directionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing isFirstLoad stops loadStops from switching away from the direction the user
			// chose. With maxDirection 2, direction 1 becomes 2 and direction 2 becomes 1.
			isFirstLoad = false;
			if (currentDirection < maxDirection)
				currentDirection++;
			else
				currentDirection = 1;
			
			new LoadBusStopsTask(activity, serviceId).execute();
		}
	};

	private void showBusStops() {
		// An empty or missing result leaves the previous header and list in place.
		if (busStops != null && busStops.size() > 0) {
			serviceNumberText.setText("No." + serviceId);
			totalStopsText.setText("");
			routeStartText.setText(busStops.get(0).getDescription());
			routeEndText.setText(busStops.get(busStops.size() - 1).getDescription());
			adapter = new BusStopListAdapter(activity, busStops);
			listView.setAdapter(adapter);
			directionIcon.setOnClickListener(directionClickListener);

			if (maxDirection > 1)
				directionIcon.setVisibility(View.VISIBLE);
			else
				directionIcon.setVisibility(View.GONE);
		}
	}


	@Override
	public void onReturnToRoot() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_busservicestops;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BusStopListActivity) getActivity();
		// Created once per fragment; each load task calls it with the service id and the current
		// direction.
		soapService = new SoapServiceBindingStub(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000, "http://ws.mobile.transitapp.example/", "YOUR_SOAP_USERNAME", "v2.0", true);
		setHasOptionsMenu(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(getActivity(), "BusArrivalTime_all_busservice_list");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The typeface has to exist before bindViews applies it to the header texts.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Kudos SSi 2.ttf");
		bindViews(getView());

		// Arguments come from newInstance; a fragment created without them fails here.
		Bundle bundle = getArguments();
		serviceId = bundle.getString(BusStopListActivity.EXTRA_SERVICE_ID);
		maxDirection = bundle.getInt(BusStopListActivity.EXTRA_MAX_DIRECTION);
		currentDirection = bundle.getInt(BusStopListActivity.EXTRA_CURRENT_DIRECTION);
		lastStopId = bundle.getString(BusStopListActivity.EXTRA_LAST_STOP_ID);
		isFirstLoad = true;

		new LoadBusStopsTask(activity, serviceId).execute();
	}

	class LoadBusStopsTask extends FragmentBoundTask<Void> {
		String serviceIdArg;

		protected LoadBusStopsTask(Context context, String serviceId) {
			super(context);
			this.serviceIdArg = serviceId;
		}

		// On first load, switches direction once if the route does not end at the given stop
		public Void loadStops() {
			// Example: with lastStopId 123 and direction 1 ending at stop 456, the task switches
			// to direction 2 and fetches again. With maxDirection 1, the direction wraps to 1 and
			// the same list is fetched twice. The second result is kept even if it also misses
			// lastStopId.
			busStops = (ArrayList<RegularBusStop>) soapService.getBusStopsByServiceId(this.serviceIdArg, currentDirection);
			// Skipped when lastStopId fails CheckUtils.isInteger, so the given direction is kept.
			if (busStops != null && busStops.size() > 0 && isFirstLoad && CheckUtils.isInteger(lastStopId) && !busStops.get(busStops.size() - 1).getBusStopId().equals(lastStopId)) {
				currentDirection++;
				if (currentDirection > maxDirection)
					currentDirection = 1;
				busStops = (ArrayList<RegularBusStop>) soapService.getBusStopsByServiceId(this.serviceIdArg, currentDirection);
			}
			return null;
		}

		/**
		 * An empty list still reaches showBusStops, which ignores it.
		 */
		protected void onLoaded(Void result) {
			if (busStops != null) {
				showBusStops();
			}
		}

		@Override
		public Fragment getFragment() {
			return BusServiceStopsFragment.this;
		}

		@Override
		public Void call() throws Exception {
			return loadStops();
		}

		@Override
		protected void onFinally() {
			super.onFinally();
			// Closes the dialog shown in onPreExecute.
			hideLoading();
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected void onSuccess(Void t) {
			onLoaded(t);
		}
	}
}
