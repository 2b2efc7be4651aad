/*
 * Shows taxi stands and taxi operators in two tabs, and copies the chosen stands into the shared
 * MapInfo for the map view. The stands tab has two modes. In nearby mode a single location fix
 * makes onLocationChanged execute LoadStandsTask with longitude, latitude and radius. In
 * all-stands mode a cached full list is bound to a filterable adapter. The operators tab runs
 * LoadCompaniesTask, and tapping an operator runs LoadCompanyDetailTask. The tasks write into
 * fragment fields that their onPostExecute then binds to lists; onAttach must precede
 * onCreateView, and listeners live between onResume and onStop.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;
import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;
import com.ncs.onemobi.listview.widget.item.SubtitleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.TaxiCompanyAdapter;
import sg.gov.lanvanix.mytransport.adapter.TaxiStandAdapter;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.ImageItem;
import sg.gov.lanvanix.mytransport.listitem.TaxiEstimateItem;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;
import sg.gov.lanvanix.mytransport.i.LocationHelper;
import sg.gov.lanvanix.mytransport.i.LocationService;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;
import sg.gov.lanvanix.mytransport.webservice.TaxiOperator;
import sg.gov.lanvanix.mytransport.webservice.TaxiOperatorDetail;
import sg.gov.lanvanix.mytransport.webservice.TaxiOperatorDetailContent;
import sg.gov.lanvanix.mytransport.webservice.TaxiStand;

/**
 * The lint check is suppressed because of the two-argument constructor; the system recreates
 * fragments through the no-argument one, which leaves webService null.
 */
@SuppressLint("ValidFragment")
public class TaxiFragment extends Fragment implements LocationUpdateListener
{
	/**
	 * Each load creates a new task, because an AsyncTask instance can be executed only once; the
	 * field also lets the progress dialog cancel the running task.
	 */
	private LoadCompaniesTask			companiesTask;
	private LoadStandsTask				standsTask;
	private LoadCompanyDetailTask		companyDetailTask;
	private DatabaseHelper				contentProvider;
	/**
	 * These toolbar buttons belong to the host activity, not to rootView, so they outlive this
	 * fragment's view and are put back to a neutral state in onDestroyView.
	 */
	private ImageButton					refreshButton, lbsButton, cameraButton;
	private View						refreshSeparator, lbsSeparator, cameraSeparator;
	/**
	 * Search radius for nearby stands, parsed from a string resource in findViews and passed as
	 * the third argument of the nearby request.
	 */
	private Double						nearbyRadius;
	private AppPreferences				preferences;
	private AsyncImageView				searchCancelImage;
	/**
	 * Host activity, set by onAttach; the search box forwards taps to it with source
	 * "TaxiFragment", position -1 and no payload.
	 */
	ItemActionCallback					activityListener			= null;
	private ArrayAdapter<TaxiStand>		standsAdapter;
	/**
	 * Backs the all-stands adapter; Arrays.asList gives a fixed-size list view over the taxiStands
	 * array.
	 */
	private List<TaxiStand>				standsList;
	private RelativeLayout				searchBarContainer;
	/**
	 * Reassigned for each row while nearby rows are built, then to the tapped row in the click
	 * handler; its tag carries the TaxiStand.
	 */
	private SubtitleItem				selectedNearbyItem;

	/**
	 * Fused provider helper, used only when Play Services are available; kept so its updates can
	 * be removed after the first fix or on teardown.
	 */
	private sg.gov.lanvanix.mytransport.util.LocationHelper		fusedLocation;

	/**
	 * -1 means no tab chosen yet; setupTabs turns it into 0, the stands tab.
	 */
	private int							currentTabIndex				= -1;
	/**
	 * True lists stands around the current location; false lists the full, searchable set. It
	 * starts true, and several paths turn it off when location is disabled or unsupported.
	 */
	private boolean						nearbyMode					= true;

	// Tutorial additional
	private ImageButton					tutorialButton;
	private View						tutorialSeparator;
	/**
	 * Stops the tutorial button from opening a second showcase while one is visible; the
	 * showcase's hide callback resets it.
	 */
	private boolean						showcaseShowing				= false;
	private boolean						tutorialPending				= false;

