/*
 * Shows the ERP rates of one gantry as a bar chart, filtered by a vehicle type and a day type, and
 * lets the user store that gantry and filter pair in the database with a long press on the chart.
 * The non-default constructor supplies the gantry, database helper, API client, source tag and a
 * tutorial target view. onCreateView then finds the views, starts LoadGantriesTask and builds the
 * action menu. LoadGantriesTask reads both spinners, writes the map state to MapInfo, fetches the
 * gantry again with the filters and fills the chart container. The container's tag then holds the
 * id and filters that the add action stores. The activity's refresh, lbs and tutorial buttons are
 * shown or hidden here, and their listeners are attached in onResume.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.ConfigOptions;
import com.github.espiandev.showcaseview.ShowcaseView.OnShowcaseEventListener;
import com.github.espiandev.showcaseview.anim.AnimationUtils.AnimationEndListener;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.bean.MyERPGantries;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TintedResourceAdapter;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.ERPGantriesBarChartView;
import sg.gov.lanvanix.mytransport.view.menu.ActionBarMenu;
import sg.gov.lanvanix.mytransport.view.menu.ActionMenu;
import sg.gov.lanvanix.mytransport.webservice.ErpGantry;
import sg.gov.lanvanix.mytransport.webservice.ErpRate;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint({ "ResourceAsColor", "ValidFragment" })
public class ERPGantriesSettingFragment extends Fragment {

	private TransportApiClient webService;
	private DatabaseHelper dataStore;
	private DecimalFormat rateFormat;
	private Context context;
	private ImageButton refreshButton;
	private ImageButton tutorialButton;
	private ScrollView scrollView;
	private TextView headerText;
	// Index 0 is the gantry being shown; the constructor builds a one-element array, and each load
	// replaces it with the web service result.
	private ErpGantry[] gantries;
	private ErpRate[] erpRates;
	// Two slots handed to MapInfo: slot 0 is the gantry array or the source's own slot 0, and slot
	// 1 is the vehicle and day filter pair.
	private Object[] mapObjects;
	private String[] mapFilters;
	private ImageButton lbsButton;
	private View tutorialSeparator;
	private View lbsSeparator;
	private View refreshSeparator;
	private Spinner vehicleTypeSpinner;
	private Spinner dayTypeSpinner;
	private String[] vehicleTypes, dayTypes, dialogItems;
	private LinearLayout currentRateLayout, chartContainer;
	private Object[] mapSource;
	private String selectedDayType, dialogTitle, sourceTag;
	private TextView currentRateText, emptyView;
	private View rootView;
	private View showcaseTarget;
	private AlertDialog.Builder dialogBuilder;
	// Each flag swallows the first onItemSelected from its spinner, which a Spinner reports when
	// first laid out, so loadData from onCreateView is not repeated.
	private boolean ignoreVehicleSelection = true;
	private boolean ignoreDaySelection = true;
	// True from the start of ShowcaseDelayTask until the tutorial is hidden or fails; while true,
	// the tutorial button is ignored.
	private boolean loading = false;
	private ERPGantriesBarChartView barChartView;
	private AsyncTask<?, ?, ?> loadTask;
	private ActionMenu actionBar;
	private List<String> timeLabels;
	private List<Double> rates;

	// Reads the gantry id, vehicle type and day type from the chart container's tag. It stores
	// them as one MyERPGantries row on a background thread, then toasts success or failure. The
	// menu opens only from the chart long click, which is set together with that three-string tag.
	ActionMenu.ActionMenuListener actionListener = new ActionMenu.ActionMenuListener() {

		@Override
		public void onItemSelected(ActionMenu menu, int itemId) {

			final String[] params = (String[])chartContainer.getTag();

			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... args) {
					Boolean result = false;

					try {
						List<MyERPGantries> gants = new ArrayList<MyERPGantries>();
						MyERPGantries gant = new MyERPGantries();

						gant.setErpgantryid(params[0]);
						gant.setVehicletype(params[1]);
						gant.setDaytype(params[2]);
						gant.setDateinserted();
						gants.add(gant);

						DbUtil.insertMyErpGantries(dataStore, gants);

						result = true;
					} catch (Throwable t) {
						result = false;
					}

					return result;
				}

				protected void onPostExecute (Object result) {
					try {
						if((Boolean)result) {
							TransportUtils.showToastText(context, "I_MYCON_UPD", Toast.LENGTH_SHORT);
						} else {
							TransportUtils.showToastText(context, "A_MYCON_UPDATE_FAIL", Toast.LENGTH_SHORT);
						}
					} catch (Throwable t) {}
				}
			}.execute();

		}

	};

	// Returning false leaves the long click unconsumed after the menu is shown.
	View.OnLongClickListener chartLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			actionBar.show(v);

			return false;
		}
	};

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
			if(parent == vehicleTypeSpinner && ignoreVehicleSelection) {
				ignoreVehicleSelection = false;
			} else  if(parent == dayTypeSpinner && ignoreDaySelection) {
				ignoreDaySelection = false;
			} else {
				// Any later change to either spinner reloads the chart with the new filters.
				loadData();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(
				View v) {
				try {
					loadData();
				} catch (Throwable t) {}
		}
	};

	View.OnClickListener tutorialClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Skipped while a tutorial is pending or showing, so repeated taps do not stack
				// overlays.
				if(!loading) {
					new ShowcaseDelayTask().execute();
				}
			} catch (Throwable t) {}
		}
	};

	// Position 1 picks the vehicle type list and position 3 the day type list. Any other position
	// reuses whatever title and items the fields already hold. Choosing an entry writes it into
	// that row's TextItem text and closes the dialog.
	AdapterView.OnItemClickListener settingItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, long id) {
			try {
				if(position == 1) {
					dialogTitle = getResources().getString(R.string.erpgantries_display_vehiclestype);
					dialogItems = vehicleTypes;
				}else if(position == 3) {
					dialogTitle = getResources().getString(R.string.erpgantries_display_daytype);
					dialogItems = dayTypes;
				}

				ContextThemeWrapper theme = new ContextThemeWrapper(view.getContext(), R.style.AlertDialogCustom);
				dialogBuilder = new AlertDialog.Builder(theme);
				dialogBuilder.setTitle(dialogTitle);
				// -1 opens the list with no entry checked.
				dialogBuilder.setSingleChoiceItems(dialogItems, -1,
						new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								((TextItem)parent.getItemAtPosition(position)).text = dialogItems[which];
								dialog.dismiss();
							} catch (Throwable t) {}
					}
				   }
				);
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			} catch (Throwable t) {}
		}
	};


	public ERPGantriesSettingFragment() {
	}

	// Without this constructor, gantries stays null and onCreateView returns the bare layout
	// without loading anything.
	public ERPGantriesSettingFragment(Object gantrie, DatabaseHelper dataStore, TransportApiClient webService, String moduleTag, View showcase){
		this.gantries = new ErpGantry[1];
		this.gantries[0]=(ErpGantry) gantrie;
		this.dataStore = dataStore;
		this.webService = webService;
		this.sourceTag = moduleTag;
		this.showcaseTarget = showcase;
	}

	// A single add item; selecting it runs actionListener with the current chart tag.
	private void initActionBar() {
		actionBar = new ActionBarMenu(context);
		actionBar.addItem(new TintedResourceAdapter(context, R.drawable.gd_action_bar_add, R.string.gd_add));
		actionBar.setListener(actionListener);
	}

	// Without a network, only the no-network dialog is shown and the chart keeps its current
	// content.
	private void loadData() {
		if(!NetworkUtils.isNetworkAvailable(context))
		{
			NetworkUtils.showNoNetworkDialog(context);
		}
		else
		{
			loadTask = new LoadGantriesTask();
			loadTask.execute();
		}
	}


	// Shows a progress dialog, fetches the gantry's rates for the chosen filters off the UI
	// thread, then draws the chart or an empty message and shows the current rate.
	class LoadGantriesTask extends AsyncTask<Object, Object, Object> {
		String selectedVehicleType, pendingLabel;

		public LoadGantriesTask() {
			pendingLabel = "";
			selectedVehicleType = "";
		}

		protected void onPreExecute (){
			// The spinners are read here on the UI thread; doInBackground uses only these copied
			// strings.
			selectedVehicleType = vehicleTypes[vehicleTypeSpinner.getSelectedItemPosition()];
			selectedDayType = dayTypes[dayTypeSpinner.getSelectedItemPosition()];
			mapObjects = new Object[2];

			// Opened from the map detail screen, the fragment's own gantry array is the source;
			// otherwise the shared MapInfo object list is.
			if(!"erpGantriesMapDetailFragment".equals(sourceTag))
				mapSource = MapInfo.getMyMapInfo().getObjectList();
			else
				mapSource = gantries;

			mapFilters = new String[2];

			// An ErpGantry array goes into slot 0. Any other source array is cloned, so it keeps
			// its own slot 0 and slot 1 is overwritten with the filters. For example, {X,
			// oldFilters} becomes {X, {vehicle, day}}.
			if(mapSource instanceof ErpGantry[]) {
				mapObjects[0] = mapSource;
				mapFilters[0] = selectedVehicleType;
				mapFilters[1] = selectedDayType;
				mapObjects[1] = mapFilters;
			} else {
				mapObjects = mapSource.clone();
				mapFilters[0] = selectedVehicleType;
				mapFilters[1] = selectedDayType;
				mapObjects[1] = mapFilters;
			}

			// Stores the updated objects and gantry name under MapInfo's current view id, except
			// when opened from the map detail screen.
			if(!"erpGantriesMapDetailFragment".equals(sourceTag) && gantries!=null)
				MapInfo.getMyMapInfo().setInfo(MapInfo.getMyMapInfo().getViewid(), mapObjects, gantries[0].getName());

			// The progress dialog receives this task; onCancelled and onPostExecute both dismiss
			// it.
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), LoadGantriesTask.this);
		}

		protected Object doInBackground(Object... sParams) {
			Object result = null;

			try {
				// The result replaces gantries, and its first entry supplies the rates.
				gantries = webService.getOpErpGantriesByIds(gantries[0].getGantryId().toString(), selectedVehicleType, selectedDayType);
				erpRates = gantries[0].getErpRates();
				rates = new ArrayList<Double>();
				timeLabels = new ArrayList<String>();

				// Each start time is parsed with the full date format and re-formatted as a time
				// label. A rate whose time fails to parse adds neither label nor value, so both
				// lists stay the same length.
				for(ErpRate rate : erpRates) {
					try {
						timeLabels.add(AppConstants.timeFormat.format(AppConstants.fullDateFormat.parse(rate.getTimeRangeStart())));
						rates.add(rate.getRate());
					} catch(ParseException pe) {}
				}

			} catch (Throwable t) {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
				// chart keeps its previous content.
				this.cancel(true);
			}

			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				TransportUtils.dismissProgress();
			} catch(Throwable t) {}
		}

		protected void onPostExecute (Object result) {

			try {
				if (rates.size() > 0) {
					LayoutParams chartParams = null;
					final float scale = context.getResources().getDisplayMetrics().density;
					int height;

					// With more than one rate, the height is 25 dp per bar plus 50 dp; otherwise
					// it is 150 dp. Both are converted to pixels with rounding. Example: 10 bars
					// at density 2 gives (10*25+50)*2+0.5 = 600.5, which becomes 600. With 20 bars
					// it would be 1100, capped to 1000 below.
					if(erpRates.length > 1) {
						height = (int) ((rates.size() * 25 + 50) * scale + 0.5f);
					}
					else{
						height=(int) (150 * scale + 0.5f);
					}
					height = (height > 1000) ? 1000 : height;

					chartParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
					chartContainer.setLayoutParams(chartParams);

					barChartView = new ERPGantriesBarChartView(context, rates, timeLabels, erpRates, selectedDayType);

					// The old chart or empty message is removed so the container holds only the
					// new view.
					chartContainer.removeAllViews();
					chartContainer.addView(barChartView);

				} else {
					// Empty result: uses the text-library A_NO_OP text when present, else the
					// bundled string, centred in a container 200 pixels high, plus a toast.
					emptyView = new TextView(context);
					emptyView.setText(TextLibPreferences.getInstance(context).contains("A_NO_OP") ? TextLibPreferences.getInstance(context).getText("A_NO_OP") : context.getString(R.string.A_NO_OP));
					TypedValue textStyle = new TypedValue();
					context.getTheme().resolveAttribute(R.attr.gdTextItemViewStyle, textStyle, true);
					emptyView.setTextAppearance(context, textStyle.resourceId);
					emptyView.setTextSize(19f);
					emptyView.setTypeface(null, Typeface.BOLD);
					emptyView.setTextColor(context.getResources().getColor(R.color.Fragment_ListView_desc));
					emptyView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					chartContainer.removeAllViews();
					chartContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 200));
					chartContainer.setGravity(Gravity.CENTER);
					chartContainer.addView(emptyView);
					TransportUtils.showToastText(context, "A_NO_OP", Toast.LENGTH_SHORT);
				}

				// The rate, tag and long click are set only when the gantry is present, so the add
				// action becomes available only after such a load.
				if(gantries[0] != null) {
					currentRateText.setText(rateFormat.format(gantries[0].getCurrentRate()));
					currentRateLayout.setVisibility(View.VISIBLE);
					String[] tag = new String[]{gantries[0].getGantryId().toString(), selectedVehicleType, selectedDayType};
					chartContainer.setTag(tag);
					chartContainer.setOnLongClickListener(chartLongClickListener);
				}

			} catch(Throwable t) {

			} finally {
				TransportUtils.dismissProgress();
			}

			// The tutorial runs once, after the first finished load while the preference is set;
			// the flag is cleared before it starts.
			if(AppPreferences.getInstance(getActivity().getApplicationContext()).isShowcaseRequired()){
				AppPreferences.getInstance(getActivity().getApplicationContext()).setShowcaseRequired(false);
				new ShowcaseDelayTask().execute();
			}
		}
	}

	// Sets loading at once and waits 200 ms off the UI thread. It then disables the activity's
	// back handling and shows the tutorial.
	class ShowcaseDelayTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MTCContainerActivity.backEnabled = false;
			showTutorial();
		}
	}

	// Scrolls down and overlays the chart with the press-and-hold hint, plays a swipe gesture,
	// then shows showcaseTarget and the OK button. Hiding the overlay re-enables back, scrolls to
	// the top and clears loading. The catch block repeats that cleanup, so a failure never leaves
	// back disabled or the tutorial button blocked.
	private void showTutorial() {

		try{
			final ConfigOptions configOptions = new ConfigOptions();
			configOptions.noButton = true;

			scrollView.scrollTo(0, 1000);

			final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(chartContainer, getActivity(), "",
					getResources().getString(R.string.concierge_pressandhold_add), configOptions);

			// Posting defers the gesture until the current UI pass has finished and the overlay is
			// in place.
			chartContainer.post(new Runnable(){
				@Override
				public void run(){
					showcaseView.animateGesture(0, -300, 0, -50, new AnimationEndListener() {
						@Override
						public void onAnimationEnd() {
							showcaseTarget.setVisibility(View.VISIBLE);
							showcaseView.showOkButton();
						}
					});
				}
			});

			showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}

				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					showcaseTarget.setVisibility(View.GONE);
					MTCContainerActivity.backEnabled = true;
					scrollView.scrollTo(0, 0);
					loading = false;
				}
			});
		}catch(Throwable t){
			showcaseTarget.setVisibility(View.GONE);
			MTCContainerActivity.backEnabled = true;
			if(scrollView != null)
				scrollView.scrollTo(0, 0);
			loading = false;
		}
	}

	// The fragment's own views come from rootView; the refresh, lbs and tutorial buttons come from
	// the activity and must exist before the visibility setters run.
	private void initViews() {
		scrollView = (ScrollView)rootView.findViewById(R.id.ERPSetting_scrollview);
		currentRateLayout = (LinearLayout) rootView.findViewById(R.id.erp_currentRate);
		currentRateText = (TextView) rootView.findViewById(R.id.erp_rate);
		refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		chartContainer = (LinearLayout)rootView.findViewById(R.id.erpgantrie_setting_chart);
		tutorialButton = (ImageButton)getActivity().findViewById(R.id.tutorial_button);
		tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
		setTutorialVisible(true);

		if(gantries!=null)
			headerText.setText(gantries[0].getName());

		vehicleTypeSpinner = (Spinner) rootView.findViewById(R.id.erp_vccTypeSpinner);
		dayTypeSpinner = (Spinner) rootView.findViewById(R.id.erp_dayTypeSpinner);
		vehicleTypes = getResources().getStringArray(R.array.vehiclestype);
		dayTypes = getResources().getStringArray(R.array.daytype);
		setLbsVisible(false);
	}


	// Errors are swallowed, for example when onCreateView returned early and the views were never
	// found.
	private void registerListeners() {
		try {
			refreshButton.setOnClickListener(refreshClickListener);
			vehicleTypeSpinner.setOnItemSelectedListener(spinnerListener);
			dayTypeSpinner.setOnItemSelectedListener(spinnerListener);
			tutorialButton.setOnClickListener(tutorialClickListener);

		} catch(Throwable t){

		}
	}

	// Only the two activity buttons are detached; the spinner listeners belong to this fragment's
	// layout and stay set.
	private void unregisterListeners() {
		if(refreshButton != null)
			refreshButton.setOnClickListener(null);

		if(tutorialButton != null)
			tutorialButton.setOnClickListener(null);
	}

	public void setTutorialVisible(boolean isVisible) {
		 if (isVisible == true) {
			 tutorialButton.setVisibility(View.VISIBLE);
			 tutorialSeparator.setVisibility(View.VISIBLE);
		 } else {
			 tutorialButton.setVisibility(View.GONE);
			 tutorialSeparator.setVisibility(View.GONE);
		 }
	}

	public void setLbsVisible(boolean isVisible) {
		 if (isVisible == true) {
			 lbsButton.setVisibility(View.VISIBLE);
			 lbsSeparator.setVisibility(View.VISIBLE);
		 } else {
			 lbsButton.setVisibility(View.GONE);
			 lbsSeparator.setVisibility(View.GONE);
		 }
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_erpgantriesetting, container, false);

		// Without a gantry, only the layout is returned; context, views, format and menu stay
		// unset.
		if(gantries==null ||
		   gantries[0]==null)
			return rootView;

		context = inflater.getContext();
		initViews();
		// The number pattern for the current rate comes from a string resource.
		rateFormat = new DecimalFormat(getString(R.string.free00));

		loadData();
		initActionBar();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cancels a pending load, shows the lbs button and hides the tutorial button again, and
		// drops references tied to the view before the layout is recycled.
		super.onDestroyView();
		try{
			if(loadTask != null)
				loadTask.cancel(true);
			loadTask = null;
			setLbsVisible(true);
			setTutorialVisible(false);
			lbsButton = null;
			refreshButton = null;
			refreshSeparator = null;
			settingItemListener = null;
			dialogItems = null;
			vehicleTypes = null;
			dayTypes = null;
			dialogTitle = null;
			dialogBuilder = null;
			barChartView = null;
			rates = null;
			timeLabels = null;
			rateFormat = null;
			emptyView = null;
			TransportUtils.recycleView(rootView);
		} catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gantries = null;
		dataStore = null;
		refreshClickListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreenView(getActivity(), "ERPRatesGantries_all_erpgantry_detail");
		// The buttons belong to the activity, which other fragments also use, so listeners are
		// attached on every resume and removed in onStop.
		registerListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterListeners();
	}

}
