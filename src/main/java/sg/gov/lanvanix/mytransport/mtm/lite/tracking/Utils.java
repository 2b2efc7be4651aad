/*
 * Static helpers shared across the app: checks on location settings, providers, network state,
 * installed packages and the running BusTrainService, plus time and distance formatting, analytics
 * hits, toasts and location dialogs. The SDK flags are fixed when the class loads.
 * locationDialogShown limits showLocationDialog to one dialog per process. deleteLocationsByType
 * calls isServiceRunning before stopping BusTrainService, and isTimeExpired parses the output of
 * currentTime.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.tracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import sg.gov.lanvanix.mytransport.MTMApplication;
import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.model.LocationMonitor;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BusTrainService;

/**
 * Tells lint not to warn about constants from newer API levels, such as the Settings.Secure
 * location mode values used below.
 */
@SuppressLint("InlinedApi")
public class Utils {

	public static boolean locationChecked = false;

	// True while the contingency screen is up; push messages then go to it.
	public static boolean contingencyActive = false;

	//Location modal dialog shown
	private static boolean locationDialogShown = false;

	//Current API version
	public static boolean hasGingerbread = Build.VERSION.SDK_INT >= 9;
	/**
	 * Each flag is read once at class load from the device's SDK level; on API 18, for example,
	 * hasJellyBean is true and hasKitKat false.
	 */
	public static boolean hasHoneycomb = Build.VERSION.SDK_INT >= 11;
	public static boolean hasFroyo = Build.VERSION.SDK_INT >= 8;
	public static boolean hasEclair = Build.VERSION.SDK_INT >= 5;
	public static boolean hasKitKat = Build.VERSION.SDK_INT >= 19;
	public static boolean hasJellyBean= Build.VERSION.SDK_INT >= 16;	

	//Distance between two points
	public static float distanceBetween(Location destination, Location source) {		
		// Result is in meters, as given by Location.distanceTo; destination must not be null.
		return destination.distanceTo(source);	
	}

	//Check whether location enable
	public static boolean isLocationEnabled(Context context) {
		// From API 19 the LOCATION_MODE setting decides, and a missing setting leaves mode at OFF,
		// so the method returns false. Older versions read the allowed-providers string instead,
		// where null or empty means no provider is allowed.
		if(Build.VERSION.SDK_INT >= 19){
			int mode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				mode = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {

			}
			return mode != Settings.Secure.LOCATION_MODE_OFF;
		}else{
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}	
		
	}

	/**
	 * Round to the nearest quarter hour
	 */
	public static long roundToQuarterHour(long timeInMillis) {

		int hrDivider = 60000; // milliseconds in one minute
		// Whole minutes since the epoch, taken modulo 60, give the minute, which then falls into a
		// 15-minute bucket: for 10:37:42 the minute is 37, the bucket is 30, and the result is
		// 10:30:00.
		long minute = (timeInMillis / hrDivider) % 60;		
		long minuteRounded = minute;

		//0 -14
		if(minute >= 0 && minute < 15)
			minuteRounded = 0;
		//15-29
		if(minute >= 15 && minute < 30)
			minuteRounded = 15;
		//30-44
		if(minute >= 30 && minute < 45)
			minuteRounded = 30;
		//45-59
		if(minute >= 45 && minute <= 59 )
			minuteRounded = 45;

		//rounded to HH:mm:00.xxx
		Calendar roundedtime = Calendar.getInstance();
		// Date and hour are those of timeInMillis in local time, and milliseconds are left
		// unchanged.
		roundedtime.setTimeInMillis(timeInMillis);
		roundedtime.set(Calendar.MINUTE, (int)minuteRounded);
		roundedtime.set(Calendar.SECOND, 0);		
		return roundedtime.getTimeInMillis();
	}

	/**
	 * Get current date
	 */
	public static String currentDate() {

		Date today = Calendar.getInstance().getTime();
		// Day is padded to two digits but month is not, so March is written as 3 and December as
		// 12.
		SimpleDateFormat formattedDate = new SimpleDateFormat("dd-M-yyyy", Locale.US);

		return formattedDate.format(today);
	}

	/**
	 * Get current time
	 */
	public static String currentTime() {

		Date today = Calendar.getInstance().getTime();
		// Uses the 24-hour clock; isTimeExpired parses this output back with the same pattern.
		SimpleDateFormat formattedTime = new SimpleDateFormat("HH:mm",Locale.US);

		return formattedTime.format(today);
	}

	/**
	 * Format the distance in meters
	 */
	public static String formatDistance(double sLatitude, double sLongitude, double dLatitude, double dLongitude) {

		float[] result = new float[1];
		// distanceBetween writes the meters into result[0], and %.0f rounds them to whole meters
		// with no unit, so 123.6 becomes 124.
		Location.distanceBetween(sLatitude, sLongitude, dLatitude, dLongitude, result);
		return String.format(Locale.US, "%.0f", result[0]);
	}

	/**
	 * This method formats the timestamp taken from the database into dd-MM-yy HH:mm format
	 */
	public static String formatTimestamp(final String timestampIn) {

		String timeIn="";

		// Input must be yyyyMMddHHmmss and comes out as dd-MM-yy HH:mm followed by " Hrs"; null or
		// unparseable input gives an empty string.
		if(timestampIn!=null){
			try {

				SimpleDateFormat origin = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				Date dateIn = origin.parse(timestampIn);
				SimpleDateFormat dest = new SimpleDateFormat("dd-MM-yy HH:mm",Locale.US);
				timeIn = dest.format(dateIn) + " Hrs";
			} 
			catch (ParseException e) {

			}
		}

		return timeIn;
	}

