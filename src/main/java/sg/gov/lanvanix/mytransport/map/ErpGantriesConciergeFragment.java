/*
 * Shows the user's saved favourite ERP gantries as a list with each gantry's current rate, and
 * lets them delete a favourite or open its chart. A load reads the favourites from the local
 * database, joins their ids, vehicle types and day types into comma-separated strings, and sends
 * them in one web request. It pairs each returned rate with a favourite by position, stores both
 * arrays in MapInfo, and builds list rows whose tag is the favourite. A long press records the row
 * in selectedItem and selectedGantry, then shows a one-item action menu whose listener deletes
 * that favourite in a background task. The tutorial runs two ShowcaseView steps, and shares the
 * showcaseActive flag and MTCContainerActivity.backEnabled with its failure path.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.anim.AnimationUtils;
import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.MyERPGantries;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.listitem.GantryListItem;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TintedResourceAdapter;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.menu.ActionBarMenu;
import sg.gov.lanvanix.mytransport.view.menu.ActionMenu;
import sg.gov.lanvanix.mytransport.webservice.ErpGantry;
import sg.gov.lanvanix.mytransport.webservice.ErpRate;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Suppressed because the fragment has a constructor with arguments; when the system re-creates it
 * through the no-argument constructor, onCreateView makes database and webService itself.
 */
@SuppressLint("ValidFragment")
public class ErpGantriesConciergeFragment extends Fragment {
	

	/** ====================================
	 * 	Member Variables
	 ====================================== */	
	public static int selectedIndex = -1;
	
	/**
	 * Taken from the inflater in onCreateView; the tasks and toasts use it, so it is unset before
	 * the view is created.
	 */
	private Context context;
	private View rootView;
	private ListView listView;
	private TextView headerText;
	private List<Item> items;
	private ItemAdapter adapter;

	/**
	 * Assigned in onAttach; hosts that do not implement ItemActionCallback make onAttach throw, so
	 * callers here can assume it is set.
	 */
	sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback navigationListener; //callback to the hosting activity
	private DatabaseHelper database;
	private TransportApiClient webService;

	/**
	 * Holds the most recent load task, which is also handed to the progress indicator.
	 */
	private ErpGantriesConciergeFragment.LoadErpGantriesTask loadTask;
	/**
	 * Rebuilt from empty at the start of each load; see the separator logic in
	 * LoadErpGantriesTask.
	 */
	private String gantryIds = "";
	private String vehicleTypes = "";
	private String dayTypes = "";
	private List<MyERPGantries> erpGantries; //favourite erp gantries

	/**
	 * Index-aligned with erpGantries: entry i is matched to favourite i when rows are built.
	 */
	private ErpGantry[] gantryRates;
	private ErpRate[] currentRates;
	private ErpGantry currentGantryRate;
	/**
	 * Written only by the long-press listener and read by the delete task, so a delete always acts
	 * on the last row long-pressed.
	 */
	private GantryListItem selectedItem;
	private MyERPGantries selectedGantry;

	/**
	 * Slot 0 holds the rate array and slot 1 the favourites list, published to MapInfo under
	 * "erpGantriesMapFragment".
	 */
	private Object[] mapData;

	private DecimalFormat rateFormat;
	
//for header buttons
	private ActionMenu actionBar;

	private ImageButton lbsButton;
	private View lbsButtonSeparator;
	
	private ImageButton educationButton;
	private View educationButtonSeparator;
	
	private ImageButton tutorialButton;
	private View tutorialButtonSeparator;
	
	private ImageButton refreshButton;
	private View refreshButtonSeparator;
	
	/**
	 * True from ShowcaseDelayTask.onPreExecute until the second showcase hides or showTutorial
	 * fails; the tutorial button ignores taps while it is set.
	 */
	private boolean showcaseActive = false;

	/** ====================================
	 *	Custom Listeners
	 ====================================== */
	private ActionMenu.ActionMenuListener actionListener = new ActionMenu.ActionMenuListener() {
		@Override
		public void onItemSelected(ActionMenu menu, int position) {
			// initActionBar adds a single item, so position is not checked and any selection
			// deletes selectedGantry.
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						ArrayList<MyERPGantries> erpGantries = new ArrayList<MyERPGantries>();
						erpGantries.add(selectedGantry);

						DbUtil.deleteMyErpGantries(database, erpGantries);

						return true;
					} catch (Throwable t) {
						// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so
						// a database failure reports through the toast there.
						cancel(true);
						return false;
					}
				}

				@Override
				protected void onCancelled() {
					TransportUtils.showToastText(context, "A_MYCON_UPDATE_FAIL", Toast.LENGTH_SHORT);
				}