	/**
	 * Handles the local "PERMISSION_EVENT" broadcast. If permission is granted and location is on,
	 * it prepares a stands task and requests a fix. If location is off, it only switches to
	 * all-stands mode without loading. A refusal shows the search bar and executes a stands task
	 * at once, without coordinates.
	 */
	private BroadcastReceiver			permissionReceiver			= new BroadcastReceiver()
																	{
																		@Override
																		public void onReceive(Context context, Intent intent)
																		{
																			boolean status = intent.getBooleanExtra(
																					"PERMISSION_EVENT_RESULT",
																					false);
																			if (status)
																			{
																				if (!LocationHelper.isLocationEnabled(TaxiFragment.this.context))
																				{
																					TaxiFragment.this.nearbyMode = false;
																					TaxiFragment.this.lbsButton
																							.setImageResource(R.drawable.lbs);
																					TaxiFragment.this.searchBarContainer
																							.setVisibility(View.VISIBLE);
																				}
																				else
																				{
																					TaxiFragment.this.nearbyMode = true;

																					TaxiFragment.this.standsTask = new LoadStandsTask();
																					TransportUtils
																							.showCancellableProgress(TaxiFragment.this.context,
																									"",
																									TaxiFragment.this.context
																											.getString(R.string.Loading),
																									TaxiFragment.this.standsTask);
																					// The prepared task is not executed here;
																					// onLocationChanged executes it once a fix arrives.
																					TaxiFragment.this.requestLocation(false);
																					TaxiFragment.this.lbsButton
																							.setImageResource(R.drawable.lbs_activated);
																				}

																			}
																			else
																			{
																				TaxiFragment.this.standsTask = new LoadStandsTask();
																				TransportUtils
																						.showCancellableProgress(TaxiFragment.this.context,
																								"",
																								TaxiFragment.this.context.getString(R.string.Loading),
																								TaxiFragment.this.standsTask);
																				TaxiFragment.this.lbsButton
																						.setImageResource(R.drawable.lbs);
																				TaxiFragment.this.searchBarContainer
																						.setVisibility(View.VISIBLE);
																				TaxiFragment.this.standsTask.execute();
																			}
																		}
																	};
	/**
	 * Opens the showcase only when none is showing; any error while opening it is swallowed.
	 */
	View.OnClickListener				tutorialClickListener		= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View v)
																		{
																			try
																			{
																				if (!TaxiFragment.this.showcaseShowing)
																					showShowcase();
																			}
																			catch (Throwable t)
																			{

																			}
																		}
																	};

	/**
	 * A tap on the search box is not handled locally but handed to the host through
	 * activityListener, so onAttach must have run.
	 */
	View.OnClickListener				searchClickListener			= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View view)
																		{
																			TaxiFragment.this.activityListener.onItemAction("TaxiFragment",
																					"TaxiFragment", -1, null);
																		}
																	};

	/**
	 * Resets the search: hides the cancel icon, clears the box and the stored text, runs the
	 * adapter filter with a single space, and clears the map data. It then restores MapInfo's
	 * nearby flag to match nearbyMode.
	 */
	View.OnClickListener				searchCancelClickListener	= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View v)
																		{
																			setSearchCancelVisible(false);
																			TaxiFragment.this.searchBox.setText("");
																			TaxiFragment.this.standsAdapter.getFilter().filter(" ");
																			// The stored text must be cleared because
																			// onCreateView and LoadStandsTask.onPostExecute both
																			// reapply any stored search text.
																			TaxiFragment.this.preferences.setSearchText((String) null);

																			MapInfo.getMyMapInfo().setInfo("TaxiFragment", null,
																					null);
																			if (TaxiFragment.this.nearbyMode)
																			{
																				MapInfo.getMyMapInfo().setNearby("true");
																				MapInfo.getMyMapInfo().setNearbyTag(true);
																			}
																			else
																			{
																				MapInfo.getMyMapInfo().setNearby("false");
																				MapInfo.getMyMapInfo().setNearbyTag(false);
																			}
																		}
																	};

	/**
	 * Static, so they outlive this instance; restoreView reads them to decide which layer to
	 * close, and onDestroyView resets all three.
	 */
	public static boolean				showingStandDetail			= false;
	public static boolean				showingCompanyDetail		= false;
	public static boolean				showingCameraView			= false;
	/**
	 * With location disabled the button always forces all-stands mode; otherwise it toggles
	 * nearbyMode. Both paths reload with RefreshData true, so loadData follows the mode chosen
	 * here instead of deriving it from location state.
	 */
	private View.OnClickListener		lbsClickListener			= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View v)
																		{
																			if (!LocationHelper.isLocationEnabled(TaxiFragment.this.context))
																			{
																				TaxiFragment.this.lbsButton
																						.setImageResource(R.drawable.lbs);
																				TaxiFragment.this.nearbyMode = false;
																				MapInfo.getMyMapInfo().setNearby("false");
																				loadData(true);
																			}
																			else
																			{
																				if (TaxiFragment.this.nearbyMode)
																				{
																					TaxiFragment.this.nearbyMode = false;
																				}
																				else
																				{
																					TaxiFragment.this.nearbyMode = true;
																				}

																				loadData(true);
																			}
																		}
																	};

	/**
	 * Drops the cached list for the visible content so the reload calls the web service. On the
	 * operators tab that is the operator key; otherwise it is the all-stands key, and only when
	 * not in nearby mode, since nearby results are never cached.
	 */
	private View.OnClickListener		refreshClickListener		= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View v)
																		{
																			if (TaxiFragment.this.currentTab
																					.equalsIgnoreCase("TaxiCompanies"))
																			{
																				SoapCaching.getSoapCaching(TaxiFragment.this.context)
																						.removeCache("TaxiCompanyFragment");
																			}
																			else if (!TaxiFragment.this.nearbyMode)
																			{
																				SoapCaching.getSoapCaching(TaxiFragment.this.context)
																						.removeCache("TaxiFragment");
																			}
																			loadData(true);

																			// The tutorial button is offered only when location
																			// permission is held.
																			if (TransportUtils
																					.hasLocationPermission(TaxiFragment.this.context))
																				setTutorialVisible(true);
																			else
																				setTutorialVisible(false);

																		}
																	};
	private View						standAndCompanyView;
	private View						companyDetailView;
	private EditText						searchBox;
	private TextView					companyNameText;
	private TextView					headerText;
	private TextView					estimatedTimeTitle;
	private TextView					estimatedTimeText;
	private ListView					standDetailList;
	private mtcAsyncImageView			standImage;
	private View      standDetailView;
	private ListView					standsListView;
	private ListView					companyList;
	private ListView					companyDetailList;
	private View						listContainer;
	private TaxiCompanyAdapter			companyAdapter;

	private List<Item>					standDetailItems;
	private List<Item>					companyDetailItems;
	private TaxiOperator[]				taxiCompanies;
	private TaxiStand[]					taxiStands;
	private Context						context;
	private ItemAdapter					standDetailAdapter;
	private TabHost.TabSpec				tabSpec;
	private TabHost						tabHost;

	private View						rootView;
	private LocationService				locationFinder;
	private LocationUpdateListener		locationListener;
	private ItemAdapter					nearbyStandsAdapter;
	private ItemAdapter					companyDetailAdapter;
	private String						currentTab;

	/**
	 * Runs on each tab switch. It enables search and the tutorial according to permission and
	 * records the tab id that loadData reads. It then gives both lists empty adapters so the
	 * previous tab's rows do not linger while the new load runs. The stands tab then shows lbs and
	 * search; the operators tab hides lbs, search and the tutorial.
	 */
	private TabHost.OnTabChangeListener	tabChangeListener			= new TabHost.OnTabChangeListener()
																	{
																		@Override
																		public void onTabChanged(String tabId)
																		{
																			if (TransportUtils
																					.hasLocationPermission(TaxiFragment.this.context))
																			{
																				TaxiFragment.this.searchBox.setEnabled(true);
																				setTutorialVisible(true);
																			}
																			else
																			{
																				TaxiFragment.this.searchBox.setEnabled(false);
																				setTutorialVisible(false);
																			}

																			// Must be set before loadData at the end, which
																			// picks the task by comparing currentTab with
																			// "TaxiCompanies".
																			TaxiFragment.this.currentTab = tabId;
																			TaxiFragment.this.standsListView
																					.setAdapter(new ItemAdapter(
																							TaxiFragment.this.context));
																			TaxiFragment.this.companyList
																					.setAdapter(new ItemAdapter(
																							TaxiFragment.this.context));
																			if (TaxiFragment.this.currentTab
																					.equals("TaxiStands"))
																			{
																				setRefreshVisible(true);
																				setLbsVisible(true);
																				TaxiFragment.this.searchBarContainer
																						.setVisibility(View.VISIBLE);
																				TaxiFragment.this.standsListView
																						.setVisibility(View.VISIBLE);
																				TaxiFragment.this.companyList
																						.setVisibility(View.GONE);
																				if (LocationHelper.isLocationSupported(TaxiFragment.this.context))
																					setTutorialVisible(true);
																			}
																			else
																			{
																				setRefreshVisible(true);
																				setLbsVisible(false);
																				TaxiFragment.this.standsListView
																						.setVisibility(View.GONE);

																				TaxiFragment.this.companyList
																						.setVisibility(View.VISIBLE);
																				TaxiFragment.this.searchBarContainer
																						.setVisibility(View.GONE);
																				setTutorialVisible(false);

																			}
																			loadData(true);
																		}
																	};

	/**
	 * Position 0 is ignored, and any other position indexes taxiCompanies directly, so the
	 * operator adapter's rows must line up with that array. Errors, such as an index past the end,
	 * are swallowed.
	 */
	private AdapterView.OnItemClickListener	companyItemClickListener	= new AdapterView.OnItemClickListener()
																	{
																		@Override
																		public void onItemClick(AdapterView<?> parent, View view,
																				int position, long id)
																		{
																			try
																			{

																				setTutorialVisible(false);
																				if (position != 0)
																					showCompanyDetail(TaxiFragment.this.taxiCompanies[position]);
																			}
																			catch (Throwable t)
																			{

																			}
																		}
																	};

	/**
	 * Builds the stand detail page. In nearby mode the stand comes from the tapped row's tag;
	 * otherwise it comes from standsAdapter, whose getItem follows the currently filtered list.
	 */
	private AdapterView.OnItemClickListener	standItemClickListener		= new AdapterView.OnItemClickListener()
																	{

																		@Override
																		public void onItemClick(AdapterView<?> parent, View view,
																				int position, long id)
																		{
																			try
																			{

																				setLbsVisible(false);
																				setTutorialVisible(false);
																				// Set first so restoreView knows that a back step
																				// must return to the list.
																				TaxiFragment.showingStandDetail = true;
																				TaxiStand stand = null;

																				if (TaxiFragment.this.nearbyMode)
																				{
																					TaxiFragment.this.selectedNearbyItem = (SubtitleItem) TaxiFragment.this.nearbyStandsAdapter
																							.getItem(position);
																					stand = (TaxiStand) (TaxiFragment.this.selectedNearbyItem
																							.getTag());
																				}
																				else
																				{
																					stand = TaxiFragment.this.standsAdapter
																							.getItem(position);
																				}

																				// Each tap starts a fresh list. An ImageItem is
																				// placed first only when the stand has a non-empty
																				// image URL, and that case also reveals the camera
																				// button.
																				TaxiFragment.this.standDetailItems = new ArrayList<Item>();

																				if ((stand.getImageUrl() != null)
																						&& !stand.getImageUrl().isEmpty())
																				{
																					setCameraVisible(true);
																					TaxiFragment.this.standDetailItems
																							.add(new ImageItem(stand.getImageUrl(),
																									stand.getImageTimeStamp()));
																				}
																				TaxiFragment.this.headerText.setText(stand
																						.getDescription());
																				TaxiFragment.this.estimatedTimeTitle
																						.setVisibility(View.GONE);
																				// The rows come in title and value pairs: location
																				// code, shelter, barrier-free access, type and
																				// capacity.
																				TaxiFragment.this.standDetailItems
																						.add(new SeparatorItem(
																								TaxiFragment.this
																										.getResources()
																										.getString(
																												R.string.taxi_locationCode)));
																				TaxiFragment.this.standDetailItems
																						.add(new DescriptionItem(stand
																								.getLocationCode()));
																				TaxiFragment.this.standDetailItems
																						.add(new SeparatorItem(
																								TaxiFragment.this
																										.getResources()
																										.getString(
																												R.string.taxi_shelter)));
																				TaxiFragment.this.standDetailItems
																						.add(new DescriptionItem(stand.getShelter()));
																				TaxiFragment.this.standDetailItems
																						.add(new SeparatorItem(
																								TaxiFragment.this
																										.getResources()
																										.getString(
																												R.string.taxi_barrier_free_access)));
																				TaxiFragment.this.standDetailItems
																						.add(new DescriptionItem(stand
																								.getBarrierFreeAccess()));
																				TaxiFragment.this.standDetailItems
																						.add(new SeparatorItem(
																								TaxiFragment.this
																										.getResources()
																										.getString(
																												R.string.taxi_type)));
																				TaxiFragment.this.standDetailItems
																						.add(new DescriptionItem(stand.getType()));
																				TaxiFragment.this.standDetailItems
																						.add(new SeparatorItem(
																								TaxiFragment.this
																										.getResources()
																										.getString(
																												R.string.taxi_capacity)));
																				// Capacity is concatenated with " Lots", so a
																				// capacity of 8 reads "8 Lots".
																				TaxiFragment.this.standDetailItems
																						.add(new DescriptionItem(stand
																								.getCapacity() + " Lots"));
																				// The wait time section is added only when the
																				// description is not the empty string; a null
																				// description throws here, and the outer catch
																				// abandons the page.
																				if (!stand.getWaitTimeDescription()
																						.equals(""))
																				{
																					TaxiFragment.this.standDetailItems
																							.add(new SeparatorItem(
																									TaxiFragment.this
																											.getResources()
																											.getString(
																													R.string.taxi_estimated_time_title)));
																					TaxiFragment.this.standDetailItems
																							.add(new TaxiEstimateItem(
																									stand.getWaitTimeDescription(),
																									stand.getWaitTimeColor()));
																				}

																				TaxiFragment.this.standDetailAdapter = new ItemAdapter(
																						TaxiFragment.this.context,
																						TaxiFragment.this.standDetailItems);
																				TaxiFragment.this.standDetailList
																						.setAdapter(TaxiFragment.this.standDetailAdapter);
																				TaxiFragment.this.listContainer
																						.setVisibility(View.GONE);
																				TaxiFragment.this.standDetailView
																						.setVisibility(View.VISIBLE);

																				// The image URL and wait time are stored as view
																				// tags so cameraClickListener can read them later
																				// without keeping the stand.
																				TaxiFragment.this.standDetailView.setTag(
																						R.string.taxiImageUrl,
																						stand.getImageUrl());
																				TaxiFragment.this.standDetailView.setTag(
																						R.string.taxiWaittingTime,
																						stand.getImageWaitTime());

																				// The map gets a one-element array, so it shows only
																				// the selected stand, titled with its description.
																				MapInfo.getMyMapInfo().setInfo(
																						"TaxiFragment",
																						new TaxiStand[]
																						{ stand }, stand.getDescription());

																				AnalyticsTracker.trackScreenView(
																						TaxiFragment.this.getActivity(),
																						"Taxi_taxistand_detail");
																			}
																			catch (Throwable t)
																			{

																			}
																		}
																	};

	/**
	 * Swaps the detail list for the stand photo. The estimated time header appears only when a
	 * wait time tag exists, formatted with the device locale. The flags move from stand detail to
	 * camera view so restoreView steps back exactly one layer.
	 */
	private View.OnClickListener		cameraClickListener			= new View.OnClickListener()
																	{
																		@Override
																		public void onClick(View v)
																		{

																			AnalyticsTracker.trackScreenView(TaxiFragment.this
																					.getActivity(),
																					"Taxi_taxicompany_detail_camera");
																			TaxiFragment.this.standDetailList.setVisibility(View.GONE);
																			TaxiFragment.this.standImage.setVisibility(View.VISIBLE);
																			if (TaxiFragment.this.standDetailView
																					.getTag(R.string.taxiWaittingTime) != null)
																			{
																				TaxiFragment.this.estimatedTimeText
																						.setVisibility(View.VISIBLE);
																				TaxiFragment.this.estimatedTimeTitle
																						.setVisibility(View.VISIBLE);
																				TaxiFragment.this.headerText
																						.setVisibility(View.GONE);
																				TaxiFragment.this.estimatedTimeText
																						.setText(String
																								.format(TaxiFragment.this.context
																										.getResources()
																										.getConfiguration().locale,
																										TaxiFragment.this.context
																												.getString(R.string.taxi_estimated_time),
																										TaxiFragment.this.standDetailView
																												.getTag(R.string.taxiWaittingTime)));
																			}
																			setCameraVisible(false);
																			setLbsVisible(false);
																			TaxiFragment.showingCameraView = true;
																			TaxiFragment.showingStandDetail = false;
																			TaxiFragment.this.standImage
																					.setDefaultImageResource(R.drawable.loading);
																			TaxiFragment.this.standImage
																					.setUrl((String) (TaxiFragment.this.standDetailView
																							.getTag(R.string.taxiImageUrl)));
																		}
																	};

	/**
	 * Used when the system recreates the fragment; webService and contentProvider then stay null.
	 */
	public TaxiFragment()
	{
		super();
	}

	/**
	 * Supplies the web service that all three load tasks call.
	 */
	public TaxiFragment(TransportApiClient webService, DatabaseHelper content)
	{
		super();
		this.webService = webService;
		this.contentProvider = content;
	}

	/**
	 * Inflates the tab indicator with a null parent, so layout parameters on the layout's root
	 * element are not applied.
	 */
	private View createTabView(final Context context, final String text)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tabText);
		tv.setText(text);
		return view;
	}

	/**
	 * Overwrites the shared tabSpec field on each call; callers use the returned spec.
	 */
	private TabHost.TabSpec createTabSpec(String tag, int idTabText, int idFrame)
	{
		this.tabSpec = this.tabHost.newTabSpec(tag);

		this.tabSpec.setIndicator(this.createTabView(this.context, this.getResources().getString(idTabText)));

		this.tabSpec.setContent(idFrame);
		return this.tabSpec;
	}

	/**
	 * Fragment views come from rootView, but toolbar buttons come from the host activity, so the
	 * activity layout must contain those ids and getActivity must be non-null. Tutorial visibility
	 * is changed only when location is supported.
	 */
	private void findViews()
	{
		this.companyNameText = (TextView) this.rootView.findViewById(R.id.taxiCompany_name);
		this.standAndCompanyView = this.rootView.findViewById(R.id.taxiStandAndCompanyView);
		this.companyDetailView = this.rootView.findViewById(R.id.taxiCompany_detailView);
		this.headerText = (TextView) this.rootView.findViewById(R.id.General_Fragment_Header_col_1);
		this.estimatedTimeText = (TextView) this.rootView.findViewById(R.id.Taxi_estimated_time);
		this.estimatedTimeTitle = (TextView) this.rootView.findViewById(R.id.Taxi_estimated_time_title);
		this.listContainer = this.rootView.findViewById(R.id.taxiListView);
		this.standDetailView = this.rootView.findViewById(R.id.taxiStandDetailView);
		this.standsListView = (ListView) this.rootView.findViewById(R.id.taxi_standsList);
		this.companyList = (ListView) this.rootView.findViewById(R.id.taxi_companyList);
		this.standDetailList = (ListView) this.rootView.findViewById(R.id.taxiStand_details);
		this.companyDetailList = (ListView) this.rootView.findViewById(R.id.taxiCompany_detail);
		this.standImage = (mtcAsyncImageView) this.rootView.findViewById(R.id.taxiStand_image);
		this.tabHost = (TabHost) this.rootView.findViewById(android.R.id.tabhost);

		this.refreshButton = (ImageButton) this.getActivity().findViewById(R.id.refresh_button);
		this.refreshSeparator = this.getActivity().findViewById(R.id.refresh_button_separator);

		this.lbsButton = (ImageButton) this.getActivity().findViewById(R.id.lbs_button);
		this.lbsSeparator = this.getActivity().findViewById(R.id.lbs_button_separator);

		this.cameraButton = (ImageButton) this.getActivity().findViewById(R.id.camera_button);
		this.cameraSeparator = this.getActivity().findViewById(R.id.camera_button_separator);

		// Double.parseDouble throws if the resource text is not a number, which would abort view
		// creation.
		this.nearbyRadius = Double.parseDouble(this.getResources().getString(R.string.taxi_nearby_radius));
		this.searchBarContainer = (RelativeLayout) this.rootView.findViewById(R.id.search_bar_container);
		this.searchBox = (EditText) this.rootView.findViewById(R.id.search_box);
		this.searchCancelImage = (AsyncImageView) this.rootView.findViewById(R.id.search_cancel_image);

		this.tutorialButton = (ImageButton) this.getActivity().findViewById(R.id.tutorial_button);
		this.tutorialSeparator = this.getActivity().findViewById(R.id.tutorial_button_separator);

		this.setLbsVisible(true);
		this.setRefreshVisible(true);
		if (LocationHelper.isLocationSupported(this.context))
		{
			if (TransportUtils.hasLocationPermission(this.context))
				this.setTutorialVisible(true);
			else
				this.setTutorialVisible(false);
		}

	}

	/**
	 * setup() is required before addTab on a TabHost found by id. The new TabHost has no change
	 * listener yet, since that is bound in onResume, so setCurrentTab here does not trigger
	 * loadData; onCreateView starts the load itself.
	 */
	private void setupTabs()
	{
		this.tabHost.setup();
		this.tabHost.addTab(this.createTabSpec("TaxiStands", R.string.taxiStands, R.id.tab_1));
		this.tabHost.addTab(this.createTabSpec("TaxiCompanies", R.string.taxiCompanies, R.id.tab_2));
		if (this.currentTabIndex == -1)
			this.currentTabIndex = 0;
		this.tabHost.setCurrentTab(this.currentTabIndex);
	}

	/**
	 * Bound in onResume and cleared in onStop, so a stopped fragment ignores taps on the shared
	 * toolbar buttons.
	 */
	private void bindListeners()
	{
		this.companyList.setOnItemClickListener(this.companyItemClickListener);
		this.standsListView.setOnItemClickListener(this.standItemClickListener);
		this.tabHost.setOnTabChangedListener(this.tabChangeListener);
		this.refreshButton.setOnClickListener(this.refreshClickListener);
		this.lbsButton.setOnClickListener(this.lbsClickListener);
		this.cameraButton.setOnClickListener(this.cameraClickListener);
		this.searchBox.setOnClickListener(this.searchClickListener);
		this.searchCancelImage.setOnClickListener(this.searchCancelClickListener);
		this.tutorialButton.setOnClickListener(this.tutorialClickListener);
	}

	private void unbindListeners()
	{
		this.companyList.setOnItemClickListener(null);
		this.standsListView.setOnItemClickListener(null);
		this.tabHost.setOnTabChangedListener(null);
		this.refreshButton.setOnClickListener(null);
		this.lbsButton.setOnClickListener(null);
		this.cameraButton.setOnClickListener(null);
		this.searchBox.setOnClickListener(null);
		this.searchCancelImage.setOnClickListener(null);
		this.tutorialButton.setOnClickListener(null);
	}

	/**
	 * Starts a one-off lookup whose result arrives in onLocationChanged. It first asks for the
	 * best last known location. It then requests a fused single update on the main looper when
	 * Play Services are available, and otherwise starts LocationService with this fragment as
	 * listener.
	 */
	private void requestLocation(boolean useNetwork)
	{
		// Look up the best last known location first
		LocationHelper.getLastLocationFinder(this.getActivity()).getLastBestLocation(
				LocationHelper.getBestProvider(), AppConstants.maxDistance, 10000L);

		if (LocationHelper.isPlayServicesAvailable(this.getActivity()))
		{
			try
			{
				// The helper is kept in a field so onLocationChanged and onDestroyView can remove
				// this listener from it.
				this.fusedLocation = sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(this.getActivity());
				this.fusedLocation.requestSingleUpdate("fused",
						this, Looper.getMainLooper());
			}
			catch (IllegalArgumentException ex)
			{

			}

		}
		else
		{
			// useNetwork selects startUpdatesMode with true; otherwise the plain startUpdates
			// variant is used.
			if (useNetwork)
				this.locationFinder = LocationService.startUpdatesMode(this.getActivity(),
					this.locationListener, true);
			else
				this.locationFinder = LocationService
					.startUpdates(this.getActivity(), this.locationListener);
		}
	}

	/**
	 * Points the tutorial at the lbs button. Back navigation is disabled until the showcase hides.
	 * The gesture animation is posted to lbsButton so it runs later on the UI thread, and the OK
	 * button appears only when the animation ends.
	 */
	private void showShowcase()
	{
		this.showcaseShowing = true;
		ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
		co.noButton = true;
		MTCContainerActivity.backEnabled = false;
		final ShowcaseView sv = ShowcaseView.insertShowcaseView(R.id.lbs_button,
				this.getActivity(), "", this.getResources().getString(
						R.string.taxistand_nearby), co);
		this.lbsButton.post(new Runnable()
		{
			public void run()
			{
				sv.animateGesture(-300, 300, 0, 0, new AnimationUtils.AnimationEndListener()
				{
					@Override
					public void onAnimationEnd()
					{
						sv.showOkButton();
					}
				});
			}
		});

		// Hiding the showcase re-enables back navigation and lets the tutorial button open it
		// again.
		sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener()
		{
			@Override
			public void onShowcaseViewShow(ShowcaseView showcaseView)
			{

			}

			@Override
			public void onShowcaseViewHide(ShowcaseView showcaseView)
			{
				MTCContainerActivity.backEnabled = true;
				TaxiFragment.this.showcaseShowing = false;
			}
		});
	}

	// display all data according to either nearby or full(all) mode
	private void loadData(boolean RefreshData)
	{
		// Without a network nothing is loaded and only a dialog is shown, so the visible list
		// keeps whatever it held.
		if (!NetworkUtils.isNetworkAvailable(this.context))
		{
			NetworkUtils.showNoNetworkDialog(this.context);
			return;
		}
		else
		{
			// The operators tab ignores RefreshData and always runs a new companies task.
			if (this.currentTab.equalsIgnoreCase("TaxiCompanies"))
			{
				this.companiesTask = new LoadCompaniesTask();
				this.companiesTask.execute();
				this.standsListView.setVisibility(View.GONE);
				this.companyList.setVisibility(View.VISIBLE);

			}
			else
			{
				// RefreshData true follows nearbyMode as already set by the user or a caller;
				// false, the first load, derives the mode from location support, permission and
				// enabled state.
				if (RefreshData)
				{
					if (this.nearbyMode)
					{
						// either show current stand data or nearby stand data
						// based on the location service

						this.lbsButton.setImageResource(R.drawable.lbs_activated);
						this.searchBarContainer.setVisibility(View.GONE);

						// With permission but location off, it switches to all-stands mode and
						// loads at once. With location on, it shows progress and waits for a fix.
						// Without permission, it executes the task immediately without coordinates
						// and shows the search bar.
						if (TransportUtils.hasLocationPermission(this.getActivity()))
						{
							if (!LocationHelper.isLocationEnabled(this.context))

							{
								this.nearbyMode = false;
								this.lbsButton.setImageResource(R.drawable.lbs);
								this.searchBarContainer.setVisibility(View.VISIBLE);
								this.standsTask = new LoadStandsTask();
								this.standsTask.execute();

							}

							else
							{
								this.standsTask = new LoadStandsTask();
								TransportUtils
										.showCancellableProgress(this.context,
												"",
												this.context.getString(R.string.Loading),
												this.standsTask);

								// the task is executed once the location arrives
								this.requestLocation(false);
							}
						}

						else

						{
							this.standsTask = new LoadStandsTask();
							TransportUtils.showCancellableProgress(this.context, "", this.context.getString(
									R.string.Loading), this.standsTask);
							this.lbsButton.setImageResource(R.drawable.lbs);
							this.searchBarContainer.setVisibility(View.VISIBLE);
							this.standsTask.execute();
						}
					}
					else
					{

						this.standsTask = new LoadStandsTask();
						TransportUtils
								.showCancellableProgress(this.context,
										"",
										this.context.getString(R.string.Loading),
										this.standsTask);
						this.lbsButton.setImageResource(R.drawable.lbs);
						this.searchBarContainer.setVisibility(View.VISIBLE);
						this.standsTask.execute();
					}

				}
				else
				{
					// First-load path: unsupported location, disabled location or missing
					// permission each set nearbyMode false and load the full list at once. Only
					// the supported, permitted and enabled case waits for a location fix.
					this.standsTask = new LoadStandsTask();
					this.standsListView.setVisibility(View.VISIBLE);
					this.companyList.setVisibility(View.GONE);
					if (!LocationHelper.isLocationSupported(this.context))
					{
						this.nearbyMode = false;
						this.searchBarContainer.setVisibility(View.VISIBLE);
						this.standsTask.execute();
					}
					else
					{
						if (TransportUtils.hasLocationPermission(this.getActivity()))
						{
							if (LocationHelper.isLocationEnabled(this.context))
							{
								TransportUtils.showCancellableProgress(this.context, "", this.context
										.getString(R.string.Loading), this.standsTask);
								this.searchBarContainer.setVisibility(View.GONE);
								this.requestLocation(false);
							}
							else
							{
								this.nearbyMode = false;
								this.lbsButton.setImageResource(R.drawable.lbs);
								this.searchBarContainer.setVisibility(View.VISIBLE);
								this.standsTask.execute();
							}
						}
						else
						{
							// Tells the user why the nearby list is not offered before falling
							// back to the full list.
							Toast.makeText(this.getActivity(),
									"Please enable location permission to view near by taxi stands",
									Toast.LENGTH_SHORT).show();
							this.nearbyMode = false;
							this.lbsButton.setImageResource(R.drawable.lbs);
							this.searchBarContainer.setVisibility(View.VISIBLE);
							this.standsTask.execute();
						}

					}
					// Syncs the button icon with whatever mode the branches above settled on.
					if (this.nearbyMode)
						this.lbsButton.setImageResource(R.drawable.lbs_activated);
					else
						this.lbsButton.setImageResource(R.drawable.lbs);
				}

			}
		}
	}

	/**
	 * Returns from operator detail to the tab view and clears the detail flag.
	 */
	public void showCompanyList()
	{
		TaxiFragment.showingCompanyDetail = false;
		this.standAndCompanyView.setVisibility(View.VISIBLE);
		this.companyDetailView.setVisibility(View.GONE);
	}

	/**
	 * The name header and flag are set before the network check; the detail view itself is shown
	 * only by LoadCompanyDetailTask.onPostExecute.
	 */
	public void showCompanyDetail(TaxiOperator taxiCompany)
	{
		AnalyticsTracker.trackScreenView(this.getActivity(), "Taxi_taxicompany_detail");
		this.companyNameText.setText(taxiCompany.getName());
		TaxiFragment.showingCompanyDetail = true;
		if (!NetworkUtils.isNetworkAvailable(this.context))
		{
			NetworkUtils.showNoNetworkDialog(this.context);

		}
		else
		{
			this.companyDetailTask = new LoadCompanyDetailTask();
			this.companyDetailTask.execute(taxiCompany);
		}

	}

	/**
	 * Each toolbar button has a separator that is shown or hidden together with it.
	 */
	public void setTutorialVisible(boolean visible)
	{
		if (visible)
		{
			this.tutorialButton.setVisibility(View.VISIBLE);
			this.tutorialSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			this.tutorialButton.setVisibility(View.GONE);
			this.tutorialSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Steps back one layer. The stand detail check runs before the camera check, so from stand
	 * detail one call returns to the list. From the camera view one call returns to stand detail,
	 * because the second block sets showingStandDetail only after the first block has been
	 * skipped.
	 */
	public void restoreView()
	{
		if (TaxiFragment.showingStandDetail)
		{
			TaxiFragment.showingStandDetail = false;
			this.setLbsVisible(true);
			setCameraVisible(false);
			if (LocationHelper.isLocationSupported(this.context))
			{
				setTutorialVisible(true);
			}

			// The map is given the full taxiStands array again, replacing the single stand set by
			// the click handler, and is always labelled and flagged as nearby.
			MapInfo.getMyMapInfo().setInfo("TaxiFragment", this.taxiStands,
					this.getResources().getString(R.string.taxi_nearby_stands));
			MapInfo.getMyMapInfo().setNearby("true");
			MapInfo.getMyMapInfo().setNearbyTag(true);
			this.standDetailView.setVisibility(View.GONE);
			this.listContainer.setVisibility(View.VISIBLE);
		}
		if (TaxiFragment.showingCameraView)
		{
			TaxiFragment.showingCameraView = false;
			TaxiFragment.showingStandDetail = true;
			this.setCameraVisible(true);
			this.standDetailList.setVisibility(View.VISIBLE);
			this.standImage.setVisibility(View.GONE);
			this.estimatedTimeText.setVisibility(View.GONE);
			this.estimatedTimeTitle.setVisibility(View.GONE);
			this.headerText.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshVisible(boolean visible)
	{
		if (visible)
		{
			this.refreshButton.setVisibility(View.VISIBLE);
			this.refreshSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			this.refreshButton.setVisibility(View.GONE);
			this.refreshSeparator.setVisibility(View.GONE);
		}
	}

	public void setLbsVisible(boolean visible)
	{
		if (visible)
		{
			this.lbsButton.setVisibility(View.VISIBLE);
			this.lbsSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			this.lbsButton.setVisibility(View.GONE);
			this.lbsSeparator.setVisibility(View.GONE);
		}
	}

	public void setCameraVisible(boolean visible)
	{
		if (visible)
		{
			this.cameraButton.setVisibility(View.VISIBLE);
			this.cameraSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			this.cameraButton.setVisibility(View.GONE);
			this.cameraSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * The cancel icon has no separator, unlike the toolbar buttons.
	 */
	public void setSearchCancelVisible(boolean visible)
	{
		if (visible)
		{
			this.searchCancelImage.setVisibility(View.VISIBLE);
		}
		else
		{
			this.searchCancelImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The host must implement ItemActionCallback; otherwise a ClassCastException carrying a
	 * resource message is thrown, and the attach fails.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			this.activityListener = (ItemActionCallback) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ this.getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		this.rootView = inflater.inflate(R.layout.fragment_taxi, container, false);

		// The inflater's context is used throughout, including by the background tasks and the
		// progress dialogs.
		this.context = inflater.getContext();
		// Kept as a field so onDestroyView can remove it from the location sources and then clear
		// it.
		this.locationListener = this;
		// Set before setupTabs and loadData, because loadData reads it and the tab listener, which
		// would set it, is not bound yet.
		this.currentTab = "TaxiStands";
		this.preferences = AppPreferences.getInstance(this.context);

		// Paired with the unregister call in onDestroyView.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(
				this.permissionReceiver,
				new IntentFilter("PERMISSION_EVENT"));

		this.findViews();
		this.setupTabs();

		// Clears any map data until a load publishes stands.
		MapInfo.getMyMapInfo().setInfo("TaxiFragment", null, null);

		// Searching is allowed only with location permission.
		if (TransportUtils.hasLocationPermission(this.context))
			this.searchBox.setEnabled(true);
		else
			this.searchBox.setEnabled(false);

		if (TransportUtils.hasLocationPermission(this.context))
			this.searchBox.setEnabled(true);
		else
			this.searchBox.setEnabled(false);

		// Stored search text means a search was made earlier: restore the text and cancel icon,
		// force all-stands mode, and reload so LoadStandsTask.onPostExecute reapplies the filter.
		if (!StringUtils.isEmpty(this.preferences.getSearchText()))
		{
			this.searchBox.setText(this.preferences.getSearchText());
			this.setSearchCancelVisible(true);
			this.nearbyMode = false;
			this.standsListView.setVisibility(View.VISIBLE);
			this.companyList.setVisibility(View.GONE);
			this.loadData(true);
		}
		else
		{
			this.loadData(false);
		}

		return this.rootView;
	}

	/**
	 * Cancels the last-location lookup, stops LocationService and removes this listener from the
	 * fused helper before clearing the listener reference. All teardown after super runs in one
	 * try block, so the first failing step silently skips the rest, including the receiver
	 * unregistration.
	 */
	@Override
	public void onDestroyView()
	{
		LocationHelper.getLastLocationFinder(this.getActivity()).cancel();

		if (this.locationFinder != null)
		{
			this.locationFinder.stop();
			this.locationFinder = null;
		}

		if (this.fusedLocation != null)
		{
			this.fusedLocation.removeUpdates(this.locationListener);
			this.fusedLocation = null;
		}

		this.locationListener = null;
		super.onDestroyView();
		try
		{
			// Toolbar buttons belong to the activity, so they are put back to a neutral state for
			// whatever screen follows.
			this.setLbsVisible(true);
			this.setRefreshVisible(true);
			this.setTutorialVisible(false);
			this.setCameraVisible(false);
			this.standsListView.setAdapter(null);
			this.preferences = null;
			this.searchCancelImage = null;
			this.standsAdapter = null;
			this.standsList = null;
			this.searchBarContainer = null;
			this.nearbyRadius = 0.0;

			this.listContainer = null;
			this.headerText = null;
			this.companyNameText = null;
			this.standImage = null;
			this.refreshButton.setImageResource(R.drawable.container_refresh);
			// The static flags would otherwise carry a detail state into the next instance's
			// restoreView.
			TaxiFragment.showingStandDetail = false;
			TaxiFragment.showingCompanyDetail = false;
			TaxiFragment.showingCameraView = false;
			this.standDetailView = null;
			this.standDetailList = null;
			this.companyList = null;
			this.standsListView = null;
			this.companyDetailList = null;
			this.companyDetailView = null;
			this.standAndCompanyView = null;
			this.companyList = null;
			this.taxiCompanies = null;
			this.companiesTask = null;
			this.nearbyStandsAdapter = null;
			this.companyDetailAdapter = null;
			this.standDetailAdapter = null;
			this.standDetailItems = null;
			this.companyDetailItems = null;
			TransportUtils.recycleView(this.rootView);
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(
					this.permissionReceiver);
			this.rootView = null;
		}
		catch (Throwable t)
		{

		}
	}

	/**
	 * Stops every location source first, because standsTask can be executed only once. It keeps
	 * the new fix unless TransportUtils judges the last known one better. It then runs standsTask
	 * with longitude, latitude and radius in that order, matching doInBackground: a fix at
	 * longitude 10.5 and latitude 2.25 becomes params [10.5, 2.25, nearbyRadius].
	 */
	@Override
	public void onLocationChanged(Location location)
	{

		try
		{
			LocationHelper.getLastLocationFinder(this.getActivity()).cancel();
			if (this.locationFinder != null)
				this.locationFinder.stop();
			if (this.fusedLocation != null)
				this.fusedLocation.removeUpdates(this.locationListener);

			// keep the new fix only if it is better than the last known location
			Location lastKnownLocation = TransportUtils.getLastKnownLocation(this.getActivity());
			Location finalLocation = TransportUtils.isBetterLocation(location, lastKnownLocation) ? location
					: lastKnownLocation;

			this.standsTask.execute(finalLocation.getLongitude(),
					finalLocation.getLatitude(), this.nearbyRadius);

			this.companyList.setVisibility(View.GONE);
			this.standsListView.setVisibility(View.VISIBLE);
		}
		catch (Throwable t)
		{

		}

	}

	// taxi Company task
	// doInBackground- request taxi companies, or take them from the cache
	// onPostExecute- bind TaxiCompany adapter to list
	class LoadCompaniesTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Runs off the UI thread. A cached operator array under "TaxiCompanyFragment" is used when
		 * present; otherwise the web service is called after the progress dialog is posted. Only
		 * non-empty results are cached, so an empty reply is fetched again next time.
		 */
		@Override
		protected Object doInBackground(Object... params)
		{

			try
			{
				if (SoapCaching.getSoapCaching(TaxiFragment.this.context).containsKeyIfNullRemove(
						"TaxiCompanyFragment"))
					TaxiFragment.this.taxiCompanies = (TaxiOperator[]) SoapCaching
							.getSoapCaching(TaxiFragment.this.context).getFromCache(
									"TaxiCompanyFragment");
				else
				{
					// the loading dialog has to be shown on the UI thread
					TaxiFragment.this.getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							TransportUtils.showCancellableProgress(TaxiFragment.this.context, "",
									TaxiFragment.this.context.getString(R.string.Loading),
									TaxiFragment.this.companiesTask);
						}
					});

					TaxiFragment.this.taxiCompanies = TaxiFragment.this.webService
							.getTaxiOperators();
					if (TaxiFragment.this.taxiCompanies.length > 0)
						SoapCaching.getSoapCaching(TaxiFragment.this.context).saveToCache(
								"TaxiCompanyFragment", TaxiFragment.this.taxiCompanies);
				}
			}
			catch (Throwable t)
			{

				// Any failure closes the dialog and cancels the task; AsyncTask then calls
				// onCancelled, which shows the error toast, instead of onPostExecute.
				TransportUtils.dismissProgress();
				this.cancel(true);
			}
			return null;
		}
		/**
		 * Shared by all three tasks in the same form: the generic error toast, then the progress
		 * dialog is dismissed.
		 */
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			try
			{
				TransportUtils.showToastText(TaxiFragment.this.context, "I_GEN_ERR", 0);
				TransportUtils.dismissProgress();
			}
			catch (Throwable t)
			{

			}
		}

		/**
		 * The dialog is dismissed in finally, whether or not the adapter could be bound.
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			try
			{
				TaxiFragment.this.companyAdapter = new TaxiCompanyAdapter(
						TaxiFragment.this.context, TaxiFragment.this,
						TaxiFragment.this.taxiCompanies);
				TaxiFragment.this.companyList.setAdapter(TaxiFragment.this.companyAdapter);
			}
			catch (Throwable t)
			{
				return;
			}
			finally
			{

				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute()
		{
			AnalyticsTracker.trackScreenView(TaxiFragment.this.getActivity(),
					"Taxi_taxicompany_list");
		}

	}

	// taxi stand task
	// doInBackground- request nearby stands, or all stands (cached)
	// onPostExecute- bind TaxiStand adapter
	class LoadStandsTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Params depend on nearbyMode. In nearby mode params[0..2] must be Doubles for longitude,
		 * latitude and radius, as passed by onLocationChanged. In all-stands mode params are
		 * unused, and the list comes from the "TaxiFragment" cache or the web service. Each branch
		 * publishes the result to MapInfo with a matching label and nearby flag.
		 */
		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				if (TaxiFragment.this.nearbyMode)
					AnalyticsTracker.trackScreenView(TaxiFragment.this.getActivity(),
							"Taxi_taxistand_nearby");
				else
					AnalyticsTracker.trackScreenView(TaxiFragment.this.getActivity(),
							"Taxi_all_taxistand_list");

				if (TaxiFragment.this.nearbyMode)
				{
					TaxiFragment.this.taxiStands = TaxiFragment.this.webService
							.getTaxiStandsNearby((Double) params[0], (Double) params[1],
									(Double) params[2]);
					MapInfo.getMyMapInfo().setInfo(
							"TaxiFragment",
							TaxiFragment.this.taxiStands,
							TaxiFragment.this.getResources().getString(
									R.string.taxi_nearby_stands));
					MapInfo.getMyMapInfo().setNearby("true");
					MapInfo.getMyMapInfo().setNearbyTag(true);
				}
				else
				{
					if (SoapCaching.getSoapCaching(TaxiFragment.this.context)
							.containsKeyIfNullRemove("TaxiFragment"))
						TaxiFragment.this.taxiStands = (TaxiStand[]) SoapCaching.getSoapCaching(
								TaxiFragment.this.context).getFromCache("TaxiFragment");
					else
					{
						TaxiFragment.this.taxiStands = TaxiFragment.this.webService
								.getTaxiStands();
						// As with operators, only a non-empty stand list is cached.
						if (TaxiFragment.this.taxiStands.length > 0)
							SoapCaching.getSoapCaching(TaxiFragment.this.context).saveToCache(
									"TaxiFragment", TaxiFragment.this.taxiStands);
					}
					MapInfo.getMyMapInfo().setInfo("TaxiFragment",
							TaxiFragment.this.taxiStands,
							TaxiFragment.this.getString(R.string.taxiStands_map_all));
					MapInfo.getMyMapInfo().setNearby("false");
					MapInfo.getMyMapInfo().setNearbyTag(false);
				}
				TaxiFragment.this.standDetailItems = new ArrayList<Item>();

				// A null result, or exactly one stand with an empty location code, counts as no
				// stands, and no rows or adapter are built; onPostExecute tests the same condition
				// to show the no-nearby toast. A reply of one stand with an empty code leaves
				// standDetailItems empty.
				if ((TaxiFragment.this.taxiStands != null)
						&& ((TaxiFragment.this.taxiStands.length != 1) || !TextUtils
								.isEmpty(TaxiFragment.this.taxiStands[0].getLocationCode())))
				{
					if (TaxiFragment.this.nearbyMode)
						for (TaxiStand stand : TaxiFragment.this.taxiStands)
						{
							if (TaxiFragment.this.nearbyMode)
							{
								// Each nearby row shows the description as title and the location
								// code plus formatted distance as subtitle. The stand is stored as
								// the tag so the click handler can recover it.
								TaxiFragment.this.selectedNearbyItem = new SubtitleItem(stand
										.getDescription(), stand.getLocationCode() + " ("
										+ TransportUtils.formatDistance(stand.getDistance().toString()) + ")");
								TaxiFragment.this.selectedNearbyItem.setTag(stand);
								TaxiFragment.this.standDetailItems
										.add(TaxiFragment.this.selectedNearbyItem);
							}
						}
					else
					{
						TaxiFragment.this.standsList = Arrays
								.asList(TaxiFragment.this.taxiStands);
						TaxiFragment.this.standsAdapter = new TaxiStandAdapter(TaxiFragment.this.context,
								R.layout.gd_subtitle_item_view, TaxiFragment.this.standsList);
					}
				}
			}
			catch (Throwable t)
			{

				// Cancelling skips onPostExecute; onCancelled shows the error toast and closes the
				// dialog.
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			try
			{
				TransportUtils.showToastText(TaxiFragment.this.context, "I_GEN_ERR", 0);
				TransportUtils.dismissProgress();
			}
			catch (Throwable t)
			{

			}
		}

		/**
		 * Binds either the nearby ItemAdapter over standDetailItems or the filterable
		 * standsAdapter. In all-stands mode it reapplies any stored search text as the filter, and
		 * the dialog is dismissed in finally.
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			try
			{
				if (TaxiFragment.this.nearbyMode
						&& ((TaxiFragment.this.taxiStands == null) || ((TaxiFragment.this.taxiStands.length == 1) && TextUtils
								.isEmpty(TaxiFragment.this.taxiStands[0].getLocationCode()))))
					TransportUtils.showToastText(TaxiFragment.this.context, "A_NO_NEARBY_TAXI_STAND", 0);
				if (TaxiFragment.this.nearbyMode)
				{
					TaxiFragment.this.nearbyStandsAdapter = new ItemAdapter(
							TaxiFragment.this.context, TaxiFragment.this.standDetailItems);
					TaxiFragment.this.standsListView
							.setAdapter(TaxiFragment.this.nearbyStandsAdapter);
				}
				else
				{
					TaxiFragment.this.standsListView.setAdapter(TaxiFragment.this.standsAdapter);
					if (!StringUtils.isEmpty(TaxiFragment.this.preferences.getSearchText()))
						TaxiFragment.this.standsAdapter.getFilter().filter(
								TaxiFragment.this.preferences.getSearchText());
				}
			}
			catch (Throwable t)
			{

			}
			finally
			{

				TransportUtils.dismissProgress();
			}

			// The first-run tutorial is shown at most once, and only where location is supported,
			// because the preference is cleared before showShowcase. This check sits outside the
			// try, so it runs even when binding failed.
			if (AppPreferences.getInstance(TaxiFragment.this.getActivity().getApplicationContext())
					.shouldShowTaxiTutorial()
					&& LocationHelper.isLocationSupported(TaxiFragment.this.context))
			{
				AppPreferences
						.getInstance(TaxiFragment.this.getActivity().getApplicationContext())
						.setShowTaxiTutorial(false);
				showShowcase();
			}
		}

		/**
		 * Clears MapInfo before loading so the map holds no stale stands until doInBackground
		 * publishes new ones. The progress dialog names the standsTask field as its cancellable
		 * task.
		 */
		@Override
		protected void onPreExecute()
		{
			MapInfo.getMyMapInfo().setInfo("TaxiFragment", null, null);
			MapInfo.getMyMapInfo().setNearby("true");
			MapInfo.getMyMapInfo().setNearbyTag(true);
			TransportUtils.showCancellableProgress(TaxiFragment.this.context, "", TaxiFragment.this.context
					.getString(R.string.Loading), TaxiFragment.this.standsTask);
		}
	}

	// company detail task
	// onPreExecute- show loading
	// doInBackground- request company detail
	// onPostExecute- bind CompanyDetail adapter to list
	class LoadCompanyDetailTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * params[0] must be the tapped TaxiOperator, whose id selects the details. Each detail
		 * becomes a separator with its title, followed by its content lines, each ending in a
		 * newline: lines "A" and "B" become "A\nB\n". A detail with no content lines gets only its
		 * separator.
		 */
		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				TaxiOperatorDetail[] companyDetail = TaxiFragment.this.webService
						.getTaxiOperatorDetailsByOperatorId(((TaxiOperator) params[0])
								.getOperatorId());
				TaxiFragment.this.companyDetailItems = new ArrayList<Item>();
				for (TaxiOperatorDetail detail : companyDetail)
				{
					SeparatorItem item = new SeparatorItem(detail.getTitle());
					TaxiFragment.this.companyDetailItems.add(item);
					DescriptionItem descriptionItem;
					String content = "";
					for (TaxiOperatorDetailContent companyDetailContent : detail.getContents())
						content += companyDetailContent.getLineString() + "\n";
					if (!content.isEmpty())
					{
						descriptionItem = new DescriptionItem(content);
						descriptionItem.enabled = false;
						TaxiFragment.this.companyDetailItems.add(descriptionItem);
					}
				}

				// Built here off the UI thread and bound to the list in onPostExecute.
				TaxiFragment.this.companyDetailAdapter = new ItemAdapter(
						TaxiFragment.this.context, TaxiFragment.this.companyDetailItems);
			}
			catch (Throwable t)
			{

				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			try
			{
				TransportUtils.showToastText(TaxiFragment.this.context, "I_GEN_ERR", 0);
				TransportUtils.dismissProgress();
			}
			catch (Throwable e)
			{

			}
		}

		/**
		 * Binds the detail rows and swaps the tab view for the detail view; showCompanyList
		 * reverses the swap.
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			try
			{
				TaxiFragment.this.companyDetailList.setAdapter(TaxiFragment.this.companyDetailAdapter);
				TaxiFragment.this.standAndCompanyView.setVisibility(View.GONE);
				TaxiFragment.this.companyDetailView.setVisibility(View.VISIBLE);
			}
			catch (Throwable t)
			{
				return;
			}
			finally
			{

				TransportUtils.dismissProgress();
			}
		}

		/**
		 * Passes this task so that cancelling the dialog can cancel the request.
		 */
		@Override
		protected void onPreExecute()
		{
			TransportUtils
					.showCancellableProgress(TaxiFragment.this.context, "",
							TaxiFragment.this.context.getString(R.string.Loading), this);
		}

	}

	/**
	 * Provider changes are ignored; only onLocationChanged drives loading.
	 */
	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	/**
	 * Pairs with onStop, so listeners are attached only while the fragment is started.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		this.bindListeners();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onStop()
	{
		super.onStop();
		this.unbindListeners();
	}

	/**
	 * Set only by the two-argument constructor and read by all three tasks on their background
	 * threads.
	 */
	private TransportApiClient			webService;

}
