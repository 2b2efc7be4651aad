/*
 * Shows the exits of the activity's current train station as an expandable list and, when
 * conditions allow, as markers on a map. onResume starts loadExits, which copies the exits on a
 * worker thread and splits each direction into a heading and road names. It then posts back to the
 * main thread to fill the list and call setupMap, and the map's load callback calls zoomToExits.
 * The fragment shares exits, exitMarkers, map and noExitText across these steps. It also
 * arbitrates touch events between the list, the map and the activity's outer ScrollView so that
 * nested scrolling works.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.Contingency;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTextLib;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.StationExit;
import sg.gov.lanvanix.mytransport.ui.contingency.widget.WrapperMapFragment;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.ContingencyUtils;

public class StationExitFragment extends Fragment {

	private ExpandableListView exitListView;
	private ScrollView scrollView;
	private ExitExpandableAdapter exitAdapter;

	private List<StationExit> exits;
	private ContingencyTrainStation trainStation;
	private RelativeLayout mapContainer;
	private WrapperMapFragment mapFragment;

	private GoogleMap map;
	/**
	 * Bus stop markers shown on the map; created on the first camera change at zoom 13 or more,
	 * then shown again and filtered on later changes.
	 */
	List<Marker> markers;
	
	/**
	 * Text loaded from the database under NO_EXIT_INFO; while it stays empty, exits with no
	 * direction fall back to the string resource.
	 */
	private String noExitText = "";
	
	/**
	 * Markers for exits that have an icon; zoomToExits fits the camera to exactly these.
	 */
	private ArrayList<Marker> exitMarkers;
	private Contingency contingency;

	/**
	 * Called from onViewCreated before attachListeners, which needs exitListView set. The map
	 * container stays hidden until loadExits decides to show it.
	 */
	private void bindViews(View v) {
		exitListView = (ExpandableListView) v.findViewById(R.id.listStationExits);

		mapContainer = (RelativeLayout) v.findViewById(R.id.map_container_exits);
		mapContainer.setVisibility(View.GONE);

		scrollView = ((ContingencyActivity) getActivity()).getScrollView();
	}

	/**
	 * Distance is measured in metres and rounded to 2 decimals. Anything up to 1000 m is near;
	 * above that, it is converted to km, rounded again and rejected only above 2.0 km. For
	 * example, 1500 m gives 1.5 km and returns true, while 2500 m gives 2.5 km and returns false.
	 */
	private boolean isNearby(double latCStation, double lonCStation, double latMarker, double lonMarker) {
		float[] results = new float[3];
		Location.distanceBetween(latCStation, lonCStation, latMarker, lonMarker, results);
		double distance_in_meter = new BigDecimal(results[0]).setScale(2, RoundingMode.HALF_UP).doubleValue();

		if (distance_in_meter > 1000.0D) {
			Double distance_in_km = Double.valueOf(0.001F * distance_in_meter);
			distance_in_km = Double.valueOf(new BigDecimal(distance_in_km.doubleValue()).setScale(2, RoundingMode.HALF_UP).doubleValue());
			if (distance_in_km.doubleValue() > 2.0D) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Database and model work runs off the main thread; only the view updates are posted back to
	 * the main looper.
	 */
	private void loadExits() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final List<StationExit> loadedExits = new ArrayList<StationExit>();
					
					contingency = ((ContingencyActivity) getActivity()).getContingency();
					
					trainStation = ((ContingencyActivity) getActivity()).getCurrentStation();
					ContingencyTextLib noExit = DbUtil.getContingencyTextForKey("NO_EXIT_INFO", DbUtil.getHelper(getActivity()));
					if(noExit != null){
						noExitText = noExit.getValue();
					}
					if (trainStation != null) {
						// Each exit is copied into a new StationExit, so splitting the direction
						// does not change the station's own objects.
						List<StationExit> ex = new ArrayList<StationExit>(trainStation.getExits());
												
						for (StationExit exit : ex) {
							StationExit e = new StationExit();
							e.setExitPoint(exit.getExitPoint());
							e.setLatitude(exit.getLatitude());
							e.setLongitude(exit.getLongitude());
							// A null direction becomes "", which splits to a single empty piece,
							// giving an empty direction and no roads.
							if(exit.getDirection() == null){
								e.setDirection("");
							} else {
								e.setDirection(exit.getDirection());
							}
							if(e.getDirection() != null){
								// The split uses a literal "|". The first piece becomes the
								// direction and the rest become child roads. For example, "Towards
								// A|Road B|Road C" gives direction "Towards A" and roads [Road B,
								// Road C].
								String[] splitted = e.getDirection().split(Pattern.quote("|"));
								int len = splitted.length;
								e.setDirection(splitted[0]);
								List<String> roads = new ArrayList<String>();
								for(int x = 1; x < len; x++){
									roads.add(splitted[x]);
								}
								e.setRoads(roads);
							}
							loadedExits.add(e);
						}
						
					}

					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {

						@Override
						public void run() {
							// The fragment may have been detached while the thread ran; without an
							// activity the views and database helper cannot be used.
							if (getActivity() == null) {
								return;
							}
							exits = loadedExits;
							if (exits == null || exits.isEmpty()) {
								exitListView.setVisibility(View.GONE);
							} else {
								exitListView.setVisibility(View.VISIBLE);
								exitAdapter = new ExitExpandableAdapter(exits);
								exitListView.setAdapter(exitAdapter);
							}

							// The map is shown only when bus stops exist in the database, a
							// contingency is loaded and the network is connected; otherwise the
							// container is hidden.
							if (!DbUtil.isBusStopsEmpty(DbUtil.getHelper(getActivity())) && contingency != null) {
								if(Utils.isNetworkConnected(getActivity())){
									mapContainer.setVisibility(View.VISIBLE);
									if (map == null) {
										map = mapFragment.getMap();	
									}					
									setupMap();
								} else {
									mapContainer.setVisibility(View.GONE);
								}
							} else {
								mapContainer.setVisibility(View.GONE);
							}
							((ContingencyActivity) getActivity()).getScrollView().fullScroll(ScrollView.FOCUS_UP);
						}

					});
				} catch (Exception ex) {
				}
			}
		}).start();

	}

	private void attachListeners() {
		// Returning false lets the list still handle the event; this only decides whether the
		// parent may intercept.
		exitListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When every row fits (first row at the top and last row's bottom inside the
				// list), the parent may intercept and scroll the page. Otherwise the parent is
				// blocked so the list scrolls itself.
				if (exitListView.getLastVisiblePosition() == exitListView.getCount() - 1 && exitListView.getFirstVisiblePosition() == 0 && exitListView.getChildAt(0) != null && exitListView.getChildAt(0).getTop() == 0 && (exitListView.getChildAt(exitListView.getChildCount() - 1) != null && exitListView.getChildAt(exitListView.getChildCount() - 1).getBottom() <= exitListView.getHeight())) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		exitListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				
				return false;
			}
		});
		
		exitListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			final int directionNone = 0;
			final int directionUp = 1;
			final int directionDown = 2;
			private int lastFirstVisible;
			private int lastTop;
			private boolean pullingDown = true;

			// Direction is taken from the first visible position and its top offset. With the same
			// first row, a larger top means content moved down (directionUp); a new first row
			// decides by index. pullingDown keeps the last non-zero direction.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				int direction;

				// getChildAt(0) can return null, so it is checked first.
				if (exitListView.getChildAt(0) != null) {
					int top = exitListView.getChildAt(0).getTop();
					// If the first visible item is unchanged, the tops can be
					// compared directly.
					if (exitListView.getFirstVisiblePosition() == lastFirstVisible) {
						if (lastTop < top) {
							direction = directionUp;
						} else if (lastTop > top) {
							direction = directionDown;
						} else {
							direction = directionNone;
						}
					} else {
						if (exitListView.getFirstVisiblePosition() > lastFirstVisible) {
							direction = directionDown;
						} else {
							direction = directionUp;
						}
					}

					this.lastFirstVisible = exitListView.getFirstVisiblePosition();
					this.lastTop = top;

					switch (direction) {
					case directionUp:
						pullingDown = false;
						break;
					case directionDown:
						pullingDown = true;
						break;
					default:
						break;
					}
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When moving up and the list is at its very top, the ScrollView is allowed to
				// intercept again so the page can continue scrolling; in every other case it stays
				// blocked.
				if (!pullingDown) {
					if (exitListView.getFirstVisiblePosition() == 0 && exitListView.getChildAt(0).getTop() == 0) {
						scrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						scrollView.requestDisallowInterceptTouchEvent(true);
					}
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
			}
		});

	}

	/**
	 * The container is hidden while the map is cleared and rebuilt, then shown at the end. The
	 * camera first centres on the station at zoom 17 until zoomToExits refits it.
	 */
	public void setupMap() {
		mapContainer.setVisibility(View.GONE);
		map.clear();
		exitMarkers = new ArrayList<Marker>();
		markers = new ArrayList<Marker>();

		ContingencyTrainStation currentTrainStation = ((ContingencyActivity) getActivity()).getCurrentStation();
		LatLng latLng = new LatLng(currentTrainStation.getLatitude(), currentTrainStation.getLongitude());

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));

		if (exits != null && !exits.isEmpty()) {
			Marker m;
			for (StationExit exit : exits) {
				// Exits whose exit point has no icon resource (0) get no marker and are left out
				// of the zoom bounds.
				if (ContingencyUtils.getExitIconRes(exit.getExitPoint()) != 0) {
					LatLng myLatLng = new LatLng(exit.getLatitude(), exit.getLongitude());
					m = map.addMarker(new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromResource(ContingencyUtils.getExitIconRes(exit.getExitPoint()))));
					exitMarkers.add(m);
				}

				// Set inside the loop, so each exit replaces the callback and a single one stays
				// registered. It runs only when the list has at least one exit. Exceptions from
				// zoomToExits are ignored here.
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						
						try {
							zoomToExits(true);							
						} catch (Exception e) {
							
						}
					}
				});

			}
		}

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cp) {
				float currentZoomLevel = cp.zoom;
				// At zoom 13 or more, the bus stop markers are built on first use, otherwise made
				// visible again. filterMarkers then runs at every zoom level and its result
				// replaces the list.
				if (currentZoomLevel >= 13f) {

					if (markers.isEmpty()) {
						markers = BusArrivalUi.createMarkerList(map);
					} else {
						for (Marker m : markers) {
							m.setVisible(true);
						}
					}
				}
				markers = BusArrivalUi.filterMarkers(currentZoomLevel, map, markers);
			}

		});

		mapContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds bounds over every exit marker and adds the station only if the last marker is within
	 * isNearby's 2 km. It then moves the camera with 110 px padding. With no exit markers,
	 * LatLngBounds.Builder.build() has no points and throws IllegalStateException, which the
	 * onMapLoaded caller catches.
	 */
	public void zoomToExits(boolean showDefaultMarker) {
		boolean isNearbyTrainStation = false;
		ContingencyTrainStation currentTrainStation = ((ContingencyActivity) getActivity()).getCurrentStation();
		LatLng trainLatLng = new LatLng(currentTrainStation.getLatitude(), currentTrainStation.getLongitude());

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int totalMarkersToZoom = exitMarkers.size();
		for (int i = 0; i < totalMarkersToZoom; i++) {
			Marker m = exitMarkers.get(i);
			builder.include(m.getPosition());

			Location exitLoc = new Location(m.getTitle());
			exitLoc.setLatitude(m.getPosition().latitude);
			exitLoc.setLongitude(m.getPosition().longitude);

			// Only the last marker in exitMarkers decides whether the station point is included.
			if (i == exitMarkers.size() - 1 && trainLatLng != null) {
				isNearbyTrainStation = isNearby(trainLatLng.latitude, trainLatLng.longitude, m.getPosition().latitude, m.getPosition().longitude);
			}
		}

		if (trainLatLng != null && isNearbyTrainStation) {
			builder.include(new LatLng(trainLatLng.latitude, trainLatLng.longitude));
		}

		int padding = 110; // offset from edges of the map
						   // in pixels
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
		map.moveCamera(cu);

	}

	/**
	 * The map fragment is looked up in the child manager before a new one is created, so a
	 * fragment that is already attached is reused. Its touch listener stops the ScrollView from
	 * taking map gestures.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init google maps
		MapsInitializer.initialize(getActivity());
		FragmentManager fm = getChildFragmentManager();
		mapFragment = (WrapperMapFragment) fm.findFragmentById(R.id.map_container_exits);
		if (mapFragment == null) {
			mapFragment = new WrapperMapFragment();
			fm.beginTransaction().replace(R.id.map_container_exits, mapFragment).commit();
		}
		mapFragment.setTouchListener(new WrapperMapFragment.TouchListener() {
			@Override
			public void onTouch() {
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_station_exit, container, false);
		return v;
	}

	/**
	 * Uses reflection to set the support Fragment's private mChildFragmentManager to null after
	 * detaching. If the field is missing or inaccessible, the error is rethrown as a
	 * RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		map = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Exits are reloaded on every resume. The map is fetched here if needed, and loadExits fetches
	 * it again before setupMap.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(getActivity(), "FMW_StationExits");
		if (map == null) {
			map = mapFragment.getMap();
		}

		loadExits();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(getView());
		attachListeners();
	}

	/**
	 * Caches the row views of list_station_exit; group and child rows use the same layout.
	 */
	class ExitRowHolder{
		TextView exitPointView;
		TextView exitDescView;
		
		ImageView mainDivider;
		ImageView subDivider;
	}
	
	/**
	 * Groups are the exits and children are each exit's roads; ids are simply the positions.
	 */
	public class ExitExpandableAdapter extends BaseExpandableListAdapter {
		List<StationExit> exits;
		ExitRowHolder groupHolder, childHolder;

		public ExitExpandableAdapter(List<StationExit> exits) {
			this.exits = exits;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return exits.get(groupPosition).getRoads().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			
			if(convertView == null){
				childHolder = new ExitRowHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_station_exit, parent,false);
				childHolder.exitPointView = (TextView) convertView.findViewById(R.id.txtExitPoint);
				childHolder.exitDescView = (TextView) convertView.findViewById(R.id.txtExitDesc);
				childHolder.subDivider = (ImageView) convertView.findViewById(R.id.listSubDivider);
				childHolder.mainDivider = (ImageView) convertView.findViewById(R.id.listMainDivider);
				
				childHolder.exitPointView.setTypeface(((ContingencyActivity)getActivity()).getRegularTypeface());
				childHolder.exitDescView.setTypeface(((ContingencyActivity)getActivity()).getRegularTypeface());
				
				convertView.setTag(childHolder);
			} else {
				childHolder = (ExitRowHolder) convertView.getTag();
			}
			
			// A child row hides the exit label and shows only the road name.
			String exit = (String) exits.get(groupPosition).getRoads().get(childPosition);
			
			childHolder.exitPointView.setVisibility(View.GONE);
			childHolder.exitDescView.setText(exit);
			
			// The last road of an exit gets the main divider, and the other roads get the sub
			// divider.
			if(isLastChild){
				childHolder.mainDivider.setVisibility(View.VISIBLE);
				childHolder.subDivider.setVisibility(View.GONE);
			} else {
				childHolder.mainDivider.setVisibility(View.GONE);
				childHolder.subDivider.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on loadExits having set roads for every exit; a null list gives zero groups
			// and children.
			return exits != null?exits.get(groupPosition).getRoads().size():0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return exits.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return exits != null? exits.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			
			if(convertView == null){
				groupHolder = new ExitRowHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_station_exit, parent,false);
				groupHolder.exitPointView = (TextView) convertView.findViewById(R.id.txtExitPoint);
				groupHolder.exitDescView = (TextView) convertView.findViewById(R.id.txtExitDesc);
				groupHolder.subDivider = (ImageView) convertView.findViewById(R.id.listSubDivider);
				groupHolder.mainDivider = (ImageView) convertView.findViewById(R.id.listMainDivider);
				
				groupHolder.exitPointView.setTypeface(((ContingencyActivity)getActivity()).getRegularTypeface());
				groupHolder.exitDescView.setTypeface(((ContingencyActivity)getActivity()).getRegularTypeface());
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (ExitRowHolder) convertView.getTag();
			}
			
			((ExpandableListView)parent).expandGroup(groupPosition);
			if(exits != null && exits.size() > 0){
				StationExit exit = exits.get(groupPosition);
				
				// An exit with roads uses the sub divider because its children follow; without
				// roads it takes the main divider itself.
				if(getChildrenCount(groupPosition) >= 1){
					groupHolder.subDivider.setVisibility(View.VISIBLE);
					groupHolder.mainDivider.setVisibility(View.GONE);
				} else {
					groupHolder.subDivider.setVisibility(View.GONE);
					groupHolder.mainDivider.setVisibility(View.VISIBLE);
				}
				
				groupHolder.exitPointView.setVisibility(View.VISIBLE);
				// An exit point of "Exit" (any case) is shown as is; any other value is prefixed,
				// so "A" becomes "Exit A".
				if(exit.getExitPoint().equalsIgnoreCase("Exit")){
					groupHolder.exitPointView.setText("Exit");
				} else {
					groupHolder.exitPointView.setText("Exit "+exit.getExitPoint());
				}
				String text = exit.getDirection();
				if(text != null){
					// An empty direction shows the database text, or the string resource if that
					// text is empty.
					if(text.isEmpty()){
						if(noExitText.isEmpty()){
							text = getResources().getString(R.string.cont_no_exit_text);
						} else {
							text = noExitText;
						}
					}
				}
				groupHolder.exitDescView.setText(text);
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// True here, with ids equal to positions.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Road rows cannot be selected, so they act as plain text.
			return false;
		}
		
	}

}
