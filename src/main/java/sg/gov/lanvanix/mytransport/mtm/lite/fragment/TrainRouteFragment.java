/*
 * Lists train route steps built from the train details in the SilverlineBase singleton, with one
 * RouteTrainItem per entry in the stations list. setupRouteList reads a last known location once
 * and attaches the adapter. Tapping a "walk" step opens a walking map for that step's coordinates,
 * but only if a location was found and the Play Services check passes. While the fragment is
 * resumed, a receiver for the BusTrainService broadcast rebuilds the items from the singleton and
 * refreshes the list. The static parent fragment and view mode, set in onCreate and onCreateView,
 * let the static showRouteDetails push a RouteDetailsFragment without an instance.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.locationservice.PlatformSpecificImplementationFactory;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.items.RouteTrainItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.TrainStationsDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.CheckUtils;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.ScreenNames;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.RouteMapActivity;

public class TrainRouteFragment extends BaseTabFragment implements OnItemClickListener
{
	/**
	 * These static fields are shared by all instances, so each onCreate overwrites them with the
	 * newest fragment's activity and parent.
	 */
	private static MainActivity mainActivity;
	private static BaseTabFragment parentFragment;
	/**
	 * This list is reassigned on each getStationItems call, and onItemClick indexes it by list
	 * position, so it must keep the same order as the adapter's items.
	 */
	private ArrayList<TrainStationsDetails> stations;
	private ListView routeList;
	private Criteria criteria;
	private Location lastLocation;
	private ItemAdapter adapter;
	private BroadcastReceiver updateReceiver = null;
	public static String argViewType = "routetraindetailsview_type";
	/**
	 * This holds modeBus until an onCreateView reads the mode from the arguments, and
	 * showRouteDetails uses whichever value was read last.
	 */
	private static int viewType = AppConstants.modeBus;

	/**
	 * The mode is stored in the arguments Bundle rather than a field, so the framework restores it
	 * when it recreates the fragment.
	 */
	public static TrainRouteFragment newInstance(int viewTypeMode)
	{
		TrainRouteFragment fragment = new TrainRouteFragment();

		Bundle args = new Bundle();
		args.putInt(TrainRouteFragment.argViewType, viewTypeMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onReturnToRoot()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast expects this fragment to be nested in a BaseTabFragment, and the reference is
		// kept for showRouteDetails.
		parentFragment = (BaseTabFragment) getParentFragment();
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LayoutInflater inflater1 = LayoutInflater.from(getActivity());
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater1.inflate(R.layout.frag_route, container, false);
		// getArguments() is read directly, which relies on the fragment having been created
		// through newInstance.
		viewType = getArguments().getInt(argViewType);
		initList(view);
		Utils.sendScreenView(getActivity(), ScreenNames.trainRouteScreen);
		return view;
	}

	private void initList(View view)
	{
		routeList = (ListView) view.findViewById(R.id.routeList);
		routeList.setOnItemClickListener(this);
		setupRouteList();
	}

	private void setupRouteList()
	{

		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// The location is read only here. Later updates from the receiver rebuild the items but
		// leave lastLocation unchanged, so the walk-map gate in onItemClick keeps using this
		// value.
		lastLocation = PlatformSpecificImplementationFactory.getLastLocationFinder(getActivity())
				.getLastBestLocation(criteria, AppConstants.maxDistance, 10000L);

		// The adapter takes the application context, not the activity, so it does not hold a
		// reference to the activity.
		adapter = new ItemAdapter(getActivity().getApplicationContext(), getStationItems());
		routeList.setAdapter(adapter);
	}

	/**
	 * Called when an item in the Listview is clicked
	 * 
	 * Opens the walking route map for "walk" items when a last location is known
	 */
	@Override
	public void onItemClick(AdapterView<?> list, View v, int position, long id)
	{
		// check if "walk"
		if ((stations.get(position).getViewType().equals("walk")) && lastLocation != null
				&& CheckUtils.checkPlayServices(getActivity()))
		{
			// The map title is "Walk to " followed by the station name, and the step's own
			// coordinates are passed as lat and lng.
			Intent mapIntent = new Intent(getActivity(), RouteMapActivity.class);
			mapIntent.putExtra("name",
					"Walk to " + stations.get(position).getStationName());
			mapIntent.putExtra("lat", stations.get(position).getLatitude());
			mapIntent.putExtra("lng", stations.get(position).getLongitude());
			mapIntent.putExtra("mapviewid", RouteMapFragment.locationMode);
			startActivity(mapIntent);
		}
	}

	/**
	 * This uses the static parent and the mode from the most recent onCreateView, so it acts on
	 * the last created instance rather than a specific one.
	 */
	public static void showRouteDetails(int position)
	{
		parentFragment.replaceChildFragment(RouteDetailsFragment.newInstance(position, viewType), true);
	}

	public ArrayList<Item> getStationItems()
	{
		ArrayList<Item> stationItems = new ArrayList<Item>();
		// Reassigning stations here keeps click handling aligned with the item list that was just
		// built.
		stations = SilverlineBase.getInstance().getTrainDetails().getAryStationsDetails();
		for (int i = 0; i < stations.size(); i++)
		{
			TrainStationsDetails stops = stations.get(i);
			RouteTrainItem item = new RouteTrainItem();
			// Values are copied under different setter names; for example, the view type goes to
			// setLineName and the station name goes to setLineCode. RouteTrainItem's rendering
			// decides what each value shows, so keep both sides consistent when changing either.
			item.setLineName(stops.getViewType());
			item.setStartStation(stops.getTag());
			item.setLineCode(stops.getStationName());
			item.setEndStation(stops.getLineCode());
			item.setColour(stops.getLineColor());
			item.setTravelMinutes(stops.getNoStops());
			item.setStops(stops.getCurrentStopsCount());
			item.setDescription(stops.getTowards());
			item.setLatitude(stops.getLatitude());
			item.setLongitude(stops.getLongitude());
			item.setPlatform(stops.getLineNo());
			// The list index is stored as the interchanges value, so the third entry gets 2.
			item.setInterchanges(i);
			stationItems.add(item);
		}
		return stationItems;
	}

	public class LocationUpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Because getStationItems also reassigns stations, the click handler keeps indexing
			// the same data the adapter now shows.
			adapter.setItems(getStationItems());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (updateReceiver != null)
		{
			getActivity().unregisterReceiver(updateReceiver);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity) getActivity()).selectTab(4);
		((MainActivity) getActivity()).setScreenTitle(R.string.str_frag_title_route_info);

		IntentFilter filter = new IntentFilter("sg.gov.lanvanix.mytransport.mtm.lite.ui.BusTrainService_Receiver");
		updateReceiver = new LocationUpdateReceiver();
		// A new receiver is registered on each onResume and is paired with the unregister in
		// onPause, so it is active only while the fragment is resumed.
		getActivity().registerReceiver(updateReceiver, filter);
	}
}
