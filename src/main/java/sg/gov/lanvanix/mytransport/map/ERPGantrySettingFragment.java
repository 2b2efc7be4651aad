/*
 * Shows one saved ERP gantry's rate schedule as a bar chart, along with its current rate, vehicle
 * type and day type. onCreateView binds the views and calls loadData, which starts a
 * LoadRatesTask. The task's background step fetches the gantry and fills the shared fields
 * gantries, erpRates, rates and timeLabels. onPostExecute then reads those fields to build either
 * the chart or a no-data message. While the fragment is between onResume and onStop, the host
 * activity's refresh button reruns loadData, and onDestroyView clears the fields.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MyERPGantries;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.view.ERPGantriesBarChartView;
import sg.gov.lanvanix.mytransport.webservice.ErpGantry;
import sg.gov.lanvanix.mytransport.webservice.ErpRate;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * The no-argument constructor leaves gantry null, so onCreateView then returns the bare layout
 * without binding views or loading data.
 */
@SuppressLint("ValidFragment")
public class ERPGantrySettingFragment extends Fragment
{
	/**
	 * Supplies the id, vehicle type and day type sent to the service; it is null after the
	 * no-argument constructor or after onDestroyView.
	 */
	private MyERPGantries gantry;
	private View rootView;
	/**
	 * Holds the service result; only element 0 is ever read.
	 */
	private ErpGantry[] gantries;
	private LinearLayout chartContainer;
	private ERPGantriesBarChartView chartView;
	/**
	 * timeLabels and rates are parallel lists, one entry per ErpRate whose start time parses; they
	 * are written on the background thread and read in onPostExecute.
	 */
	private List<String> timeLabels;
	private List<Double> rates;
	private ErpRate[] erpRates;
	private Context context;
	private DecimalFormat rateFormat;
	private TextView rateText;
	
	private LinearLayout currentRateLayout;
	private ImageButton lbsButton;
	private ImageButton refreshButton;

	private TextView vccTypeSeparator;
	private TextView dayTypeSeparator;
	private TextView vccTypeText;
	private TextView dayTypeText;
	private TextView rateLabel;
	private TextView listHeader;
	private Spinner vccTypeSpinner;
	private Spinner dayTypeSpinner;
	private TextView headerText;
	
	private TransportApiClient service;

	
	public ERPGantrySettingFragment(){}
	/**
	 * actObj must be a MyERPGantries or the cast throws ClassCastException; mydb is not kept.
	 */
	public ERPGantrySettingFragment(Object actObj, DatabaseHelper mydb,
			TransportApiClient service2) {
		super();
		gantry = (MyERPGantries)actObj;
		service = service2;
	}
	
	private ImageButton tutorialButton;
    private View tutorialSeparator;
	
	ItemActionCallback listener;

	protected AsyncTask<?, ?, ?> loadTask;
	protected TextView noDataText;
	
	/**
	 * Looks up views from both the fragment layout and the host activity, so it needs an attached
	 * activity whose layout has the lbs, refresh, header and tutorial ids, else setVisibility
	 * throws NullPointerException.
	 */
	private void bindViews(){
		currentRateLayout = (LinearLayout)rootView.findViewById(R.id.erp_currentRate);
		rateText = (TextView)rootView.findViewById(R.id.erp_rate);
		lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
		headerText = (TextView)getActivity().findViewById(R.id.service_header_text);
		lbsButton.setVisibility(View.GONE);
		refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
		listHeader = (TextView)rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		chartContainer = (LinearLayout)rootView.findViewById(R.id.erpgantrie_setting_chart);
		vccTypeSeparator = (TextView)rootView.findViewById(R.id.erp_vehichleType_separator_text);
		dayTypeSeparator = (TextView)rootView.findViewById(R.id.erp_dayType_separator_text);
		vccTypeText = (TextView)rootView.findViewById(R.id.erp_vehichleType_text);
		dayTypeText = (TextView)rootView.findViewById(R.id.erp_dayType_text);
		rateLabel = (TextView)rootView.findViewById(R.id.erp_rate_text);
		vccTypeSpinner = (Spinner)rootView.findViewById(R.id.erp_vccTypeSpinner);
		dayTypeSpinner = (Spinner)rootView.findViewById(R.id.erp_dayTypeSpinner);
    	
		tutorialButton = (ImageButton)getActivity().findViewById(R.id.tutorial_button);
        tutorialSeparator = (View)getActivity().findViewById(R.id.tutorial_button_separator);

        
		vccTypeSeparator.setVisibility(View.GONE);
		dayTypeSeparator.setVisibility(View.GONE);
		// The rate label stays hidden until onPostExecute shows it; nothing in this class shows
		// the two spinners again.
		rateLabel.setVisibility(View.GONE);
		vccTypeSpinner.setVisibility(View.GONE);
		dayTypeSpinner.setVisibility(View.GONE);
		
		setTutorialVisible(false);
	}
	
