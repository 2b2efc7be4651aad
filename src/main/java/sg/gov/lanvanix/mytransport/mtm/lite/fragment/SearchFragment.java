/*
 * Runs the search screen: in modeWalk it lists saved Buses favourites or bus stops found by a
 * search, and in modeBus saved Train favourites plus OpTrainStation rows. Typed text is filtered
 * locally through a Filter, and a submitted query or a pull-to-refresh runs a SearchTask that
 * calls the SOAP service and rebuilds the list. Picking a row stores the choice in the
 * SilverlineBase singleton or puts it in the result Intent, then finishes the host activity.
 * onCreate must run first, because it fills the static fields (viewType, searchActivity,
 * appContext, showingSavedResults) that every other method and the static helpers read. A long
 * press on a favourite opens an action mode that deletes the checked favourites from the database.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Toast;

import com.ncs.onemobi.actionbar.view.ActionMode;
import com.ncs.onemobi.actionbar.view.Menu;
import com.ncs.onemobi.actionbar.view.MenuInflater;
import com.ncs.onemobi.actionbar.view.MenuItem;
import com.ncs.onemobi.actionbar.widget.SearchView;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectResource;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.i.OneMapSearch;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Buses;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Train;
import sg.gov.lanvanix.mytransport.mtm.lite.gditemview.StripedItemAdapter;
import sg.gov.lanvanix.mytransport.mtm.lite.items.BusStopItem;
import sg.gov.lanvanix.mytransport.mtm.lite.items.FavouriteItem;
import sg.gov.lanvanix.mytransport.mtm.lite.items.TrainStopItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OneMapAddress;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.CheckUtils;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Logger;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.ScreenNames;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.TrainStationNameComparator;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.AddFavouriteActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.SearchActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.StreetMapActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;

/**
 * Search Fragment
 */
