/*
 * Fills a map balloon for a tapped overlay item, then starts a background task that loads more
 * detail into the balloon's text views. Which task runs depends on the runtime type of dataSource.
 * populateBalloon first sets the title, snippet and image. After that, a GeoPoint array or a
 * Location starts a reverse-geocode lookup, a RegularBusStop2 array or a List of stop ids starts a
 * bus-service lookup, and any other Object array starts an ERP rate lookup with a bar chart. The
 * tasks share the outer fields selectedIndex, dataSource, webService and the view references. Each
 * task's onPostExecute recenters the map in a finally block, so the resized balloon stays in view.
 */
package sg.gov.lanvanix.mytransport.MapOverlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MyERPGantries;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.i.ReverseGeocoder;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.view.ERPGantriesBarChartView;
import sg.gov.lanvanix.mytransport.webservice.ErpGantry;
import sg.gov.lanvanix.mytransport.webservice.ErpRate;
import sg.gov.lanvanix.mytransport.webservice.RegularBusService2;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Balloon view for ImageOverlayItem markers. Exceptions thrown in populateBalloon, recenterMap and
 * the task callbacks are caught and dropped, so a failure leaves the balloon partly filled instead
 * of ending the app.
 */
public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<ImageOverlayItem> {

	/**
	 * Screen density and the 10dp top image margin converted to pixels; both are recomputed in
	 * populateBalloon each time a drawable image is shown.
	 */
	private float								density;
	private int									topMarginPx;
	private ViewGroup.MarginLayoutParams	marginParams;
	private String[]							vehicleTypes;
	private String[]							dayTypes;
	private ErpRate[]							erpRates;
	private List<Double>						rateValues;
	private List<String>						rateLabels;
	private Location							currentLocation;
	private DecimalFormat					rateFormat;
	private Calendar							calendar;
	/**
	 * Two-element ERP input: slot 0 holds ErpGantry[], and slot 1 holds either a
	 * List<MyERPGantries> or a String[] of vehicle (and optionally day) types.
	 */
	private Object								sourceData[];
	private ErpGantry[]						erpGantryBeans;
	private ErpGantry[]						erpGantries;
	private GeoPoint							geoPoints[];
	/**
	 * Position of the tapped item in whichever array or list dataSource holds; every task indexes
	 * with it.
	 */
	private int									selectedIndex;
	private List<MyERPGantries>			erpGantryList;
	private TextView							rateAmountView;
	private String								rateText;
	private String								displayedVehicleType;
	private String								selectedVehicleType;
	private String								selectedDayType;
	private String								busServiceText;
	/**
	 * 0 for the weekday entry of dayTypes and 1 for the Saturday entry; it also picks the label
	 * passed to the chart.
	 */
	private int									dayTypeIndex;
	private int									dayOfWeek;
	private String								dataType;
	private LinearLayout						chartContainer;
	private TextView							noDataView;
	private TransportApiClient				webService;
	private Context							context;
	private View								chartView;
	private List<com.ncs.onemobi.listview.widget.item.Item>	items;
	private RelativeLayout.LayoutParams imageLayoutParams;
	private List<String> stopIds;
	private RegularBusStop2[] busStops;
	private RegularBusService2[] busServices;
	private String[] selectedVehicleTypes;
	/**
	 * Its runtime type decides, in populateBalloon, which background task runs.
	 */
	private Object dataSource;
	private AsyncTask<Object, Object, Object> servicesTask;
	private AsyncTask<String, String, Object> erpRatesTask;
	private CustomBalloonOverlayView<Item>.BusStopServicesTask busStopTask;
	private AsyncTask<String,String,Object> addressTask;

	class AddressLookupTask extends AsyncTask<String, String, Object>
	{
		private String address = null;
		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs on the background thread. GeoPoint coordinates are micro-degrees, so a latitudeE6
		 * of 1352000 becomes 1.352 before geocoding. On any error the task cancels itself, and
		 * AsyncTask then calls onCancelled instead of onPostExecute, so no text update or recenter
		 * follows.
		 */
		protected Object lookupAddress(String... params)

		{
			Object result = null;
			try
			{
				if (dataSource instanceof Location) {
					currentLocation = (Location) dataSource;
					this.address = ReverseGeocoder.reverseGeocode(context,
							currentLocation.getLatitude(), currentLocation.getLongitude());
				} else {
					geoPoints = (GeoPoint[]) dataSource;
					this.address = ReverseGeocoder.reverseGeocode(context,
							geoPoints[selectedIndex].getLatitudeE6()/1E6, geoPoints[selectedIndex].getLongitudeE6()/1E6);

				}
				result = this.address;
			}
			catch (Throwable t)
			{
				cancel(true);
			}
			return result;
		}

		@Override
		protected Object doInBackground(String[] params)
		{
			return lookupAddress((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			try
			{
				// The result is the address itself, so a non-null but empty address still shows
				// the unavailable message.
				if (result != null)
				{
					if (TextUtils.isEmpty(address)) {
						addressView.setText(getResources().getString(R.string.geoLocationUnavailable));
					} else if (!TextUtils.isEmpty(address)) {
						addressView.setText(address);
					} else {
						addressView.setText(getResources().getString(R.string.geoLocationUnavailable));
					}
				}
				else
				{
					addressView.setText(getResources().getString(R.string.geoLocationUnavailable));
				}
			}
			catch (Throwable t)
			{

			}
			finally
			{
				// In finally, so the map recenters even if setting the text throws.
				recenterMap();
			}

		}

	}

	/**
	 * Handles a dataSource that is a List of stop id strings. onPreExecute runs on the UI thread
	 * before doInBackground, so stopIds is set before the background lookup reads it.
	 */
	class StopIdServicesTask extends AsyncTask<Object, Object, Object>
	{

		@Override
		protected void onPreExecute() {
			try {
				addressView.setText(getResources().getString(R.string.loading_progress));
				addressView.setVisibility(View.VISIBLE);
				separatorView.setVisibility(View.VISIBLE);
				stopIds = (List<String>) dataSource;
			} catch (Throwable t) {

			}
		}

		protected Object loadBusServices(Object... arg0) {

			Object result = null;
			try {
				// Any failure yields null, which onPostExecute turns into an empty address line.
				busServices = webService.getBusServicesByStopId(stopIds.get(selectedIndex));
				result = busServices;
			} catch (Throwable t) {
				result = null;
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBusServices((Object[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (result != null) {
					busServices = (RegularBusService2[]) result;
					// Joins service ids with ", " and drops the trailing separator: services 10
					// and 14 give "10, 14, " and then "10, 14". An empty array leaves ""
					// unchanged.
					busServiceText = "";
					for (RegularBusService2 s : busServices) {
						busServiceText += s.getBusServiceId() + ", ";
					}
					if (busServiceText.endsWith(", ")) {
						busServiceText = busServiceText.substring(0, busServiceText.length() - 2);
					}
					addressView.setText(busServiceText);
				} else {
					addressView.setText("");
				}
			} catch (Throwable t) {

			} finally {
				recenterMap();
			}
		}
	}

	/**
	 * Same lookup as StopIdServicesTask, but keyed by the bus stop object; it also fills the title
	 * as "id - description, street".
	 */
	class BusStopServicesTask extends AsyncTask<Object, Object, Object>
	{

		@Override
		protected void onPreExecute() {
			try {
				busStops = (RegularBusStop2[])dataSource;
				titleView.setText(busStops[selectedIndex].getBusStopId() + " - " + busStops[selectedIndex].getDescription() + ", " + busStops[selectedIndex].getStreetName());
				titleView.setVisibility(View.VISIBLE);
				separatorView.setVisibility(View.VISIBLE);
				addressView.setText(getResources().getString(R.string.loading_progress));
				addressView.setVisibility(View.VISIBLE);
				items = new ArrayList<com.ncs.onemobi.listview.widget.item.Item>();
			} catch (Throwable t) {

			}
		}

		protected Object loadBusServices(Object... arg0)
		{
			Object result = null;
			try {
				busServices = webService.getBusServicesByStopId(busStops[selectedIndex].getBusStopId());
				result = busServices;
			} catch (Throwable t) {
				result = null;
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBusServices((Object[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (result != null) {
					busServices = (RegularBusService2[]) result;
					busServiceText = "";
					for (RegularBusService2 s: busServices) {
						busServiceText += s.getBusServiceId() + ", ";
					}
					if (busServiceText.endsWith(", ")) {
						busServiceText = busServiceText.substring(0, busServiceText.length() - 2);
					}
					addressView.setText(busServiceText);
				} else {
					addressView.setText("");
				}
			} catch (Throwable t) {

			} finally {
				recenterMap();
			}

		}
	}

	/**
	 * Loads the operating ERP rates for one gantry, vehicle type and day type, then draws them as
	 * a bar chart or shows a no-data message.
	 */
	class ErpRatesTask extends AsyncTask<String, String, Object> {
		@Override
		protected void onPreExecute() {

			// initialize
			refreshIcon.setVisibility(View.GONE);
			dayTypeView.setVisibility(View.GONE);
			// The string arrays, calendar and formatter are read later by fetchErpRates on the
			// background thread, so they must be loaded here first.
			vehicleTypes = getResources().getStringArray(R.array.vehiclestype);
			dayTypes = getResources().getStringArray(R.array.daytype);
			calendar = Calendar.getInstance();
			selectedDayType = null;
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			rateFormat = new DecimalFormat("0.00");
		}

		protected Object fetchErpRates(String... args) {
			Object result = null;
			try {
				selectedVehicleType = "";

				// A bare ErpGantry array uses the first vehicle type, and the day type is then
				// derived from today.
				if (dataSource instanceof ErpGantry[]) {
					erpGantryBeans = (ErpGantry[]) dataSource;
					selectedVehicleType = vehicleTypes[0];
				} else {
					sourceData = (Object[]) dataSource;
					erpGantryBeans = (ErpGantry[]) sourceData[0];
					if (sourceData[1] instanceof List<?>) {
						erpGantryList = (List<MyERPGantries>) sourceData[1];
						selectedVehicleType = erpGantryList.get(selectedIndex).getVehicletype();
						selectedDayType = erpGantryList.get(selectedIndex).getDaytype();
					} else {
						selectedVehicleTypes = (String[]) sourceData[1];
						// A two-entry array is read as vehicle type then day type; any other
						// length is a per-item list of vehicle types indexed by selectedIndex.
						if (selectedVehicleTypes.length == 2) {
							selectedVehicleType = selectedVehicleTypes[0];
							selectedDayType = selectedVehicleTypes[1];
						} else {
							selectedVehicleType = selectedVehicleTypes[selectedIndex];
						}
					}
				}
				// With no day type given, today's DAY_OF_WEEK decides. Monday to Friday (2 to 6)
				// uses index 0, Saturday (7) uses index 1, and Sunday makes no request and leaves
				// the result null.
				if (StringUtils.isBlank(selectedDayType)) {
					if (dayOfWeek > Calendar.SUNDAY && dayOfWeek < Calendar.SATURDAY) {
						dayTypeIndex = 0;
						selectedDayType = dayTypes[dayTypeIndex];
						erpGantries = (ErpGantry[]) webService.getOpErpGantriesByIds(erpGantryBeans[selectedIndex].getGantryId().toString(), selectedVehicleType, selectedDayType);
					} else if (dayOfWeek == Calendar.SATURDAY) {
						dayTypeIndex = 1;
						selectedDayType = dayTypes[dayTypeIndex];
						erpGantries = (ErpGantry[]) webService.getOpErpGantriesByIds(erpGantryBeans[selectedIndex].getGantryId().toString(), selectedVehicleType, selectedDayType);
					} else {
						erpGantries = null;
					}
				} else {
					// An explicit day type maps to index 1 only when it equals the Saturday entry;
					// anything else counts as index 0.
					dayTypeIndex = selectedDayType.equals(dayTypes[1]) ? 1 : 0;
					erpGantries = (ErpGantry[]) webService.getOpErpGantriesByIds(erpGantryBeans[selectedIndex].getGantryId().toString(), selectedVehicleType, selectedDayType);
				}
				result = (Object)erpGantries;
			} catch (Throwable t) {
				result = null;
			}
			return result;
		}

		@Override
		protected Object doInBackground(String[] params) {
			return fetchErpRates((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			int chartViewHeight = 1000; // maximum chart height in pixels
			try {
				if (result != null) {
					erpGantries = (ErpGantry[]) result;
					rateText = rateFormat.format(erpGantries[0].getCurrentRate());
					rateAmountView.setText("$" + rateText);
					rateText = "Current ERP Rate: $" + rateText;
					displayedVehicleType = selectedVehicleType;
					addressView.setText(displayedVehicleType);
					dayTypeView.setText(selectedDayType);
					rateView.setText(rateText);
					timeView.setText(AppConstants.minuteDateFormat.format(Calendar.getInstance().getTime()));
					refreshIcon.setVisibility(View.VISIBLE);
					dayTypeView.setVisibility(View.VISIBLE);
					nameView.setText(erpGantries[0].getName());
					vehicleView.setText(displayedVehicleType);
					dayView.setText(selectedDayType);
					erpRates = erpGantries[0].getErpRates();
					// Height is 50dp plus 25dp per rate, converted to pixels with rounding and
					// capped at 1000. For example, 8 rates give 250dp; at density 2 that is 500px,
					// which is under the cap. 40 rates give 2100px, so 1000 is kept.
					int chartHeight = 50 + (int)(erpRates.length * 25);
					int dp = (int) (chartHeight * context.getResources().getDisplayMetrics().density + 0.5f);
					if (dp <= chartViewHeight) {
						chartViewHeight = dp;
					}
					rateValues = new ArrayList<Double>();
					rateLabels = new ArrayList<String>();
					for (ErpRate r : erpRates) {
						try {
							// Rates whose start time fails to parse are skipped for both lists
							// together, so labels and values stay paired by position.
							rateLabels.add(AppConstants.timeFormat.format(AppConstants.fullDateFormat.parse(r.getTimeRangeStart())));
							rateValues.add(r.getRate());
						} catch (ParseException e) {
						}
					}
					if (rateValues.size() > 0) {
						chartContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, chartViewHeight));
						chartView = new ERPGantriesBarChartView(context, rateValues, rateLabels, erpRates, dayTypes[dayTypeIndex]);
						chartContainer.removeAllViews();
						chartContainer.addView(chartView);
					} else {
						// Shown when no rate parsed. The text comes from TextLibPreferences when
						// it holds A_NO_OP, otherwise from the app string resource, and the
						// container shrinks to 100px.
						noDataView = new TextView(context);
						noDataView.setText(TextLibPreferences.getInstance(context).contains("A_NO_OP") ? TextLibPreferences.getInstance(context)
								.getText("A_NO_OP") : context.getString(R.string.A_NO_OP));
						TypedValue appearance = new TypedValue();
						context.getTheme().resolveAttribute(R.attr.gdTextItemViewStyle, appearance, true);
						noDataView.setTextAppearance(context, appearance.resourceId);
						noDataView.setTextSize(16);
						noDataView.setTypeface(null, Typeface.BOLD);
						noDataView.setTextColor(getResources().getColor(R.color.Fragment_ListView_desc));
						noDataView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						chartContainer.removeAllViews();
						chartContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 100));
						chartContainer.setGravity(Gravity.CENTER);
						chartContainer.addView(noDataView);
					}
				} else if (dayOfWeek != Calendar.SUNDAY) {
					addressView.setText(getResources().getString(R.string.erpRatesData_unavailable));
					refreshIcon.setVisibility(View.VISIBLE);
				} else {
					addressView.setText(selectedVehicleType+"\nSunday");
					rateView.setText("Current ERP Rate: $0.00");
					timeView.setText(AppConstants.minuteDateFormat.format(Calendar.getInstance().getTime()));
				}
				// populateBalloon hides this layout first; it is shown again on every path that
				// does not throw.
				contentLayout.setVisibility(View.VISIBLE);
			} catch (Throwable t) {

			} finally {
				recenterMap();
			}
		}

	}

	/**
	 * Geographic point the balloon is attached to; recenterMap centers the map relative to it.
	 */
	private GeoPoint anchorPoint;
	private MapView mapView;
	private View balloonView;

	sg.gov.lanvanix.mytransport.util.ImageLoadListener	imageLoadListener;



	private TextView titleView;
	private TextView addressView;
	private TextView snippetView;
	private TextView timeView;
	private TextView nameView;
	private TextView vehicleView;
	private TextView rateView;
	private TextView dayView;
	private TextView headerView;
	private TextView dayTypeView;
	private View	separatorView;
	private mtcAsyncImageView	imageView;
	private ImageView detailsIcon;
	private ImageView refreshIcon;
	private LinearLayout contentLayout;

	/**
	 * Only the ERP branch of populateBalloon wires these listeners.
	 */
	private void setClickListeners()
	{
		refreshIcon.setOnClickListener(refreshClickListener);
		detailsIcon.setOnClickListener(detailsClickListener);
	}

	View.OnClickListener refreshClickListener;

	/**
	 * Converts the anchor to screen pixels, moves up by half the balloon's measured height,
	 * converts back and animates there. With the anchor at y=400 and a 200px balloon, the new
	 * center is y=300. Before the first layout the measured height is 0, so the map centers on the
	 * anchor itself.
	 */
	private void recenterMap() {
		try {
			Projection projection = mapView.getProjection();
			Point point = new Point();

			projection.toPixels(anchorPoint, point);

			point.offset(0, -(balloonView.getMeasuredHeight() / 2));

			GeoPoint adjustedCenter = projection.fromPixels(point.x, point.y);
			mapView.getController().animateTo(adjustedCenter);
		}
		catch (Throwable t)
		{

		}

	}


	View.OnClickListener detailsClickListener;


	@Override
	protected void populateBalloon(ImageOverlayItem item, ViewGroup parent)
	{
		try
		{
			// Stores refreshIcon in a static shared by all ImageOverlayItem instances, so the last
			// balloon populated wins.
			ImageOverlayItem.setDefaultImageView(refreshIcon);
			contentLayout.setVisibility(View.GONE);
			titleView.setText(item.getTitle());
			headerView.setText(item.getTitle());
			if (item.getTitle().isEmpty()) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
			}
			addressView.setText(item.getSnippet());
			snippetView.setText(item.getSnippet());
			if (item.getSnippet().isEmpty()) {
				addressView.setVisibility(View.GONE);
			} else {
				addressView.setVisibility(View.VISIBLE);
			}
			if (!item.getSnippet().isEmpty() && !item.getTitle().isEmpty()) {
				separatorView.setVisibility(View.VISIBLE);
			} else {
				separatorView.setVisibility(View.GONE);
			}
			// GeoPoint[] and RegularBusStop2[] are also Object[], so they must be tested before
			// the Object[] branch. An ErpGantry[] reaches that branch and goes to ErpRatesTask.
			if (dataSource != null) {
				if (dataSource instanceof GeoPoint[]) {
					addressTask = new AddressLookupTask();
					addressTask.execute(new String[0]);
				} else if (dataSource instanceof Location) {
					addressTask = new AddressLookupTask();
					addressTask.execute(new String[0]);
				} else if (dataSource instanceof RegularBusStop2[]) {
					if (dataType != null && dataType.contains("busArrival")) {
						refreshIcon.setVisibility(View.VISIBLE);
					}
					busStopTask = new BusStopServicesTask();
					busStopTask.execute();
				} else if (dataSource instanceof Object[]) {
					setClickListeners();
					refreshIcon.setVisibility(View.VISIBLE);
					erpRatesTask = new ErpRatesTask();
					erpRatesTask.execute(new String[0]);
				} else if (dataSource instanceof List) {
					servicesTask = new StopIdServicesTask();
					servicesTask.execute();
				}
			}
			// A URL overrides the visibility set above: the header, snippet and remote image show,
			// while the title, address and separator hide. A task started above may still write
			// into the hidden address view.
			if (item.getUrl() != null && !item.getUrl().isEmpty()) {
				headerView.setVisibility(View.VISIBLE);
				snippetView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				addressView.setVisibility(View.GONE);
				separatorView.setVisibility(View.GONE);
				imageView.setDefaultImageResource(R.drawable.loading);
				imageView.setOnImageViewLoadListener(imageLoadListener);
				imageView.setUrl(item.getUrl());
			} else if (item.getDefaultImageResource() > 0) {
				imageView.setDefaultImageResource(item.getDefaultImageResource());
				imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				// Gives the drawable a 10dp top margin in pixels with rounding; at density 1.5
				// that is 15.5, which truncates to 15px.
				marginParams = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
				density = this.getResources().getDisplayMetrics().density;
				topMarginPx = (int) (10 * density + 0.5f);
				marginParams.setMargins(0, topMarginPx, 0, 0);
				imageLayoutParams = new RelativeLayout.LayoutParams(marginParams);
				imageView.setLayoutParams(imageLayoutParams);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		} catch (Throwable t) {

		}

	}

}