	/**
	 * Without a network only the dialog appears and the current chart stays as it is; otherwise
	 * each call starts a fresh task, stored in loadTask.
	 */
	private void loadData() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
		} else {
			loadTask = new LoadRatesTask();
			loadTask.execute();
		}
	}
	
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any Throwable from loadData is swallowed, so a failed refresh leaves the screen
			// unchanged.
			try{
				loadData();
			}
			catch(Throwable t){

			}		}
	};


	/**
	 * refreshButton is null if the activity has no such view or if bindViews never ran because
	 * gantry was null.
	 */
	private void attachRefreshListener() {
		if (refreshButton != null) {
			refreshButton.setOnClickListener(refreshClickListener);
		}
	}

	private void detachRefreshListener() {
		if (refreshButton != null) {
			refreshButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Both views must have been found by bindViews; GONE also removes their layout space.
	 */
	public void setTutorialVisible(boolean visible) {
		if (visible) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialSeparator.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement ItemActionCallback; otherwise the exception is
			// rethrown with the activity name and a resource message.
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ getString(R.string.implementListener));
		}
	}
	
	class LoadRatesTask extends AsyncTask<Object, Object, Object> {
		String vehicleTypeTag = "";
		String dayTypeTag = "";
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Requests the gantry filtered by the saved vehicle type and day type, then uses
				// only the first gantry's rate list.
				gantries = service.getOpErpGantriesByIds(gantry.getErpgantryid(), gantry.getVehicletype(), gantry.getDaytype());

				erpRates = gantries[0].getErpRates();
				rates = new ArrayList<Double>();
				timeLabels = new ArrayList<String>();
				for (ErpRate erpRate: erpRates) {
					// The per-rate try drops both the label and the rate when a start time fails
					// to parse, keeping the two lists the same length.
					try {
						timeLabels.add(AppConstants.timeFormat.format(AppConstants.fullDateFormat.parse(erpRate.getTimeRangeStart())));
						rates.add(erpRate.getRate());
					} catch (ParseException pe) {/*Ignore*/}
				}
			} catch (Throwable e) {
				// Any failure, such as an empty result array or a service error, cancels the task,
				// so onCancelled runs instead of onPostExecute and dismisses the progress dialog.
				cancel(true);
			}

			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();

			try {
				TransportUtils.dismissProgress();
			}
			catch (Throwable e) {}
		}

		@Override
		protected void onPreExecute() {
            // Passing this task makes the dialog cancellable, and a user cancel then ends in
            // onCancelled.
            TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading),this);
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// If rates is still null, the NullPointerException is caught below and the finally
				// block still dismisses the progress.
				if (rates.size() > 0) {
					float scale = context.getResources().getDisplayMetrics().density;
	
					// Chart height grows with the number of rate bars, capped at 1000px
					int chartHeight = 0;
					// For example, 4 rates at density 2 give (4*25+50)*2+0.5 = 300.5, truncated to
					// 300px; a single rate gives 150*2+0.5, so 300px; 20 rates at density 3 give
					// 1650, cut to 1000.
					if (erpRates.length > 1) {
						chartHeight = (int) ( ((rates.size()*25)+50) * scale + 0.5f);
					} else {
						chartHeight = (int) ( 150 * scale + 0.5f);
					}
					if (chartHeight > 1000) {
						chartHeight = 1000;
					}
					
					chartContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, chartHeight));
					
					chartView = new ERPGantriesBarChartView(context, rates, timeLabels, erpRates, gantry.getDaytype());
					
					// The container tag holds the gantry id, then the day tag, then the vehicle
					// tag, for whoever reads it from the view.
					if (gantries.length > 0) {
						String[] tag = new String[3];
						tag[0] = gantries[0].getGantryId().toString();
						tag[1] = dayTypeTag;
						tag[2] = vehicleTypeTag;
						chartContainer.setTag(tag);
					}
					// Clearing first makes a refresh replace the old chart instead of stacking a
					// second one.
					chartContainer.removeAllViews();
					chartContainer.addView(chartView);
				} else {
					noDataText = new TextView(context);
					
					// Uses the A_NO_OP text from TextLibPreferences when that key is present, else
					// the bundled string resource.
					noDataText.setText(TextLibPreferences.getInstance(context).contains("A_NO_OP") ? TextLibPreferences.getInstance(context).getText("A_NO_OP") : context.getString(R.string.A_NO_OP));
					TypedValue appearance = new TypedValue();
					context.getTheme().resolveAttribute(R.attr.gdTextAppearanceLarge, appearance, true);
					noDataText.setTextAppearance(context, appearance.resourceId);
					noDataText.setTextSize(19);
					noDataText.setTypeface(null, Typeface.BOLD);
					noDataText.setTextColor(getResources().getColor(R.color.Fragment_ListView_desc));
					noDataText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					chartContainer.removeAllViews();
					// This height is 200 raw pixels, not scaled by density as in the chart branch.
					chartContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 200));
					chartContainer.setGravity(Gravity.CENTER);
					chartContainer.addView(noDataText);
					
					TransportUtils.showToastText(context, "A_NO_OP", Toast.LENGTH_SHORT);
				}
				
				// Runs after either branch; an empty gantries array throws here, the catch skips
				// the remaining header updates, and the finally block still runs.
				rateText.setText(""+rateFormat.format(gantries[0].getCurrentRate()));
				currentRateLayout.setVisibility(View.VISIBLE);
				
				listHeader.setText(gantries[0].getName());
				
				vccTypeText.setText(gantry.getVehicletype());
				dayTypeText.setText(gantry.getDaytype());
				
				vccTypeSeparator.setVisibility(View.VISIBLE);
				dayTypeSeparator.setVisibility(View.VISIBLE);
				rateLabel.setVisibility(View.VISIBLE);
				
				
				vccTypeText.setVisibility(View.VISIBLE);
				dayTypeText.setVisibility(View.VISIBLE);
			} catch (Throwable e) {
			} finally {
				// Dismissing in finally closes the dialog even when any UI step above throws.
				TransportUtils.dismissProgress();
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_erpgantriesetting, container, false);
		// context is taken before the gantry check, so it is set even when the fragment shows only
		// the bare layout.
		context = inflater.getContext();
		if (gantry == null) {
			return rootView;
		}
		
		bindViews();
		
		// rateFormat must exist before loadData, because onPostExecute formats the current rate
		// with it.
		rateFormat = new DecimalFormat(getString(R.string.free00));
		
		loadData();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A LoadRatesTask that finishes after this point finds these fields null; its
		// onPostExecute catches the exception and still dismisses the progress. If bindViews never
		// ran, currentRateLayout is null, so the rest of this block, including recycleView, is
		// skipped.
		try {
			listener = null;
			rates = null;
			timeLabels = null;
			chartView = null;
			gantries = null;
			gantry = null;
			listHeader = null;
			
			currentRateLayout.removeAllViews();
			currentRateLayout = null;
			rateText = null;
			
			chartContainer.removeAllViews();
			chartContainer = null;
			rateFormat = null;
			
			vccTypeSeparator = null;
			dayTypeSeparator = null;
			vccTypeText = null;
			dayTypeText = null;
			rateLabel = null;
			
			headerText = null;
			
			vccTypeSpinner = null;
			dayTypeSpinner = null;
			rateFormat = null;
	
			erpRates = null;
			headerText = null;
			TransportUtils.recycleView(rootView);	
		}
		catch (Throwable e) {}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		attachRefreshListener();
		try {
			// Picks the tracked screen name by comparing the activity header text with a string
			// resource; when headerText is null the exception is swallowed and no screen view is
			// sent.
			if(headerText.getText().equals(this.context.getString(R.string.myconcierge))){
				AnalyticsTracker.trackScreenView(getActivity(), "MyConcierge_erprates_erpgantry_detail");
			}
			else{
				AnalyticsTracker.trackScreenView(getActivity(), "ERPRatesGantries_myconcierge_erpgantry_detail");
			}
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Removing the listener in onStop means refresh taps made while the fragment is stopped
		// start no task for it.
		detachRefreshListener();
	}

}