				@Override
				protected void onPostExecute(Object result) {
					try {
						if ((Boolean)result) {
							// When no favourites remain, the host is told with a null value and
							// the tutorial button is hidden; the adapter is left untouched in that
							// branch.
							if (DbUtil.viewMyErpGantriesCount(database) == 0) {
								navigationListener.putValue("erpGantriesConciergeFragment", null);
								setTutorialVisible(false);
							} else {
								// Remove selected item from adapter
								if (selectedItem != null)
									adapter.remove(selectedItem);
								
								adapter.notifyDataSetChanged();
							}
						} else {
                            TransportUtils.showToastText(context, "A_MYCON_UPDATE_FAIL", Toast.LENGTH_SHORT);
						}
					} catch (Throwable t) { }
				}
			}.execute();		
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The tag was set to the row's favourite when LoadErpGantriesTask built the row.
			selectedItem = (GantryListItem)parent.getItemAtPosition(position);
			selectedGantry = (MyERPGantries)selectedItem.getTag();

			actionBar.show(view);
			// Returning true consumes the long press, so the tap listener does not also open the
			// chart.
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The row's tag carries its favourite, so the chart opens for the row that was tapped.
				navigationListener.putValue("ERPGantriesMyConciergeChart", (MyERPGantries)((GantryListItem)parent.getItemAtPosition(position)).getTag());
			} catch (Throwable t) {}
		}
	};
	
	View.OnClickListener tutorialClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if(!showcaseActive) {
					new ShowcaseDelayTask().execute();
				}
			} catch (Throwable t) { }
		}
	};
	
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// Runs the full network load again, replacing the adapter on success.
				loadData();
			} catch (Throwable t) { }
		}
	};

	View.OnClickListener educationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// setTutorialVisible(false) hides both the tutorial and education buttons before
				// the host is notified with "true".
				setTutorialVisible(false);
				navigationListener.putValue("erpGantriesConciergeFragment", "true");
				educationButton.setImageResource(R.drawable.education_clicked);
			} catch (Throwable t) { }
		}
	};

	/** ====================================
	 *	Constructors
	 ====================================== */	
	public ErpGantriesConciergeFragment() {

	}

	/**
	 * A fragment built with the no-argument constructor leaves both null, and onCreateView then
	 * creates them.
	 */
	public ErpGantriesConciergeFragment(DatabaseHelper dbUtil, TransportApiClient webUtil){
		database = dbUtil;
		webService = webUtil;
	}

	/** ====================================
	 *	User Define Methods
	 ====================================== */
	private void initViews() {
		listView = (ListView)rootView.findViewById(R.id.Generic_Fragment_listview);
		headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);

		// These buttons belong to the activity's layout, not rootView, so they need an attached
		// activity, and onDestroyView hides them again.
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshButtonSeparator = getActivity().findViewById(R.id.refresh_button_separator);

		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		
		educationButton = (ImageButton) getActivity().findViewById(R.id.education_button);
		educationButtonSeparator = getActivity().findViewById(R.id.education_button_separator);
		educationButton.setImageResource(R.drawable.education);
		
		tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
		tutorialButtonSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
		
		// Order matters: setEducationVisible(true) is undone by setTutorialVisible(true), which
		// hides education, so the result is tutorial shown and education and LBS hidden.
		setLbsVisible(false);
		setEducationVisible(true);
		setTutorialVisible(true);
		
		headerText.setText(getResources().getString(R.string.erp_gantries_myconcierge_subheader));
	}
	
	private void loadData() {
		// Without a network only the dialog appears; no task starts and the list keeps its current
		// adapter.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
		} else {
			loadTask = new ErpGantriesConciergeFragment.LoadErpGantriesTask();
			// The progress indicator is dismissed in the finally block of
			// LoadErpGantriesTask.onPostExecute.
			TransportUtils.showCancellableProgress(context , "" ,context.getString(R.string.Loading), loadTask);
			loadTask.execute();
		}	
	}
	
	private void initActionBar() {
		actionBar = new ActionBarMenu(context);
		actionBar.addItem(new TintedResourceAdapter(context, android.R.drawable.ic_delete, R.string.actionBar_delete));
		actionBar.setListener(actionListener);
	}
	
	/**
	 * Called from onResume and undone in onStop, so the buttons and list respond only while the
	 * fragment is resumed.
	 */
	private void registerListeners() {
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(itemClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		educationButton.setOnClickListener(educationClickListener);
		tutorialButton.setOnClickListener(tutorialClickListener);
	}
	
	private void unregisterListeners() {
		listView.setOnItemLongClickListener(null);
		listView.setOnItemClickListener(null);
		refreshButton.setOnClickListener(null);
		educationButton.setOnClickListener(null);
		tutorialButton.setOnClickListener(null);
	}

	private void showTutorial() {
		// This in-fragment bar stays hidden until the first gesture ends, so the second showcase
		// can point at iv_action_bar inside it.
		final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.action_bar);
		try {
			ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
			co.noButton = true;
			    				
			final ShowcaseView showcase = 
					ShowcaseView.insertShowcaseView(listView.getChildAt(0), getActivity(), "", getResources().getString(R.string.concierge_pressandhold_remove), co);
	
			// When the list has no rows, getChildAt(0) is null and this throws at the latest here,
			// landing in the catch below.
			listView.getChildAt(0).post(new Runnable() {
				public void run() {
					showcase.animateGesture(300,300,0,0, new AnimationUtils.AnimationEndListener() {
						public void onAnimationEnd() {
							// Shows the bar, then the OK button, only after the long-press gesture
							// animation has finished.
							layout.setVisibility(View.VISIBLE);
							showcase.showOkButton();
						}
					});
				}
			});
			// Hiding the first showcase starts the second one, which points at the delete icon.
			showcase.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) { }
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
					co.noButton = true;
					
					final ShowcaseView deleteShowcase = ShowcaseView.insertShowcaseView(rootView.findViewById(R.id.iv_action_bar), getActivity(), "", getResources().getString(R.string.concierge_delete), co);
					
					layout.post(new Runnable() {
			            public void run() {
			                deleteShowcase.animateGesture(300,300,0,0, new AnimationUtils.AnimationEndListener() {
			                	public void onAnimationEnd() {
			                		deleteShowcase.showOkButton();
			                	}
			                });
			            }
			        });

					deleteShowcase.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener() {
						public void onShowcaseViewShow(ShowcaseView showcaseView) { }
						public void onShowcaseViewHide(ShowcaseView showcaseView) { 
							// Closing the last step hides the bar again, re-enables back
							// navigation and clears showcaseActive.
							layout.setVisibility(View.GONE);
							MTCContainerActivity.backEnabled = true;
							showcaseActive = false;
						}
					});
				}
			});
		} catch (Throwable t) {
			// Any failure resets the same three pieces of state, so back navigation is not left
			// disabled.
			layout.setVisibility(View.GONE);
			MTCContainerActivity.backEnabled = true;
			showcaseActive = false;
		}
	}
	
	/**
	 * Both branches hide the education button, so showing the tutorial button always hides
	 * education.
	 */
	public void setTutorialVisible(boolean isVisible){
		if(isVisible){
			
			//Tutorial
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialButtonSeparator.setVisibility(View.VISIBLE);
			
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);			
			
		}else{ //not visible
			
			//Tutorial
			tutorialButton.setVisibility(View.GONE);
			tutorialButtonSeparator.setVisibility(View.GONE);
			
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);		
		}
	}
	
	public void setLbsVisible(boolean isVisible){
		if(isVisible){
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		}else{
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}
	
	public void setEducationVisible(boolean isVisible){
		if(isVisible){
			educationButton.setVisibility(View.VISIBLE);
			educationButtonSeparator.setVisibility(View.VISIBLE);
		}else{ //not visible
			educationButton.setVisibility(View.GONE);
			educationButtonSeparator.setVisibility(View.GONE);
		}
	}
	
	class ShowcaseDelayTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showcaseActive = true;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
			 //Delay 1/5 of a second before showing the tutorial
			 Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
		 	super.onPostExecute(result);
		 	
		 	// Back navigation stays disabled until showTutorial's last step hides or it fails.
		 	MTCContainerActivity.backEnabled = false;
		 	
		 	showTutorial();
		}
	}
	
	/** ====================================
	 *	Lifecycle
	 ====================================== */
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
    	try{
    		// Only the cast can fail here, and it is rethrown with a message naming the missing
    		// listener.
    		navigationListener = (sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback)activity;
    	} catch(ClassCastException e) {
    		throw new ClassCastException(activity.toString()+getString(R.string.implementListener));
    	}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentheaderlist, container, false);
		context = inflater.getContext();
		// The rate pattern comes from a string resource and formats each gantry's current rate in
		// the rows.
		rateFormat = new DecimalFormat(getString(R.string.free00));

		// Covers the no-argument constructor path, where no helpers were passed in.
		if (database == null)
			database = DbUtil.getHelper(context);
		if (webService == null)
			webService = new TransportApiClient(AppConstants.appDomain,
					"/mtc/api/soap?wsdl", 443, 10000, 20000,
					"http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);

	    //set UI
		initViews();
		initActionBar();
		loadData();

		return rootView;
	}
		
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The header buttons belong to the activity, so they are hidden here or they would stay
		// visible after this view is gone.
		setEducationVisible(false);
		setTutorialVisible(false);
		setLbsVisible(false);
		// unbind resources
		items = null;
		gantryRates = null;
		erpGantries = null;
		loadTask = null;
		gantryIds = null;
		vehicleTypes = null;
		dayTypes = null;
		currentRates = null;
		currentGantryRate = null;
		webService = null;
		erpGantries = null;
		gantryIds = null;
		vehicleTypes = null;
		dayTypes = null;
		currentRates = null;
		currentGantryRate = null;
		selectedGantry = null;
		mapData = null;
		selectedItem = null;
		
		
		// Runs after every field is cleared, on the view inflated in onCreateView.
		TransportUtils.recycleView(rootView);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		registerListeners();
		// Registers listeners and logs a screen view on every resume, not only the first.
		AnalyticsTracker.trackScreenView(getActivity(), "ERPRatesGantries_myconcierge_list");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		unregisterListeners();
	}
	
	/** ====================================
	 *	AsyncTasks
	 ====================================== */
	class LoadErpGantriesTask extends AsyncTask<Object, Object, Object>{
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Assigned on the background thread; a new list each run, so the previous
				// adapter's list is not modified.
				items = new ArrayList<Item>();
				erpGantries = DbUtil.viewMyErpGantries(database);

				int size = erpGantries.size();
				gantryIds = "";
				vehicleTypes = "";
				dayTypes = "";	

				for(int i = 0; i < size; i++){
					// The last element gets no comma; for favourites with ids 12 and 34, i=0
					// appends "12," and i=1 appends "34", giving "12,34". With no favourites all
					// three strings stay empty.
					String separator = (i == size-1) ? "" : ",";
					
					// A local is used so the long-pressed favourite is left as it was.
					MyERPGantries gantry = erpGantries.get(i);
					gantryIds += gantry.getErpgantryid() + separator;
					vehicleTypes += gantry.getVehicletype() + separator;
					dayTypes += gantry.getDaytype() + separator;
				}
				
				// Network call made on the worker thread; any failure is caught below and yields a
				// null result.
				gantryRates = webService.getOpErpGantriesByIds(gantryIds, vehicleTypes, dayTypes);
								
				mapData = new Object[2];
				mapData[0] = gantryRates;
				mapData[1] = erpGantries;
				// Published before the rows are built, so MapInfo is updated even if building a
				// row later throws.
				MapInfo.getMyMapInfo().setInfo("erpGantriesMapFragment", mapData, getResources().getString(R.string.erp_gantries_myconcierge_subheader));
								
				//loop through all gantries to extract data
				int numGantries = gantryRates.length;
				for (int i = 0; i < numGantries; i++) {
					currentGantryRate = gantryRates[i];
					// Rates are paired with favourites by index, so this relies on the service
					// returning gantries in the order the ids were sent. A length mismatch or any
					// other throw here goes to the outer catch, leaving adapter as it was before the
					// load, and onPostExecute shows the error.
					MyERPGantries gantry = erpGantries.get(i);
					currentRates = currentGantryRate.getErpRates();
					
					//extract time and rate for individual gantries
					ArrayList<Double> currentRate = new ArrayList<Double>();
					ArrayList<String> currentTime = new ArrayList<String>();
					
					for (ErpRate erpRate : currentRates) {
						currentRate.add(erpRate.getRate());
						// Each start time is parsed with the full date format and reformatted as a
						// time; a parse failure goes to the outer catch.
						currentTime.add(AppConstants.timeFormat.format(AppConstants.fullDateFormat.parse(erpRate.getTimeRangeStart())));
					}
					
					// Its tag carries the favourite so a long press can recover which row to delete.
					GantryListItem item = new GantryListItem(currentGantryRate.getName(), gantry.getVehicletype(), gantry.getDaytype(),rateFormat.format(currentGantryRate.getCurrentRate()));
					item.setTag(gantry);
					
					//store selected gantry data to display on list
					items.add(item);
				}
				
				// Returned rather than assigned, so the adapter field is only replaced on the UI
				// thread in onPostExecute.
				return new ItemAdapter(context, items);
				
			} catch(final Throwable t) {
				// The null returned below tells onPostExecute that the load failed. It shows the
				// error only while the fragment is attached: leaving it also makes getResources throw.
			}
			return null;
		}
		
		@Override protected void onPostExecute(Object result) {
			try {
				// On a null result adapter keeps its earlier value, so the list goes on showing
				// the previous rows.
				if (result != null)
					adapter = (ItemAdapter)result;
				else if (getActivity() != null)
					TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				
			} finally {				
				// Runs whether or not the update above threw, so the progress indicator always
				// closes.
				TransportUtils.dismissProgress();
			}
			
			//Check if can ShowcaseView for first time user			
	        if(getActivity() != null && AppPreferences.getInstance(getActivity().getApplicationContext()).isShowcaseFirstTime()) {
	        	// The flag is cleared before the tutorial starts, so it is offered automatically
	        	// only once per install of the preferences.
	        	AppPreferences.getInstance(getActivity().getApplicationContext()).setShowcaseFirstTime(false);
	        	
	        	new ShowcaseDelayTask().execute();
	        }
		}
	}
}