	public static void deleteLocationsByType(Context context, int type){
		try{
			ArrayList<LocationMonitor> data = null;
			// Rows are deleted one at a time, each call fetching the helper again. Any Throwable
			// is swallowed, so a failure part way leaves the earlier deletions in place and the
			// caller is not told.
			data = (ArrayList<LocationMonitor>) DbUtil.getAllLocationByType(DbUtil.getHelper(context), type);
			if(data != null && data.size() > 0){
				for (int i=0; i < data.size(); i++){
					DbUtil.deleteLocation(data.get(i), DbUtil.getHelper(context));
				}							
				//Stop the service when it is running
				if(isServiceRunning(context)){
					Intent service = new Intent(context, BusTrainService.class);
					context.stopService(service);
				}
			}
		}
		catch(Throwable t){}
	}

	/**
	 * Google Analyyics tracker
	 */
	public static void sendEvent(Context context, String category, String action, String label) {

		// Context must be an Activity whose application is MTMApplication, or the casts throw
		// ClassCastException.
		final Tracker t = ((MTMApplication)((Activity)context).getApplication()).getTracker(context, MTMApplication.TrackerId.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label).build());
	}

	/**
	 * Google Analytics - screen tracking
	 */
	public static void sendScreenView(Context context, String screenName) {

		final Tracker t = ((MTMApplication)((Activity)context).getApplication()).getTracker(context, MTMApplication.TrackerId.APP_TRACKER);
		// The screen name stays set on the tracker and also applies to later hits sent through it.
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	// Check if whether internet connection is avaialble
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null){
			// Returns true at the first network in the CONNECTED state; no manager, no list or no
			// connected network gives false.
			NetworkInfo[] netInfoArr = conManager.getAllNetworkInfo();
			if (netInfoArr != null) {			
				for (int i = 0; i < netInfoArr.length; i++) {
					if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isTimeExpired(String currentDepartureTime) {

		boolean result = false;

		if(currentDepartureTime!=null){
			try {

				// Both times are parsed from HH:mm onto the same epoch day, and 30 minutes are
				// added to the departure. With departure 08:10 and now 08:41, 08:41 is after
				// 08:40, so the result is true; at exactly 08:40 it is false. Null input counts as
				// expired, and unparseable input leaves the result false.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
				Date departureTime = sdf.parse(currentDepartureTime);
				departureTime.setTime(departureTime.getTime()+(30*60*1000));
				SimpleDateFormat currentSdf = new SimpleDateFormat("HH:mm",Locale.US);
				Date currentTime = currentSdf.parse(currentTime());
				result = currentTime.after(departureTime);

			} 
			catch (ParseException e) {}
		}else{
			result = true;
		}

		return result;
	}

	/**
	 * Return a calendar holding the current GMT time
	 */
	public static Calendar getGmtCalendar(){

		// The current time is formatted in GMT and parsed back in the default zone, so the
		// calendar's fields read as GMT wall-clock time: at UTC+8, local 18:00 gives an hour of
		// 10. If parsing fails, the calendar keeps the current local time.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat toGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		toGmt.setTimeZone(TimeZone.getTimeZone("GMT")); 		
		SimpleDateFormat toDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			calendar.setTime(toDate.parse(toGmt.format(new Date())));
		} catch (ParseException e) {
		}

		return calendar;
	}

	/**
	 * Show the location settings dialog, only once
	 */
	public static void showLocationDialog (final Context context) {

		// The flag is set before the dialog shows and nothing here resets it, so later calls show
		// nothing, whichever button was pressed. setCancelable(false) leaves the two buttons as
		// the only way out.
		if(!locationDialogShown){
			locationDialogShown = !locationDialogShown; 
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.location_title).
			setMessage(R.string.location_message).setPositiveButton(R.string.str_btn_settings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.str_btn_ignore, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setCancelable(false);
			builder.show();
		}
	}

	/**
	 * Unlike showLocationDialog, no flag guards this dialog, so every call shows a new one.
	 */
	public  static void showEnableLocationDialog (final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.location_message_enable).setPositiveButton(R.string.str_btn_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.str_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false);
		builder.show();
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service, with Integer.MAX_VALUE as the limit, and matches on
		// BusTrainService's fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BusTrainService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isGpsProviderEnabled(Context context) {
		return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
	}

	public static boolean isGpsEnabled(Context context) {
		return isGpsProviderEnabled(context);
	}

	public static boolean isNetworkProviderEnabled(Context context) {
		return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Any Throwable, such as a missing location service or an unknown provider name, is reported
	 * as disabled.
	 */
	private static boolean isProviderEnabled(Context context, String provider) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.isProviderEnabled(provider);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * True when the device has a location service offering a GPS or network provider, whether or
	 * not that provider is switched on.
	 */
	public static boolean isLocationServiceOn(Context context) {
		// Any failure while reading the providers gives false.
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = lm.getAllProviders();
			return providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER);
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean isHighAccuracyMode(Context context) {
		// A missing setting defaults to 0, which is LOCATION_MODE_OFF. Only high-accuracy mode
		// returns true; battery-saving and sensors-only modes give false.
		int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
		return (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {

		// Starts as found; only a NameNotFoundException from getPackageInfo turns it false.
		boolean found = true;
		PackageManager pm = context.getPackageManager();

		try {
			pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}

		return found;
	}
}