public class SearchFragment extends BaseContentFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key read into searchType in onCreate; when the extra is absent, searchType
	 * falls back to AppConstants.typeCar.
	 */
	public static String SEARCH_TYPE_EXTRA = "search_type";

	/**
	 * Result extra key: set to true when the 'use my location' header is tapped and to false when
	 * a list row is picked, so the caller can tell the two apart.
	 */
	public static String USER_LOCATION_OPTION_EXTRA = "user_location_option";

	/**
	 * Intent extra key read into searchPosition (default -1); that value decides whether the
	 * header is shown and which SilverlineBase setter receives the choice.
	 */
	public static String SEARCH_POSITION_EXTRA = "searchposition";

	/**
	 * Intent extra key read into viewType (default -1); every list, filter and click branch keys
	 * on that value.
	 */
	public static String SEARCHVIEW_TYPE_EXTRA = "searchview_type";

	/**
	 * Saved Train favourites loaded by loadItems in modeBus and read by TrainSearchFilter; being
	 * static, the value outlives a single fragment instance.
	 */
	public static ArrayList<Train> trains = null;

	/**
	 * Toast text used by SearchTask when a lookup yields no list.
	 */
	public static String emptyMessage;

	/**
	 * Saved Buses favourites loaded by loadItems in modeWalk; BusStopFilter filters this list
	 * while showingSavedResults is true.
	 */
	public static ArrayList<Buses> buses = null;

	/**
	 * Copied from the intent in onCreate; it is static so the static helpers startAddFavourite and
	 * startStreetMap can read it.
	 */
	private static int viewType;

	/**
	 * The host activity cast in onCreate, so the fragment must be attached to a SearchActivity;
	 * the static helpers use it to check Play Services and start activities.
	 */
	private static SearchActivity searchActivity;

	/**
	 * True while the list shows saved favourites and false once a SearchTask result has been
	 * shown; loadItems, BusStopFilter and onItemClick branch on it. onCreate resets it to true.
	 */
	private static boolean showingSavedResults = true;

	/**
	 * Application context set in onCreate and used for adapters, database helpers and SearchTask
	 * construction.
	 */
	private static Context appContext;

	/**
	 * Toast text shown when a bus stop search returns an empty list or a first entry with blank
	 * description and street name.
	 */
	@InjectResource(R.string.str_no_matching_busstops)
	public String noBusStopsMessage;

	/**
	 * Read from the intent; typeNone and typeFirst pick which SilverlineBase setter stores a
	 * choice, and 0 together with typeTaxi shows the location header.
	 */
	private int searchPosition;

	/**
	 * Dialog entry for the street view action; the dialog also compares the tapped entry against
	 * this text to choose the action.
	 */
	@InjectResource(R.string.search_street_view)
	private String streetViewLabel;

	/**
	 * Dialog entry for adding a favourite, matched by text in the same way.
	 */
	@InjectResource(R.string.search_add_fav)
	private String addFavouriteLabel;

	/**
	 * Pull-to-refresh container; in modeWalk it stays disabled, in modeBus it is enabled only
	 * while the list is scrolled to its very top.
	 */
	private SwipeRefreshLayout refreshLayout;

	private ListView listView;

	/**
	 * Kept so the header can be removed later; it stays null until the header is first shown.
	 */
	private View useMyLocationHeader;

	/**
	 * Replaced with a new StripedItemAdapter on every reload, filter result and search result; the
	 * click handlers always read the current instance.
	 */
	private ItemAdapter adapter;

	/**
	 * Null until onCreateOptionsMenu runs; onRefresh and the bike branch of onItemClick use it.
	 */
	private MenuItem searchMenuItem;

	SearchView searchView;

	/**
	 * Created lazily by getFilter; its type is fixed by viewType at the first call.
	 */
	Filter listFilter;

	/**
	 * Filled from the database by loadItems or from the service by SearchTask; TrainSearchFilter
	 * searches it.
	 */
	private ArrayList<OpTrainStation> trainStations;

	/**
	 * Set only when a bus stop search returns real entries; loadItems and BusStopFilter read it
	 * when saved results are not shown.
	 */
	private ArrayList<RegularBusStop> busStops;

	private SoapServiceBindingStub soapService;

	private int searchType;

	/**
	 * Set true on a modeBus submit and never reset in this class; afterwards the scroll listener
	 * leaves the refresh state alone and SearchTask searches stations by address.
	 */
	private boolean trainSearchSubmitted = false;

	/**
	 * Set when a long press starts selection; onRefresh finishes it if present.
	 */
	ActionMode actionMode;

	public static SearchFragment newInstance() {
		// Takes no arguments; all configuration comes from the host activity's intent in onCreate.
		SearchFragment fragment = new SearchFragment();

		return fragment;
	}

	/**
	 * Starts the add favourite activity
	 * 
	 * @param item
	 *            : data to be saved
	 */
	private static void startAddFavourite(Object item) {
		// The item must implement Parcelable or the cast throws; viewType travels along under
		// RouteDetailsFragment.ARG_VIEW_TYPE.
		Intent intent = new Intent(appContext, AddFavouriteActivity.class);
		intent.putExtra(AddFavouriteFragment.dataResultKey, (Parcelable) item);
		intent.putExtra(RouteDetailsFragment.ARG_VIEW_TYPE, viewType);
		searchActivity.startActivity(intent);
	}

	/**
	 * Starts the streetview activity
	 * 
	 * @param item
	 *            : item to be streetviewed at
	 */
	private static void startStreetMap(Object item) {
		// Nothing starts when the Play Services check fails. Train stations send their name and
		// bus stops their street name plus viewType; any other type sends only back_tag.
		if (CheckUtils.checkPlayServices(searchActivity)) {
			Intent i = new Intent(searchActivity, StreetMapActivity.class);
			if (item instanceof OpTrainStation) {
				OpTrainStation station = (OpTrainStation) item;
				i.putExtra("name", station.getName());
				i.putExtra("lat", station.getLatitude());
				i.putExtra("lng", station.getLongitude());
			} else if (item instanceof RegularBusStop) {
				RegularBusStop stop = (RegularBusStop) item;
				i.putExtra("name", stop.getStreetName());
				i.putExtra("viewType", viewType);
				i.putExtra("lat", stop.getLatitude());
				i.putExtra("lng", stop.getLongitude());
			}

			i.putExtra("back_tag", AppConstants.stateActive);
			searchActivity.startActivity(i);
		}
	}

	/**
	 * Returns a view click listener for an item
	 * 
	 * @param item
	 *            : item to do some action on
	 * @return the click listener
	 */
	private View.OnClickListener createItemClickListener(final Object item) {
		// Each row gets its own listener that captures the row's data object and opens a two-entry
		// dialog.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] sequences = { addFavouriteLabel,
						streetViewLabel };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						searchActivity);
				builder.setItems(sequences, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The action is chosen by comparing label text, not by index; if both
						// labels held the same text, the first branch would always win.
						if (sequences[arg1].equals(addFavouriteLabel)) {
							startAddFavourite(item);
						} else if (sequences[arg1].equals(streetViewLabel)) {
							startStreetMap(item);
						}
					}
				});
				builder.show();
			}
		};
	}

	/**
	 * Loads the listview/swiperefresh view
	 */
	private void initViews() {
		// Runs from onViewCreated, so getView() is non-null; it also needs onCreate to have set
		// searchType and viewType, which updateListeners reads.
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.searchSwipeContainer);

		refreshLayout.setColorSchemeResources(R.color.holo_blue_dark,
				R.color.holo_red_dark, R.color.holo_green_dark,
				R.color.holo_orange_dark);

		// resolveAttribute with true follows references, so value.resourceId names the action bar
		// height dimension; using it as the spinner's end offset places the spinner below the bar.
		TypedValue value = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, value,
				true);
		refreshLayout.setProgressViewOffset(false, 0,
				getResources().getDimensionPixelSize(value.resourceId));

		// A pull resets the query, collapses the favourites and any selection, then runs
		// SearchTask with an empty query; in modeBus before any submit, that reloads the full
		// station list from the service and rewrites the database copy.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clear search bar
				searchView.setQuery("", false);
				searchMenuItem.collapseActionView();

				// If fav bus items are expanded, minimise it
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i) instanceof FavouriteItem) {
						((FavouriteItem) adapter.getItem(i)).setExpanded(false);
					}
				}
				adapter.notifyDataSetChanged();

				// If actionmode is active for the selection of the items, end it
				if (actionMode != null) {
					actionMode.finish();
				}

				// With an empty query and trainSearchSubmitted false, the modeBus task takes the
				// full-station-list path.
				new SearchTask(appContext, "").execute();
			}
		});

		listView = (ListView) getView().findViewById(R.id.searchListView);
		// Row taps go to onItemClick on this fragment; the location header has its own listener.
		listView.setOnItemClickListener(this);

		updateListeners();
	}

	/**
	 * Show the 'use my location' header
	 * 
	 * @param flag
	 *            : true if header should be included
	 */
	public void showUseMyLocationHeader(boolean flag) {
		// With true, a new header is inflated and added each call; with false, only the last
		// stored header is removed, and nothing happens if none was ever shown.
		if (flag) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			useMyLocationHeader = inflater.inflate(R.layout.view_use_my_loc,
					null, false);
			listView.addHeaderView(useMyLocationHeader);
			useMyLocationHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reuses the launching intent as the result, marks that the user picked their
					// own location, and closes the screen.
					final Intent i = getActivity().getIntent();
					i.putExtra(USER_LOCATION_OPTION_EXTRA, true);
					getActivity().setResult(Activity.RESULT_OK, i);
					finishActivity();
				}
			});
		} else {
			if (useMyLocationHeader != null) {
				listView.removeHeaderView(useMyLocationHeader);
			}
		}
	}

	/**
	 * Updates listeners for the fragment
	 */
	public void updateListeners() {
		// The header is added only for typeTaxi at position 0 and removed for typeCar; other
		// search types leave it as it is.
		if (searchPosition == 0
				&& searchType == AppConstants.typeTaxi) {
			showUseMyLocationHeader(true);
		} else if (searchType == AppConstants.typeCar) {
			showUseMyLocationHeader(false);
		}

		// modeWalk never uses pull-to-refresh; for taxi searches the saved favourites are reloaded
		// right away.
		if (viewType == AppConstants.modeWalk) {
			refreshLayout.setEnabled(false);
			if (searchType == AppConstants.typeTaxi) {
				showingSavedResults = true;
				loadItems();
			}
		} else if (viewType == AppConstants.modeBus) {
			// modeBus watches scrolling so that a pull is only possible at the top of the list.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Stays false when the list has no child views, so an empty list cannot be
					// pulled. Example: first visible position 0 with child top 0 enables it;
					// scrolled by one pixel, top is -1 and it is disabled.
					boolean enable = false;
					// After a train search is submitted, the refresh layout keeps the disabled
					// state set in onQueryTextSubmit.
					if (!trainSearchSubmitted) {
						if (listView != null && listView.getChildCount() > 0) {
							// check if the first item of the list is visible
							boolean firstItemVisible = listView
									.getFirstVisiblePosition() == 0;
							// check if the top of the first item is visible
							boolean topOfFirstItemVisible = listView
									.getChildAt(0).getTop() == 0;
							// enabling or disabling the refresh layout
							enable = firstItemVisible && topOfFirstItemVisible;
						}
						refreshLayout.setEnabled(enable);
					}
				}
			});
		}
	}

	@Override
	public void onReturnToRoot() {

	}

	@Override
	public int getLayoutId() {
		// Layout inflated for this fragment; initViews looks up searchSwipeContainer and
		// searchListView inside it.
		return R.layout.frag_search;
	}

	/**
	 * Create a list of all/local items to be displayed
	 * 
	 * @return true if empty
	 */
	public boolean loadItems() {

		// Rebuilds the rows from scratch and installs a fresh adapter; the return value reports
		// whether no rows were added.
		ArrayList<Item> items = new ArrayList<Item>();

		if (viewType == AppConstants.modeWalk) {
			if (showingSavedResults) {
				// Database errors are swallowed, and since the assignment is skipped, the static
				// buses keeps its previous value.
				try {
					buses = (ArrayList<Buses>) DbUtil
							.GetBuses(DbUtil.getHelper(getActivity()));
				} catch (Throwable e) {
				}

				if (buses != null) {
					for (Buses bus : buses) {
						items.add(new FavouriteItem(bus));
					}

					// The long-press delete listener is attached only when at least one favourite
					// exists, and it stays attached afterwards.
					if (buses.size() > 0) {
						listView.setOnItemLongClickListener(itemLongClickListener);
					}

					// When buses is null, the existing adapter stays in place.
					adapter = new StripedItemAdapter(appContext, items);
					listView.setAdapter(adapter);
				}
			} else {
				// After a search, the list is rebuilt from the last bus stop results instead of
				// the favourites.
				if (busStops != null) {
					for (RegularBusStop stop : busStops) {
						items.add(new BusStopItem(stop, true,
								createItemClickListener(stop), true));
					}

					adapter = new StripedItemAdapter(appContext, items);
					listView.setAdapter(adapter);
				}
			}

		} else if (viewType == AppConstants.modeBus) {
			// In modeBus, favourites are added before stations, so they appear at the top of the
			// list.
			try {
				trains = (ArrayList<Train>) DbUtil
						.GetTrain(DbUtil.getHelper(appContext));
			} catch (Throwable e) {
			}

			if (trains != null) {
				for (Train train : trains) {
					items.add(new FavouriteItem(train));
				}

				if (trains.size() > 0) {
					listView.setOnItemLongClickListener(itemLongClickListener);
				}
			}

			try {
				trainStations = (ArrayList<OpTrainStation>) DbUtil
						.GetTrainsList(DbUtil.getHelper(appContext));
				// With no cached stations, a SearchTask fetches them; its updateUi re-reads the
				// database and rebuilds the list, so until then only favourites are shown.
				if (trainStations == null || trainStations.size() <= 0) {
					new SearchTask(appContext, "").execute();
				} else {
					for (OpTrainStation station : trainStations) {
						items.add(new TrainStopItem(station, true,
								createItemClickListener(station)));
					}
				}
			} catch (Throwable e) {
				// Failures while reading stations are only logged; the favourites collected so far
				// are still shown.
				Logger.log("Msg", e.getMessage());
			}

			adapter = new StripedItemAdapter(appContext, items);
			listView.setAdapter(adapter);
		}
		// True when nothing was added; for example, two favourites and zero stations give false.
		return items.size() <= 0;
	}

	/**
	 * Requests for the activity to be finished
	 */
	public void finishActivity() {
		// Closes the host activity; callers set any result before calling this.
		getActivity().finish();
	}

	/**
	 * Returns the right filter based on the view type
	 * 
	 * @return the filter for the current view type
	 */
	public Filter getFilter() {
		// Cached per fragment instance: modeWalk gets a BusStopFilter, and any other viewType gets
		// a TrainSearchFilter.
		if (listFilter == null) {
			if (viewType == AppConstants.modeWalk) {
				listFilter = this.new BusStopFilter();
			} else {
				listFilter = this.new TrainSearchFilter();
			}
		}
		return listFilter;
	}

	/**
	 * Reload only bus items if not in saved results
	 * 
	 * @return true if the list is empty or was not reloaded
	 */
	public boolean reloadIfNotSearching() {
		// Returns true without reloading unless this is modeWalk showing search results; in that
		// case it switches back to the favourites and returns loadItems' emptiness flag.
		boolean checkEmpty = true;
		if (viewType == AppConstants.modeWalk && !showingSavedResults) {
			showingSavedResults = true;
			checkEmpty = loadItems();
		}
		return checkEmpty;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored statically for the static helpers; a host that is not a SearchActivity makes this
		// cast throw.
		searchActivity = (SearchActivity) getActivity();
		appContext = getActivity().getApplicationContext();
		// Reset here so each new fragment starts on saved favourites, whatever an earlier instance
		// left in the static field.
		showingSavedResults = true;

		// Intents
		searchType = getActivity().getIntent().getIntExtra(SEARCH_TYPE_EXTRA,
				AppConstants.typeCar);
		viewType = getActivity().getIntent().getIntExtra(SEARCHVIEW_TYPE_EXTRA,
				-1);
		searchPosition = getActivity().getIntent().getIntExtra(
				SEARCH_POSITION_EXTRA, -1);

		// WSDL Soap Interface
		soapService = new SoapServiceBindingStub(AppConstants.appDomain,
				"/mtc/api/soap?wsdl", 443, 10000, 20000,
				"http://ws.mobile.app.example/", "YOUR_APP_ID", "v2.0", true);

		// Needed so onCreateOptionsMenu runs, which creates the search view and its listeners.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflates the search menu; menuSearch must hold a SearchView action view for the lookups
		// that follow.
		inflater.inflate(R.menu.search_menu, menu);

		searchMenuItem = menu.findItem(R.id.menuSearch);

		SearchManager sm = (SearchManager) getActivity().getSystemService(
				Context.SEARCH_SERVICE);

		searchView = (SearchView) searchMenuItem.getActionView();
		if (searchView != null) {
			searchView.setSearchableInfo(sm.getSearchableInfo(getActivity()
					.getComponentName()));

			// Keeps the query field expanded instead of showing only an icon.
			searchView.setIconifiedByDefault(false);

			// In modeWalk the search field opens immediately. The hint is wrapped in a grey font
			// tag and rendered through Html.fromHtml.
			if (viewType == AppConstants.modeWalk) {
				searchMenuItem.expandActionView();
				searchView.setQueryHint(Html.fromHtml("<font color = #cccccc>"
						+ getString(R.string.searchview_hint_buses)
						+ "</font>"));
			} else if (viewType == AppConstants.modeBus) {
				searchView.setQueryHint(Html.fromHtml("<font color = #cccccc>"
						+ getString(R.string.searchview_hint_train)
						+ "</font>"));
			}

		}

		// Each text change filters locally; a submit starts a remote SearchTask.
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					/**
					 * Listener waiting for user input
					 */
					@Override
					public boolean onQueryTextChange(String newText) {
						// Both branches make the same call; getFilter has already picked the
						// filter type for the current viewType.
						if (viewType == AppConstants.modeWalk) {
							getFilter().filter(newText);
						} else if (viewType == AppConstants.modeBus) {
							// Load local db filtering contents
							getFilter().filter(newText);
						}
						return true;
					}

					/**
					 * Listener waiting for user to submit their request
					 */
					@Override
					public boolean onQueryTextSubmit(String query) {

						// Focus is cleared before the search starts.
						searchView.clearFocus();

						if (viewType == AppConstants.modeWalk) {

							// At least three non-blank characters are needed: "12" shows the
							// toast, while " 123 " is trimmed to "123" and searched.
							if (query.trim().length() > 2) {
								new SearchTask(appContext, query.trim())
										.execute();
							}

							else {
								Toast.makeText(
										SearchFragment.this.getActivity(),
										getString(R.string.plsKeyin3Characters2Go),
										Toast.LENGTH_SHORT).show();
							}

						} else if (viewType == AppConstants.modeBus) {
							// The train query is sent untrimmed; setting the flag makes SearchTask
							// search stations by address and keeps refresh disabled.
							trainSearchSubmitted = true;
							new SearchTask(appContext, query).execute();
							refreshLayout.setEnabled(false);
						}

						return true;
					}

				});

		// Reports a screen view for bus or train search depending on viewType.
		if (viewType == AppConstants.modeWalk) {
			Utils.sendScreenView(getActivity(), ScreenNames.busSearchScreen);
		} else {
			Utils.sendScreenView(getActivity(), ScreenNames.trainSearchScreen);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taxi searches store the chosen stop or station in SilverlineBase and return with the
		// location flag false. Car and bike searches return bus data in the intent or store a
		// train station; other search types do nothing.
		if (searchType == AppConstants.typeTaxi) {
			if (viewType == AppConstants.modeWalk) {
				if (!showingSavedResults) {
					// getItemAtPosition goes through the ListView's adapter, which accounts for
					// header rows, so position needs no offset here.
					RegularBusStop busStop = ((BusStopItem) parent
							.getItemAtPosition(position)).getBusStop();
					// Only typeNone and typeFirst store the stop; for any other position the
					// activity still finishes with RESULT_OK.
					if (searchPosition == AppConstants.typeNone) {
						SilverlineBase.getInstance().setUserLocationBusStop(
								busStop);
					} else if (searchPosition == AppConstants.typeFirst) {
						SilverlineBase.getInstance().setRegularBusStop(busStop);
					}
				} else {
					// A saved favourite is turned into a RegularBusStop so SilverlineBase receives
					// the same type as for a search hit.
					Buses bus = ((FavouriteItem) parent
							.getItemAtPosition(position)).getBuses();
					RegularBusStop busStop = new RegularBusStop(
							"RegularBusStop");
					busStop.setDescription(bus.getDescription());
					try {
						// An empty distance becomes 0, "250" becomes 250, and a non-integer such
						// as "1.5" throws NumberFormatException, which is caught and also gives 0.
						busStop.setDistance(TextUtils.isEmpty(bus.getDistance()) ? 0
								: Integer.parseInt(bus.getDistance()));
					} catch (Throwable e) {
						busStop.setDistance(0);
					}
					busStop.setBusStopId(bus.getBus_stop_id());
					busStop.setStreetName(bus.getStreetname());
					busStop.setLatitude(bus.getLattitude());
					busStop.setLongitude(bus.getLongitude());
					if (searchPosition == AppConstants.typeNone) {
						SilverlineBase.getInstance().setUserLocationBusStop(
								busStop);
					} else if (searchPosition == AppConstants.typeFirst) {
						SilverlineBase.getInstance().setRegularBusStop(busStop);
					}
				}
			} else {
				// Outside modeWalk, rows are either station search results or Train favourites.
				if (parent.getItemAtPosition(position) instanceof TrainStopItem) {
					OpTrainStation station = ((TrainStopItem) parent
							.getItemAtPosition(position)).getStation();

					if (searchPosition == AppConstants.typeNone) {
						SilverlineBase.getInstance()
								.setUserLocationTrainStation(station);
					} else if (searchPosition == AppConstants.typeFirst) {
						SilverlineBase.getInstance().setOpTrainStation(station);
					}
				} else if (parent.getItemAtPosition(position) instanceof FavouriteItem) {
					// The favourite is rebuilt as an OpTrainStation; its station id and distance
					// are parsed with Integer.parseInt, so a non-integer value throws out of
					// onItemClick.
					Train train = ((FavouriteItem) parent
							.getItemAtPosition(position)).getTrain();

					OpTrainStation station = new OpTrainStation(
							"OpTrainStation");
					station.setName(train.getName());
					station.setTrainStationId(Integer.parseInt(train
							.getStation_id()));
					station.setTrainStationCode(train.getStation_code());
					station.setTrainStationColor(train.getStation_color());
					station.setDistance(Integer.parseInt(train.getDistance()));
					station.setLatitude(train.getLattitude());
					station.setLongitude(train.getLongitude());

					if (searchPosition == AppConstants.typeNone) {
						SilverlineBase.getInstance()
								.setUserLocationTrainStation(station);
					} else if (searchPosition == AppConstants.typeFirst) {
						SilverlineBase.getInstance().setOpTrainStation(station);
					}
				}
			}

			// Reuses the launching intent as the result, marked as a picked item rather than the
			// user's location.
			final Intent i = getActivity().getIntent();
			i.putExtra(USER_LOCATION_OPTION_EXTRA, false);
			getActivity().setResult(Activity.RESULT_OK, i);
			finishActivity();
		} else if (searchType == AppConstants.typeCar
				|| searchType == AppConstants.typeBike) {
			final Intent i = getActivity().getIntent();
			// A bus favourite is already a Buses, so it goes into the result as it is.
			if (viewType == AppConstants.modeWalk
					&& parent.getItemAtPosition(position) instanceof FavouriteItem) {
				i.putExtra(AddFavouriteFragment.dataResultKey,
						(Parcelable) ((FavouriteItem) parent
								.getItemAtPosition(position)).getBuses());
			} else if (viewType == AppConstants.modeWalk) {
				RegularBusStop busStop = ((BusStopItem) parent
						.getItemAtPosition(position)).getBusStop();
				// A search hit is repacked as a Buses with the integer distance as text, e.g. 250
				// becomes "250", so the caller always receives a Buses Parcelable.
				Object busData = new Buses("", busStop.getDescription(),
						busStop.getBusStopId(), "" + busStop.getDistance(),
						busStop.getLatitude(), busStop.getLongitude(),
						busStop.getStreetName(), "");
				i.putExtra(AddFavouriteFragment.dataResultKey,
						(Parcelable) busData);

			} else {
				// For trains the choice goes to SilverlineBase, and the result intent carries no
				// item; the distance is not copied in this branch.
				if (parent.getItemAtPosition(position) instanceof FavouriteItem) {
					Train train = ((FavouriteItem) parent
							.getItemAtPosition(position)).getTrain();

					OpTrainStation station = new OpTrainStation(
							"OpTrainStation");
					station.setName(train.getName());
					station.setTrainStationId(Integer.parseInt(train
							.getStation_id()));
					station.setTrainStationCode(train.getStation_code());
					station.setTrainStationColor(train.getStation_color());
					station.setLatitude(train.getLattitude());
					station.setLongitude(train.getLongitude());

					if (searchPosition == AppConstants.typeNone) {
						SilverlineBase.getInstance()
								.setUserLocationTrainStation(station);
					} else if (searchPosition == AppConstants.typeFirst) {
						SilverlineBase.getInstance().setOpTrainStation(station);
					}
				} else if (parent.getItemAtPosition(position) instanceof TrainStopItem) {
					OpTrainStation station = ((TrainStopItem) parent
							.getItemAtPosition(position)).getStation();

					if (searchPosition == AppConstants.typeNone) {
						SilverlineBase.getInstance()
								.setUserLocationTrainStation(station);
					} else if (searchPosition == AppConstants.typeFirst) {
						SilverlineBase.getInstance().setOpTrainStation(station);
					}
				}
			}

			// Bike searches collapse the search field before the screen closes.
			if (searchType == AppConstants.typeBike) {
				searchMenuItem.collapseActionView();
			}

			// Car and bike searches return RESULT_OK with the launching intent.
			getActivity().setResult(Activity.RESULT_OK, i);
			finishActivity();
		}
	}

	/**
	 * Long Press Listener for ListView
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// A long press on a favourite expands all favourite rows into selection state and starts
		// the contextual action mode.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
										int position, long id) {

			boolean handled = false;

			// Offset the position for the list header
			if (viewType == AppConstants.modeWalk && searchPosition == AppConstants.typeNone) {
					// Turns the ListView position into an adapter index by subtracting one header
					// row; for example, the first favourite below the header has position 1 and
					// index 0.
					position--;
			}

			// Only favourites start selection; a long press on any other row is not consumed.
			if (adapter.getItem(position) instanceof FavouriteItem) {

				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i) instanceof FavouriteItem) {
						((FavouriteItem) adapter.getItem(i)).setExpanded(true);
					}
					handled = true;
				}

				if (handled) {
					// The adapter is refreshed so the expanded rows redraw before the action mode
					// appears.
					adapter.notifyDataSetChanged();
					// Start the CAB using the ActionMode.Callback defined below
					actionMode = getOneMobiActivity().startActionMode(
							actionModeCallback);
					view.setSelected(true);
				}
			}

			// The long press is reported as consumed only when selection mode starts.
			return handled;
		}
	};

	/**
	 * Defines callbacks for CAB selection
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			mode.setTitle("Delete");
			// The action mode shows a menu whose menudelete entry triggers the deletion below.
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.fav_actionmode, menu);
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Reloads the list when the mode ends, which collapses the rows and drops any deleted
			// favourites.
			loadItems();
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the action mode that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = false;

			switch (item.getItemId()) {
				case R.id.menudelete:
					if (viewType == AppConstants.modeWalk) {
						// Deletes every favourite whose isVisible() is true, first from the
						// database and then its image file; the result of File.delete is ignored.
						adapter.setNotifyOnChange(true);
						File fdelete;
						ArrayList<Buses> busesDelete = new ArrayList<Buses>();

						for (int i = 0; i < adapter.getCount(); i++) {
							if (adapter.getItem(i) instanceof FavouriteItem) {
								if (((FavouriteItem) adapter.getItem(i)).isVisible()) {
									busesDelete.add(((FavouriteItem) adapter.getItem(i)).getBuses());
								}
							}
						}

						DbUtil.deleteBuses(busesDelete, DbUtil.getHelper(appContext));

						for (int i = 0, n = busesDelete.size(); i < n; i++) {
							fdelete = new File(busesDelete.get(i).getImagePath());
							fdelete.delete();
						}

					} else if (viewType == AppConstants.modeBus) {

						// Same steps for Train favourites in modeBus.
						adapter.setNotifyOnChange(true);
						File fdelete;
						ArrayList<Train> trainDelete = new ArrayList<Train>();

						for (int i = 0; i < adapter.getCount(); i++) {
							if (adapter.getItem(i) instanceof FavouriteItem) {
								if (((FavouriteItem) adapter.getItem(i)).isVisible()) {
									trainDelete.add(((FavouriteItem) adapter.getItem(i)).getTrain());
								}
							}
						}

						DbUtil.deleteTrains(trainDelete, DbUtil.getHelper(appContext));

						for (int i = 0, n = trainDelete.size(); i < n; i++) {
							fdelete = new File(trainDelete.get(i).getImagePath());
							fdelete.delete();
						}
					}

					// Finishing the mode triggers onDestroyActionMode, which reloads the list.
					mode.finish();
					result = true;
					break;
			}

			return result;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up button returns to the parent activity declared for this one.
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(getActivity());

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Filters the saved trains and train stations for a train search
	 */
	class TrainSearchFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Lower-casing with Locale.US makes the match case-insensitive; a query "AB" becomes
			// "ab" and matches a name "Xab".
			String id = prefix.toString().toLowerCase(Locale.US);

			FilterResults results = new FilterResults();
			List<Item> newTrains = new ArrayList<Item>();

			try {
				// Favourites match on name, person name or station code; stations match on name or
				// station code. Favourites are listed first.
				if (trains != null && trains.size() > 0) {
					if (id != null && id.toString().length() > 0) {
						ArrayList<Train> trainsCopy = new ArrayList<Train>();
						// Each source list is copied while holding the lock of this filter object,
						// and the loop runs over the copy.
						synchronized (this) {
							trainsCopy.addAll(trains);
						}
						for (Train b : trainsCopy) {
							if (b.getName().toLowerCase(Locale.US)
									.contains(id)
									|| b.getPersonName()
											.toLowerCase(Locale.US)
											.contains(id)
									|| b.getStation_code()
											.toLowerCase(Locale.US)
											.contains(id)) {
								newTrains.add(new FavouriteItem(b));
							}
						}
					} else {
						// An empty query lists every favourite and every station.
						synchronized (this) {
							for (Train trainInside : trains) {
								newTrains.add(new FavouriteItem(trainInside));
							}
						}
					}
				}

				if (trainStations != null && trainStations.size() > 0) {
					if (id != null && id.toString().length() > 0) {
						ArrayList<OpTrainStation> trainStationsCopy = new ArrayList<OpTrainStation>();
						synchronized (this) {
							trainStationsCopy.addAll(trainStations);
						}
						for (OpTrainStation trainStop : trainStationsCopy) {
							if (trainStop.getName().toLowerCase(Locale.US)
									.contains(id)
									|| trainStop.getTrainStationCode()
											.toLowerCase(Locale.US)
											.contains(id)) {
								newTrains.add(new TrainStopItem(trainStop,
										true, createItemClickListener(trainStop)));
							}
						}
					} else {
						synchronized (this) {
							for (OpTrainStation trainStation : trainStations) {
								newTrains.add(new TrainStopItem(trainStation,
										true,
										createItemClickListener(trainStation)));
							}
						}
					}
				}
			} catch (IndexOutOfBoundsException ioob) {
			}

			// If an IndexOutOfBoundsException cut the loops short, the results hold the rows
			// collected up to that point.
			results.count = newTrains.size();
			results.values = newTrains;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults results) {
			// The old adapter is cleared, and a new adapter built from the filtered rows replaces
			// it.
			adapter.clear();
			if (results != null) {
				try {
					List<Item> lista;
					lista = (List<Item>) results.values;
					adapter = new StripedItemAdapter(appContext, lista);
					listView.setAdapter(adapter);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Filters the searched bus stops or saved buses for a bus stop search
	 */
	class BusStopFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The query is lower-cased with Locale.US for case-insensitive substring matching.
			String id = constraint.toString().toLowerCase(Locale.US);

			FilterResults results = new FilterResults();

			// The source is the last search's bus stops when search results are shown, and the
			// saved favourites otherwise.
			if (!showingSavedResults) {
				try {
					if (busStops != null && busStops.size() > 0) {

						// A first entry with empty description and street name is treated as a
						// no-data reply; null results make publishResults clear the list.
						if (busStops.get(0).getDescription().equals("")
								&& busStops.get(0).getStreetName().equals("")) {
							results = null;
						}

						// Wild card case
						else if (id != null && id.toString().length() > 0) {

							// Stops match on description, street name or bus stop id; e.g. "123"
							// matches any stop whose id contains "123".
							ArrayList<RegularBusStop> busstops = new ArrayList<RegularBusStop>();
							ArrayList<RegularBusStop> busstopsCopy = new ArrayList<RegularBusStop>();

							synchronized (this) {
								busstopsCopy.addAll(busStops);
							}
							for (RegularBusStop b : busstopsCopy) {
								if (b.getDescription().toLowerCase(Locale.US)
										.contains(id)
										|| b.getStreetName()
												.toLowerCase(Locale.US)
												.contains(id)
										|| b.getBusStopId()
												.toLowerCase(Locale.US)
												.contains(id)) {
									busstops.add(b);
								}
							}

							results.count = busstops.size();
							results.values = busstops;
						}

						else {
							// An empty query passes the whole list itself, not a copy.
							synchronized (this) {
								results.values = busStops;
								results.count = busStops.size();
							}
						}
					}
				} catch (IndexOutOfBoundsException ioob) {
				}

			} else {
				try {
					if (buses != null && buses.size() > 0) {
						// Favourites get the same no-data check but match only on person name and
						// street name.
						if (buses.get(0).getPersonName().equals("")
								&& buses.get(0).getStreetname().equals("")) {
							results = null;
						}

						// Wild card case
						else if (id != null && id.toString().length() > 0) {

							ArrayList<Buses> busstops = new ArrayList<Buses>();
							ArrayList<Buses> busstopsCopy = new ArrayList<Buses>();

							synchronized (this) {
								busstopsCopy.addAll(buses);
							}
							for (Buses b : busstopsCopy) {
								if (b.getPersonName().toLowerCase(Locale.US)
										.contains(id)
										|| b.getStreetname()
												.toLowerCase(Locale.US)
												.contains(id)) {
									busstops.add(b);
								}
							}

							results.count = busstops.size();
							results.values = busstops;
						}

						else {
							synchronized (this) {
								results.values = buses;
								results.count = buses.size();
							}
						}
					}
				} catch (IndexOutOfBoundsException ioob) {
				}
			}

			// May be null, which publishResults treats as "clear the list".
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// showingSavedResults is read again here, so the rows are built for the mode in effect
			// when results arrive.
			adapter.clear();
			if (results != null) {

				if (!showingSavedResults) {

					try {
						ArrayList<RegularBusStop> lista;

						lista = (ArrayList<RegularBusStop>) results.values;

						List<Item> items = new ArrayList<Item>();

						boolean clickable = true;
						// Bus stop rows are not clickable for bike searches.
						if (searchType == AppConstants.typeBike) {
							clickable = false;
						}

						// Search hits become BusStopItem rows, each with its own add-favourite or
						// street-view dialog listener.
						for (RegularBusStop bus : lista) {
							items.add(new BusStopItem(bus, clickable,
									createItemClickListener(bus), true));
						}

						adapter = new StripedItemAdapter(appContext, items);
						listView.setAdapter(adapter);

					} catch (Exception e) {
					}

				} else {

					try {
						ArrayList<Buses> lista;

						lista = (ArrayList<Buses>) results.values;

						List<Item> items = new ArrayList<Item>();

						// Saved favourites become FavouriteItem rows.
						for (Buses bus : lista) {
							items.add(new FavouriteItem(bus));
						}
						
						adapter = new StripedItemAdapter(appContext, items);
						listView.setAdapter(adapter);
					} catch (Exception e) {
					}

				}

			} else {
				// A null result leaves the list empty.
				adapter.clear();
			}
		}
	}

	@Override
	public void onResume() {
		// Every return to the foreground re-reads the database, except for bike searches.
		super.onResume();

		if (searchType != AppConstants.typeBike) {
			loadItems();
		}

		if (searchMenuItem != null) {
			// Collapses the search field if the menu has been created.
			searchMenuItem.collapseActionView();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are wired only once the fragment's layout exists.
		initViews();
	}

	/**
	 * Async Task
	 */
	class SearchTask extends FragmentBoundTask {

		OneMapSearch dbHelper;
		ArrayList<RegularBusStop> results;
		String query;

		/**
		 * Holds the query for one lookup; call runs loadResults, and onSuccess passes its result
		 * to updateUi.
		 */
		protected SearchTask(Context ctx, String s) {
			super(ctx);
			this.query = s;
			dbHelper = new OneMapSearch(ctx);
		}

		/**
		 * Always returns null; the outcome is left in the results field or in trainStations for
		 * updateUi to read.
		 */
		public Void loadResults() {

			try {
				if (viewType == AppConstants.modeWalk) {
					// A query that CheckUtils.isInteger accepts and that is 5 or 6 characters long
					// is looked up as bus stop keywords, e.g. "12345"; "1234" or any word goes to
					// address lookup.
					if (CheckUtils.isInteger(query)
							&& (query.length() == 5 || query.length() == 6)) {
						results = (ArrayList<RegularBusStop>) soapService
								.getBusStopsByKeywords(query);
					} else {
						// address search
						ArrayList<OneMapAddress> oneMapAddressResults = (ArrayList<OneMapAddress>) soapService
								.getAddressLookup(query);
						if (oneMapAddressResults != null) {
							int oneMapAddressResultSize = oneMapAddressResults
									.size();
							results = new ArrayList<RegularBusStop>();
							for (int i = 0; i < oneMapAddressResultSize; i++) {
								OneMapAddress oneMapAddress = oneMapAddressResults
										.get(i);
								// Each address becomes a RegularBusStop with only street name and
								// coordinates, so it passes the no-data check as long as its
								// street name is not empty.
								RegularBusStop busStop = new RegularBusStop("");
								busStop.setStreetName(oneMapAddress
										.getSearchVal());
								busStop.setLatitude(oneMapAddress.getLatitude());
								busStop.setLongitude(oneMapAddress
										.getLongitude());
								busStop.setDescription("");
								busStop.setBusStopId("");
								results.add(busStop);
							}
						} else {
							Toast.makeText(getActivity(), emptyMessage,
									Toast.LENGTH_LONG).show();
						}

					}
				} else {
					// A submitted query searches stations by address. Otherwise the full station
					// list is fetched, sorted by name, cached in SilverlineBase, and written over
					// the database table.
					if (trainSearchSubmitted) {
						trainStations = (ArrayList<OpTrainStation>) soapService
								.getOpTrainStationsByAddress(query);
					} else {
						trainStations = (ArrayList<OpTrainStation>) soapService
								.getOpTrainStationsExt();
						if (trainStations != null) {
							Collections.sort(trainStations,
									new TrainStationNameComparator());
							SilverlineBase.getInstance()
									.setSearchTrainStations(trainStations);
							DbUtil.deleteAllOpTrains(DbUtil
									.getHelper(appContext));
							DbUtil.insertOpTrainList(trainStations,
									DbUtil.getHelper(appContext));
						}

					}
				}
			} catch (Throwable t) {
				// A failed address search leaves trainStations null, which makes updateUi show
				// emptyMessage; on other failures the previous stations stay.
				if (trainSearchSubmitted) {
					trainStations = null;
				}
			}

			return null;
		}

		protected void updateUi(Void v) {
			// Stops the spinner, removes the location header, and switches the screen to
			// search-results mode.
			refreshLayout.setRefreshing(false);
			showUseMyLocationHeader(false);
			showingSavedResults = false;

			ArrayList<Item> items = new ArrayList<Item>();

			if (viewType == AppConstants.modeWalk) {

				// A null results field means no usable lookup reply, so a toast appears and the
				// list is left as it was.
				if (results != null) {

					// Inaccurate results
					if (results.size() <= 0 || results == null) {
						Utils.showShortToast(getActivity(), noBusStopsMessage);
					} else {
						// Check for a String return value, indicating an error
						if (results.get(0).getDescription().equals("")
								&& results.get(0).getStreetName().equals("")) {
							Utils.showShortToast(getActivity(),
									noBusStopsMessage);
						} else { // Success with Data						
							// Stores the results so filtering and loadItems can rebuild from them
							// later.
							busStops = results;

							boolean clickable = true;
							if (searchType == AppConstants.typeBike) {
								clickable = false;
							}

							for (RegularBusStop busStop : busStops) {
								items.add(new BusStopItem(busStop, clickable,
										createItemClickListener(busStop), true));
							}
						}

						// Search hits replace the whole list, favourites included.
						adapter = new StripedItemAdapter(getContext(), items);
						listView.setAdapter(adapter);
					}

				} else {
					Utils.showShortToast(getActivity(), emptyMessage);
				}

			} else {

				// An empty station result returns early and keeps the current list; a null result
				// shows the toast and then falls through with no rows, clearing the list.
				if (trainSearchSubmitted) {
					if (trainStations != null) {
						if (trainStations.size() <= 0) {
							// No results: keep the current list
							return;
						} else {
							for (OpTrainStation trainStation : trainStations) {
								items.add(new TrainStopItem(trainStation, true,
										createItemClickListener(trainStation)));
							}
						}
					} else {
						Utils.showShortToast(getActivity(), emptyMessage);
					}
				} else {

					// After a refresh, the list is rebuilt from the database: favourites first,
					// then stations. With zero stations it returns early; after an exception,
					// whatever rows were collected are shown.
					try {
						ArrayList<Train> savedTrains = (ArrayList<Train>) DbUtil
								.GetTrain(DbUtil.getHelper(appContext));

						if (savedTrains != null) {
							for (Train train : savedTrains) {
								items.add(new FavouriteItem(train));
							}
						}

						trainStations = (ArrayList<OpTrainStation>) DbUtil
								.GetTrainsList(DbUtil.getHelper(appContext));

						if (trainStations.size() <= 0) {
							// No stations: keep the current list
							return;
						} else {
							for (OpTrainStation trainStation : trainStations) {
								items.add(new TrainStopItem(trainStation, true,
										createItemClickListener(trainStation)));
							}
						}

					} catch (Throwable t) {
					}
				}

				// The new adapter replaces the list contents for both train paths that reach this
				// line.
				adapter = new StripedItemAdapter(getContext(), items);
				listView.setAdapter(adapter);
			}
		}

		@Override
		public Fragment getFragment() {
			// Supplies this fragment to FragmentBoundTask.
			return SearchFragment.this;
		}

		@Override
		public Object call() {
			return loadResults();
		}

		@Override
		protected void onFinally() {
			// No cleanup beyond the base class.
			super.onFinally();

		}

		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();
			// Shows the refresh spinner before the lookup starts; updateUi turns it off.
			refreshLayout.setRefreshing(true);
		}

		@Override
		protected void onSuccess(Object result) {
			// loadResults always returns null, so the cast to Void never fails.
			updateUi((Void) result);
		}
	}
}
