package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.ncs.onemobi.listview.widget.ItemAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roboguice.inject.InjectResource;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.items.RouteMainItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;
import sg.gov.lanvanix.mytransport.mtm.lite.model.TrainDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.CheckUtils;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.MenuItemFactory;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.ScreenNames;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.SearchActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.StreetMapActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustButton;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.util.LocationHelper;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class TrainListFragment extends BaseContentFragment implements AdapterView.OnItemClickListener, LocationUpdateListener
{
	@InjectResource(R.string.str_sel_start_trainstn)
	public String startStationMessage;
	@InjectResource(R.string.str_sel_end_trainstn)
	public String endStationMessage;
	@InjectResource(R.string.str_sel_nearest_trainstn)
	public String nearestStationMessage;
	@InjectResource(R.string.str_response_notfound)
	public String notFoundMessage;
	@InjectResource(R.string.str_tstation_same_error)
	public String sameStationMessage;
	@InjectResource(R.string.str_main_selectkeyword)
	public String selectKeyword;
	
	/**
	 * Static so that the static openStreetMap can reach the activity and the current rows. These
	 * fields are shared by every instance of this fragment.
	 */
	private static MainActivity mainActivity;
	private static ArrayList<RouteMainItem> listItems =new ArrayList<RouteMainItem>();
	private ListView trainListView;
	private CustButton goButton;
	private ItemAdapter adapter;
	private Location userLocation;
	@Inject private Context context;
	private SoapServiceBindingStub soapStub;
	private ArrayList<OpTrainStation> nearbyStations;
	private OpTrainStation destinationStation;
	private OpTrainStation userStation;
	private LocationService locationHelper;
	
	private LocationUpdateListener locationListener2;
	private LocationHelper locationManager;
	
	private Dialog loadingDialog;
	private boolean nearestRequested = false;
	
	/**
	 * Method to open Street Map Activity
	 * 
	 * @param position
	 * the item position in the list
	 */
	public static void openStreetMap(int position){

		// -1.0 in either coordinate marks a row without a position, and no map is opened for it.
		if(!(listItems.get(position).getLatitude()==-1.0) && !(listItems.get(position).getLongitude()==-1.0)){

			if(CheckUtils.isNotEmpty(mainActivity)){
				Intent ntent=new Intent(mainActivity, StreetMapActivity.class);
				ntent.putExtra("name", listItems.get(position).getRouteName());
				ntent.putExtra("viewType", AppConstants.modeBus);
				ntent.putExtra("lat", listItems.get(position).getLatitude());
				ntent.putExtra("lng", listItems.get(position).getLongitude());
				ntent.putExtra("back_tag", AppConstants.stateIdle);

				mainActivity.startActivity(ntent);
			}

		}

	}
	
	private void requestLocation(boolean isAccurate)
	{
		if (sg.gov.lanvanix.mytransport.i.LocationHelper.isFusedProviderAvailable(getActivity())) {
			try {
				locationManager = LocationHelper.getInstance(getActivity());
				// One fused fix is delivered to this fragment on the main looper, so
				// onLocationChanged runs on the UI thread.
				locationManager.requestSingleUpdate("fused", this, Looper.getMainLooper());
			} catch (IllegalArgumentException e) {
			}
		} else {
			// Used only when the fused provider is unavailable. isAccurate picks the accurate
			// update mode.
			if (isAccurate) {
				locationHelper = LocationService.startUpdatesMode(getActivity(), locationListener2, true);
			} else {
				locationHelper = LocationService.startUpdates(getActivity(), locationListener2);
			}
		}
	}
	
	private void showLoading() {
		// The dialog is built once and reused on every later show.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}
	
	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	private void setupViews() {
		/* find views */
		trainListView = (ListView) getView().findViewById(R.id.trainList);
		trainListView.setOnItemClickListener(this);

		/* inflating button go */
		View trainView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_button_go, null, false);
		trainListView.addFooterView(trainView);
		goButton = (CustButton) trainView.findViewById(R.id.viewBtnGo);
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Checks run in this order: start row unset, end row unset, same station on both
				// rows, then network. Unset rows still carry the placeholder text beginning with
				// selectKeyword.
				if (listItems.get(AppConstants.typeNone).getRouteName().startsWith(selectKeyword))
				{
					Utils.showShortToast(getActivity(), startStationMessage);      
				}
				else if (listItems.get(AppConstants.typeFirst).getRouteName().startsWith(selectKeyword))
				{
					Utils.showShortToast(getActivity(), endStationMessage);      
				}
				else if (listItems.get(AppConstants.typeNone).getRouteName().equals(listItems.get(AppConstants.typeFirst).getRouteName()))
				{
					Utils.showShortToast(getActivity(), sameStationMessage);  
				}
				else if (Utils.isNetworkConnected(getActivity())) {
					Utils.sendEvent(getActivity(), ScreenNames.trainMainLabel, ScreenNames.goLabel, ScreenNames.trainLabel);
				    new RouteTask(context).execute();
				}
			}
		});
	}
	
	private void loadStations() {
		
		listItems.clear();
		listItems = MenuItemFactory.buildTrainMenu(context);

		/* user location entry */
		userStation = SilverlineBase.getInstance().getUserLocationTrainStation();
		if (userStation != null)
		{
			listItems.get(AppConstants.typeNone).setRouteName(userStation.getName());
			listItems.get(AppConstants.typeNone).setEndPoint(userStation.getTrainStationCode());
			listItems.get(AppConstants.typeNone).setColour(userStation.getTrainStationColor());
		    listItems.get(AppConstants.typeNone).setLatitude(userStation.getLatitude().doubleValue());
			listItems.get(AppConstants.typeNone).setLongitude(userStation.getLongitude().doubleValue());
			listItems.get(AppConstants.typeNone).setStartPoint("");
		}
		else {
			// With no stored user station, the nearest-station lookup starts. It refills the rows
			// when it finishes.
			checkLocation(getActivity());
		}
		
		/* end station */
		destinationStation = SilverlineBase.getInstance().getOpTrainStation();
		if (destinationStation != null)
		{
			listItems.get(AppConstants.typeFirst).setRouteName(destinationStation.getName());
			listItems.get(AppConstants.typeFirst).setEndPoint(destinationStation.getTrainStationCode());
			listItems.get(AppConstants.typeFirst).setColour(destinationStation.getTrainStationColor());
			listItems.get(AppConstants.typeFirst).setLatitude(destinationStation.getLatitude().doubleValue());
			listItems.get(AppConstants.typeFirst).setLongitude(destinationStation.getLongitude().doubleValue());
			listItems.get(AppConstants.typeFirst).setStartPoint("");
		}
			
		// The adapter gets its own copy of the rows, so later reassigning or clearing listItems
		// does not change what the current adapter shows.
		ArrayList routeList = new ArrayList();
		for (int i = 0; i < listItems.size(); i++) {
			routeList.add(listItems.get(i));
		}
		
		adapter = new ItemAdapter(getActivity().getApplicationContext(), routeList);
		trainListView.setAdapter(adapter);
		
	}
		
	/**
	 * Method Open Route Fragment
	 */
	public void openRouteFragment() {
        replaceChildFragment(TrainRouteFragment.newInstance(AppConstants.modeBus), true);
    }
	
	public void checkLocation(Context context) {
		if (MainActivity.locationPermissionDenied) {
			Toast.makeText(getActivity(), "Please enable location permission to get nearest train station", Toast.LENGTH_SHORT).show();
		} else {
			if (TransportUtils.isNetworkConnected(getActivity())) {
				if (Utils.isNetworkConnected(getActivity())) {
					// nearestRequested lets each settings dialog show only once per prompt. The
					// next call after a dialog falls through to the last branch, which clears the
					// flag and fetches a location even if settings are unchanged.
					if (Utils.hasKitKat && !sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(getActivity()) && !nearestRequested) {
						nearestRequested = true;
	            		sg.gov.lanvanix.mytransport.i.LocationHelper.showLbsDialog(getActivity());
	            	} else if (Utils.hasKitKat && !nearestRequested && sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(getActivity()) && (!Utils.isLocationEnabled(context) || !Utils.isHighAccuracyMode(getActivity()))) {
	            		nearestRequested = true;
	            		Utils.showLocationDialog(getActivity());
	            		
	            	} else if (!sg.gov.lanvanix.mytransport.i.LocationHelper.isLocationEnabled(context) && !nearestRequested) {
	            		nearestRequested = true;
	            		sg.gov.lanvanix.mytransport.i.LocationHelper.showLbsDialog(getActivity());
	            	} else {
	            		nearestRequested = false;
	            		fetchLastLocation();
	            	}
				}
			} else {
				Toast.makeText(getActivity(), "Please enable location permission to get nearest train station", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void fetchLastLocation() {
		Location lastLoc = getLastLocationFinder().getLastBestLocation(getCriteria(), AppConstants.maxDistance, 10000L);
		// A cached fix is used only when no location is held yet. With no cached fix a new update
		// is requested. A cached fix while a location is already held does nothing.
		if (lastLoc != null && userLocation == null) {
			userLocation = lastLoc;
        	new NearbyStationsTask(context).execute();
		} else if (lastLoc == null) {
			requestLocation(true);
		}
	}
	
	@Override
	public void onReturnToRoot() 
	{
		((MainActivity)getActivity()).refreshNavigation();
	}

	@Override
	public int getLayoutId() 
	{		
		return R.layout.frag_train;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// Defaults to -1 when the extra is missing, which matches no row.
				int searchType = data.getIntExtra(SearchFragment.SEARCH_POSITION_EXTRA, -1);
				if (data.getBooleanExtra(SearchFragment.USER_LOCATION_OPTION_EXTRA, false)) {
					if (!Utils.isLocationEnabled(getActivity())) {
						Utils.showEnableLocationDialog(getActivity());
					} else {
						// fetchLastLocation ignores a cached fix while userLocation is set, so it
						// is cleared to force a fresh nearest-station lookup.
						userLocation = null;
						fetchLastLocation();
					}
				} else {
					loadStations();
					// A route is requested automatically only when both rows hold real stations
					// and the end row was the one just chosen.
					if (!listItems.get(AppConstants.typeNone).getRouteName().contains(selectKeyword) && !listItems.get(AppConstants.typeFirst).getRouteName().contains(selectKeyword))
					{
						if (searchType == AppConstants.typeFirst)
						{
							if (listItems.get(AppConstants.typeNone).getRouteName().equals(listItems.get(AppConstants.typeFirst).getRouteName()))
							{
								Utils.showShortToast(getActivity(), sameStationMessage);  
							}
							else if (Utils.isNetworkConnected(getActivity())) {
							    new RouteTask(context).execute();
							}
						}
					}
				}
			}
		}
	}
	
	class RouteTask extends FragmentBoundTask
	{
		protected RouteTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			String fromStop = null;
			String toStop = null;
			// Without a user station, both coordinates appear as "null" in the logged query.
			if (userStation != null) {
				fromStop = userStation.getLatitude().toString();
				toStop = userStation.getLongitude().toString();
			}
			
    		// The timestamp is the device's local time when the task starts.
    		String formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String locationQuery = "From:[" + fromStop + "," + toStop + "];To:[" + fromStop + "," + toStop + "]" + ";Time:[" + formatTime + "]";
			Utils.sendEvent(getActivity(), ScreenNames.trainLocationQueryLabel, locationQuery, ScreenNames.trainLabel);
			
			showLoading();
		}
		
		public TrainDetails fetchRoute() {
			// The route request uses the station ids from both rows. Go and onActivityResult call
			// this only after both rows hold stations.
			TrainDetails trainList = soapStub.getTrainRoutingListingByType(userStation.getTrainStationId(), destinationStation.getTrainStationId(), "fast");
			if (trainList != null)
			{
				SilverlineBase.getInstance().setTrainDetails(trainList);
			}
			return trainList;
		}

		/**
		 * A null result means no route was found and shows notFoundMessage instead of opening the
		 * route screen.
		 */
		@Override
		protected void onSuccess(Object result) {
			showRoute((TrainDetails) result);
		}
		
		protected void showRoute(TrainDetails result)
		{
			if (result != null)
			{
				openRouteFragment();
			}
			else {
				Utils.showShortToast(getActivity(), notFoundMessage);  
			}
		}
		
		@Override
		public Fragment getFragment() {
			return TrainListFragment.this;
		}

		@Override
		public Object call() {
			return fetchRoute();
		}
		
		@Override
		protected void onFinally() {
			super.onFinally();
			hideLoading();
		}
	}
	
	class NearbyStationsTask extends FragmentBoundTask
	{
		protected NearbyStationsTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}
		
		public Void fetchNearbyStations() {
			double lng = userLocation.getLongitude();
			double lat = userLocation.getLatitude();
			nearbyStations = (ArrayList<OpTrainStation>) soapStub.getOpTrainStationsNearby(lng, lat, AppConstants.defaultScale);
			// The first returned station is taken as the nearest. An empty list or a first station
			// with an empty name counts as not found.
			if (nearbyStations != null && !nearbyStations.isEmpty() && !nearbyStations.get(0).getName().equals(""))
			{
				SilverlineBase.getInstance().setUserLocationTrainStation(nearbyStations.get(0));
			}
			else {
				// The toast is posted to the UI thread so it can be shown even when this lookup
				// runs off it.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Utils.showShortToast(getActivity(), notFoundMessage);    						
					}
				});
			}	
			return null;
		}
		@Override
		protected void onSuccess(Object result) {
			onStationsLoaded((Void) result);
		}
		
		protected void onStationsLoaded(Void result) 
		{
			// Rows are rebuilt whenever the service returned a list, even an empty one.
			// loadStations reads the user station back from SilverlineBase.
			if (nearbyStations != null)
			{
				loadStations();
			}

		}
		@Override
		public Fragment getFragment() {
			return TrainListFragment.this;
		}
		@Override
		public Object call() {
			return fetchNearbyStations();
		} 
		@Override
		protected void onFinally() {
			super.onFinally();
			hideLoading();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for openStreetMap, which has no instance to ask.
		mainActivity = (MainActivity) getActivity();
		soapStub = new SoapServiceBindingStub(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443,10000, 20000, "http://ws.mobile.app.example/", "YOUR_APP_ID", "v2.0", true);
		// This fragment is the native location callback. onDestroy clears the field after using it
		// to remove fused updates.
		locationListener2 = this;
		onReturnToRoot();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//setting up views//
		setupViews();
		Utils.sendScreenView(getActivity(), ScreenNames.trainMainScreen);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The end row cannot be chosen until the start row holds a station. Any other row opens
		// the search screen.
		if (position==AppConstants.typeFirst && listItems.get(AppConstants.typeNone).getRouteName().contains(selectKeyword))
		{
			Utils.showShortToast(getActivity(), nearestStationMessage);      
		}
		else {
			Intent intent2View = new Intent(getActivity(), SearchActivity.class);
			intent2View.putExtra(SearchFragment.SEARCH_TYPE_EXTRA, AppConstants.typeCar);
			intent2View.putExtra(SearchFragment.SEARCHVIEW_TYPE_EXTRA, AppConstants.modeBus);
			intent2View.putExtra(SearchFragment.SEARCH_POSITION_EXTRA, position);
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(intent2View, 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending last-location lookups and live updates are stopped so no callback arrives after
		// the fragment is destroyed.
		getLastLocationFinder().cancel();
		if (locationHelper != null) {
			locationHelper.stop();
			locationHelper = null;
		}
		if (locationManager != null) {
			if (locationListener2 != null) {
				locationManager.removeUpdates(locationListener2);
			}
			locationManager = null;
		}
		locationListener2 = null;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Both location sources are stopped so that only this single fix triggers a lookup.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		if (locationHelper != null) {
			locationHelper.stop();
		}
		userLocation = location;
    	new NearbyStationsTask(context).execute();
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// The loading dialog is dismissed so it does not stay up across a pause. A running task
		// dismisses it again in onFinally.
		hideLoading();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).setSelectedTab(2);
		((MainActivity)getActivity()).setTitleText(R.string.main_title);
		// Rows are rebuilt on every resume, so they reflect stations stored while another screen
		// was showing.
		loadStations();
	}
}
