/*
 * Shows the stops of one bus service, for one direction page, as an expandable list with arrival
 * details. The service number, page count and current page come in through the arguments built by
 * newInstance, and onViewCreated reads them. A RouteStopsTask is started by onResume and
 * onContentReady, by refreshData on timer ticks, and by taps on the direction icon. Each task
 * shows a loading dialog, then builds the stop list from the SOAP service's stop ids, local
 * database details and arrival data. When it succeeds, showRoute binds the result. The current
 * task's loading flag keeps refreshData and the direction icon from starting a second load while
 * one is running.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.adapter.BusArrivalExpandableAdapter;
import sg.gov.lanvanix.mytransport.bean.BusArrivalDetails;
import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;
import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.SoapServiceBindingStub;
import sg.gov.lanvanix.mytransport.ui.busarrival.BusStopRouteActivity;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.util.BusArrivalUtils2;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class BusStopRouteFragment extends AutoRefreshFragment{

	/**
	 * Position of the one open group, or -1 when none is open; showRoute uses it to reopen the
	 * same group after each reload replaces the adapter.
	 */
	private int expandedGroup=-1;
	private BusArrivalExpandableAdapter adapter;
	private ExpandableListView stopsList;
	private BusStopRouteActivity routeActivity;
	private TextView timeStampText;
	private TextView serviceNoText,totalStopsText,startStopText,endStopText;
	private ImageView directionIcon;
	private Typeface typeface;
	private Dialog loadingDialog;
	private ArrayList<NearbyBusStop> stops;
	private SoapServiceBindingStub soapService;
	/**
	 * Pages run from 1 to maxPages; directionListener wraps past maxPages back to 1.
	 */
	private int maxPages;
	private int currentPage;
	/**
	 * Most recently started task; refreshData and directionListener read its loading flag before
	 * starting another.
	 */
	private RouteStopsTask loadTask;

	private String serviceNo;

	/**
	 * The values go into the fragment arguments so onViewCreated can read them back after the
	 * fragment is recreated.
	 */
	public static BusStopRouteFragment newInstance(String selectedServiceNo, int maxServicePages, int currentServicePage){
		BusStopRouteFragment fragment=new BusStopRouteFragment();
		Bundle args=new Bundle();
		args.putString(BusStopRouteActivity.KEY_SERVICE_NO, selectedServiceNo);
		args.putInt(BusStopRouteActivity.KEY_MAX_PAGES, maxServicePages);
		args.putInt(BusStopRouteActivity.KEY_CURRENT_PAGE, currentServicePage);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public int getLayoutId(){
		return R.layout.fragment_busservicestops_wmapscroll;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loaded before initViews because initViews applies this typeface to the header texts.
		typeface=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Kudos SSi 2.ttf");
		initViews(getView());
		// getArguments is only filled when the fragment was created through newInstance.
		Bundle bundle=getArguments();
		serviceNo=bundle.getString(BusStopRouteActivity.KEY_SERVICE_NO);
		maxPages=bundle.getInt(BusStopRouteActivity.KEY_MAX_PAGES);
		currentPage=bundle.getInt(BusStopRouteActivity.KEY_CURRENT_PAGE);
	}


	private void initViews(View view){
		timeStampText = (TextView) view.findViewById(R.id.bottomHintTextTimeStamp);
		stopsList = (ExpandableListView) view.findViewById(R.id.viewExpList);
		
		
		stopsList.setGroupIndicator(null);
		stopsList.setSmoothScrollbarEnabled(true);
		// Keeps at most one group open; for example, opening group 3 while 1 is open collapses 1
		// (the collapse listener sets -1), and then 3 is recorded.
		stopsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if(expandedGroup!=-1 && groupPosition!=expandedGroup)
					stopsList.collapseGroup(expandedGroup);
				expandedGroup = groupPosition;
				stopsList.setSelection(groupPosition);
			}
		});
		// Returning true consumes the click, so only this manual toggle runs and the list's
		// default toggle does not run as well.
		stopsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				parent.smoothScrollToPosition(groupPosition);
				
				if(parent.isGroupExpanded(groupPosition)) parent.collapseGroup(groupPosition);
				else parent.expandGroup(groupPosition);
				
				return true;
			}
		});

		stopsList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				expandedGroup = -1;
			}
		});
		
		serviceNoText=(TextView) view.findViewById(R.id.busServiceNo_text);
		totalStopsText=(TextView) view.findViewById(R.id.busServiceTotalStopsCount_text);
		// Hidden at first; showRoute shows the direction icon only when there is more than one
		// page.
		totalStopsText.setVisibility(View.GONE);
		startStopText=(TextView) view.findViewById(R.id.busRouteStart_text);
		endStopText=(TextView) view.findViewById(R.id.busRouteEnd_text);
		directionIcon=(ImageView) view.findViewById(R.id.changeRouteDirection_icon);
		
		directionIcon.setVisibility(View.GONE);
		
		
		serviceNoText.setTypeface(typeface);
		totalStopsText.setTypeface(typeface);
		startStopText.setTypeface(typeface);
		endStopText.setTypeface(typeface);
		
		BusArrivalUi.setBusArrivalHints(view.findViewById(R.id.bottomBar), getActivity());
	}

	private void showLoading(){
		// The dialog is built once and reused by every later load.
		if(loadingDialog==null){
			loadingDialog=new Dialog(getActivity());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(R.layout.loading_view);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingDialog.show();
	}

	private void hideLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	/**
	 * With a null or empty list, the header and adapter are left as they were and only the
	 * timestamp is updated.
	 */
	private void showRoute(){
		if(stops!=null && stops.size()>0)
		{
			serviceNoText.setText("No."+serviceNo);
			totalStopsText.setText("");

			// The header's start and end names are taken from the first and last stop in route
			// order.
			startStopText.setText(stops.get(0).stopStreetName);
			endStopText.setText(stops.get(stops.size()-1).stopStreetName);
			adapter = new BusArrivalExpandableAdapter(routeActivity, stops, false);
			stopsList.setAdapter(adapter);
			directionIcon.setOnClickListener(directionListener);
			if(expandedGroup!=-1)
			{
				stopsList.expandGroup(expandedGroup);
				stopsList.setSelectionFromTop(expandedGroup,0);
			}
			// A direction toggle only makes sense when maxPages is above 1; with a single page the
			// icon stays hidden.
			if(maxPages>1){
				directionIcon.setVisibility(View.VISIBLE);
			}
			else{
				directionIcon.setVisibility(View.GONE);
			}
			
		}
		String formatedTime = Utils.formatTimestamp(BusArrivalPreference.getInstance(getActivity()).getMetaTimestamp());
		timeStampText.setText(formatedTime);
	}

	@Override
	public void onContentReady() {
		super.onContentReady();
		// Loads started here, on resume and by refreshData pass forceRefresh true; a direction
		// change passes false.
		loadTask=new RouteStopsTask(routeActivity, serviceNo, currentPage, true);
		loadTask.execute();
	}

	@Override
	public void refreshData() {
		// Does nothing until some earlier path has created loadTask, or while that task is still
		// loading.
		if(loadTask!=null && !loadTask.loading){
			loadTask=new RouteStopsTask(routeActivity, serviceNo, currentPage, true);
			loadTask.execute();
		}
	}

	@Override
	public void onReturnToRoot() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		routeActivity=(BusStopRouteActivity) getActivity();
		// One stub is built per fragment creation and reused by every fetchStops call for the
		// stop-id lookup.
		soapService = new SoapServiceBindingStub(AppConstants.appDomain
				, "/mtc/api/soap?wsdl", 443, 10000,
				20000, "http://ws.transit.example/", "YOUR_APP_ID", "v2.0",
				true);
		
		

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume(){
		super.onResume();
		loadTask=new RouteStopsTask(routeActivity, serviceNo, currentPage, true);
		loadTask.execute();
		Utils.sendScreenView(getActivity(),"BusArrivalTime_search_place_busstops");

	}

	/* Switches to the next route direction, wrapping back to the first */
	View.OnClickListener directionListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cycles the page: with maxPages 3 the order is 1, 2, 3, 1.
			if(currentPage<maxPages){
				currentPage++;
			}
			else{
				currentPage=1;
			}
			
			// If a load is already running, the page still advances and the next load uses it.
			if(!loadTask.loading){
				loadTask=new RouteStopsTask(routeActivity, serviceNo, currentPage, false);
				loadTask.execute();
			}
		}
	};

	/**
	 * FragmentBoundTask drives onPreExecute, call, onSuccess and onFinally; getFragment ties the
	 * task to this fragment.
	 */
	class RouteStopsTask extends FragmentBoundTask{
		/**
		 * Set in onPreExecute and cleared in showResult.
		 */
		boolean loading;
		boolean serverError=false;
		String serviceId;
		int page;
		boolean forceRefresh;
		protected RouteStopsTask(Context context, String serviceId, int page, boolean forceRefresh) {
			super(context);
			this.serviceId=serviceId;
			this.page=page;
			this.forceRefresh=forceRefresh;
		}

		@Override
		protected void onPreExecute() {
			loading=true;
			showLoading();
		}

		@Override
		public Fragment getFragment() {
			return BusStopRouteFragment.this;
		}

		@Override
		public Object call() throws CloneNotSupportedException {
			return fetchStops();
		}

		@Override
		protected void onSuccess(Object result) {
			showResult((Boolean) result);
		}

		/**
		 * The refresh timer restarts after either outcome. On failure, a missing network is
		 * reported first and a server error second; any other failure shows no message.
		 */
		protected void showResult(Boolean result) {
			loading = false;
			restartTimer();
			if(result){
				showRoute();
			}else{
				if (!Utils.isNetworkConnected(routeActivity)) {
					Utils.showLongToast(getActivity(), getString(R.string.bus_arrival_time_failed));
				} else if(serverError){
					Utils.showLongToast(getActivity(), getString(R.string.ServerErrorMsg));
				}
			}
		}


		@Override
		protected void onFinally() {
			super.onFinally();
			hideLoading();
		}

		/**
		 * Runs in order: refresh local stop data, fetch arrival details, get this page's stop ids,
		 * then resolve each id against the database.
		 */
		public Boolean fetchStops() throws CloneNotSupportedException{
			if(!BusArrivalUtils2.getInstance(routeActivity).updateBusStopsIfNeeded()){
				return false;
			}
			
			BusArrivalDetails arrivalDetails = BusArrivalUtils2.getInstance(routeActivity).getBusArrivalDetails(forceRefresh);
			
			// Only a missing arrival result is treated as a server error.
			if(arrivalDetails==null){
				serverError=true;
				return false;
			}

			ArrayList<RegularBusStop> stopNos = (ArrayList<RegularBusStop>) soapService.getBusStopsByServiceId(serviceId, page);

			if(stopNos!=null){
				ArrayList<BusStopDetails> stops2= new ArrayList<BusStopDetails>();
				for(RegularBusStop s: stopNos){
					// A stop whose database lookup throws is skipped, so the list can hold fewer
					// entries than the ids returned.
					try{
						stops2.addAll(DbUtil.getBusStopsDetailsByStopId(DbUtil.getHelper(routeActivity), s.getBusStopId()));
					}catch(Throwable t){}
				}
				// No location is passed here, unlike the nearby list, because the stops stay in
				// route order and are not ranked by distance.
				stops = BusArrivalUtils2.getInstance(routeActivity).buildBusStops(null, stops2, arrivalDetails);
				return true;
			}
			// A null id list fails without setting serverError, so no message is shown while the
			// network is up.
			return false;
		}


	}
}
