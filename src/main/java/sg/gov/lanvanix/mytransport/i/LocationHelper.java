/*
 * Decides whether the device can supply a location and, when it cannot, asks the user through one
 * of two AlertDialogs that both open the system location-source settings screen. checkLocation is
 * the main entry: it combines network connectivity, the GPS and network provider flags and the
 * Utils checks to pick the LBS prompt or the settings prompt, and returns true only when nothing
 * needs prompting. The last dialog of each kind, a lazily built Criteria and a lazily built
 * last-location finder live in static fields shared by every caller, so each show method first
 * closes the previous dialog of its kind. Dialog methods must be called on the UI thread, and the
 * later public methods only forward to the earlier ones.
 */
package sg.gov.lanvanix.mytransport.i;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

import com.ncs.onemobi.locationservice.PlatformSpecificImplementationFactory;
import com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;

public class LocationHelper {
	/**
	 * Last dialog shown by showSettingsDialog, kept so the next show or any dismiss call can close
	 * it; null until first shown and again after markLocationReady.
	 */
	private static AlertDialog settingsDialog;
	/**
	 * Same role for the dialog from showLbsDialog.
	 */
	private static AlertDialog lbsDialog;
	/**
	 * Built on the first getCriteria call and then returned to every caller.
	 */
	private static Criteria criteria;
	/**
	 * Built on the first getLastLocationFinder call and shared from then on.
	 */
	private static OneMobiLastLocationFinder lastLocationFinder;
	
	// No-op listener attached to the shared last location finder
	private static LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		
		@Override
		public void onProviderEnabled(String provider) { }
		
		@Override
		public void onProviderDisabled(String provider) { }
		
		@Override
		public void onLocationChanged(Location location) { }
	};
	
	// Dismiss LBS dialog if it is showing
	public static void dismissLbsDialog() {
		if (lbsDialog != null && lbsDialog.isShowing()) {
			lbsDialog.dismiss();
		}
	}
	
	// Identifies whether Location Based Services is enabled
	public static boolean isLocationEnabled(Context context) {
		try {
			
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = false;
			boolean network_enabled = false;
			
		    // Each provider is queried in its own try, so a throw for one leaves only that flag
		    // false; either one being on is enough, e.g. GPS off and network on returns true.
		    try {
		        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    } catch(Exception ex) { }
		    
		    try {
		        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		    } catch(Exception ex) { }
		    
			return network_enabled || gps_enabled;
		} catch(Throwable t) { }
		
		return false;
	}
	
	// Dismiss settings dialog if it is showing
	public static void dismissSettingsDialog() {
		if (settingsDialog != null && settingsDialog.isShowing()) {
			settingsDialog.dismiss();
		}
	}
	
	// Show the LBS dialog in attached Activity(needs to be UI thread)
	public static void showLbsDialog(final Context context) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// A text override from TextLibPreferences wins when its key exists; otherwise the
			// bundled string resource is used.
			String enableLbsText = TextLibPreferences.getInstance(context).contains("A_LBSENABLE") ? TextLibPreferences.getInstance(context).getText("A_LBSENABLE") : context.getString(R.string.A_LBSENABLE);
			
			builder
				.setMessage(enableLbsText)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(i);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {                        
						dialog.cancel();
					}
				});

			// Closing any previous LBS prompt before its reference is replaced keeps the old one
			// from staying on screen with nothing able to dismiss it; a throw anywhere in this
			// method is swallowed and leaves lbsDialog unchanged.
			dismissLbsDialog();
			AlertDialog lbsEnablerAlert = builder.create();
			lbsEnablerAlert.show();
			lbsDialog = lbsEnablerAlert;
			
		} catch(Throwable t) { }
	}
	
	// Creates a criteria for best location provider
	public static Criteria getCriteria() {    
		// The same instance is returned on every call, so a caller that modifies it changes the
		// criteria for all later callers.
		if (criteria == null) {
			criteria = new Criteria();
			// Asks for fine accuracy with high horizontal accuracy, allows cost, uses medium
			// power, and needs no speed or bearing.
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
			criteria.setBearingRequired(false);
		}
		
		return criteria;
	}
	
	// Show the settings dialog in attached Activity(needs to be UI thread)
	public static void showSettingsDialog(final Context context) {        
		// Unlike showLbsDialog this has no try, so a failure to build or show the dialog reaches
		// the caller.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder
			.setTitle(R.string.location_title)
			.setMessage(R.string.location_message)
			.setPositiveButton(R.string.str_btn_settings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(i);
					// The settings button launches the settings screen and then closes this
					// dialog.
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.str_btn_ignore, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { 
					dialog.dismiss();
				}
			})
			.setCancelable(false);
		
		// Same replace step as in showLbsDialog.
		dismissSettingsDialog();
		AlertDialog settingsEnablerAlert = builder.create();
		settingsEnablerAlert.show();
		settingsDialog = settingsEnablerAlert;
	}
	
	// Checks if fused provider is available in device
	public static boolean isFusedProviderAvailable(Context context) {
		// Below API 21 the answer is false without asking for providers; otherwise it needs the
		// literal name "fused" in the list from the util package's LocationHelper, a different
		// class with the same simple name.
		if (Build.VERSION.SDK_INT >= 21) {
			for (String provider : sg.gov.lanvanix.mytransport.util.LocationHelper.getInstance(context).getProviders()) {
				if ("fused".equals(provider)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static OneMobiLastLocationFinder getLastLocationFinder(Context context) {
		if (lastLocationFinder == null) {
			// The no-op listener is attached only when the finder is first created.
			lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(context);
			lastLocationFinder.setChangedLocationListener(locationListener);
		}
		
		return lastLocationFinder;
	}
	
	/*
	 * Other names some screens use for the helpers above.
	 */
	public static boolean isLocationServiceEnabled(Context context) {
		return isLocationEnabled(context);
	}

	public static Criteria getLocationCriteria() {
		return getCriteria();
	}

	// Passed where the finder expects its Criteria.
	public static Criteria getBestProvider() {
		return getCriteria();
	}

	public static OneMobiLastLocationFinder getLastKnownLocationFinder(Context context) {
		return getLastLocationFinder(context);
	}

	/**
	 * The enable prompt maps to the LBS dialog and the high-accuracy prompt below maps to the
	 * settings dialog.
	 */
	public static void showEnableLocationDialog(Context context) {
		showLbsDialog(context);
	}

	public static void showHighAccuracyDialog(Context context) {
		showSettingsDialog(context);
	}

	// Dismisses whichever of the two prompts is showing.
	public static void dismissDialog() {
		dismissLbsDialog();
		dismissSettingsDialog();
	}

	public static void dismissLocationDialog() {
		dismissDialog();
	}

	/**
	 * Once location is usable the dismissed prompts are forgotten, so the next check starts with
	 * none tracked.
	 */
	public static void markLocationReady() {
		lbsDialog = null;
		settingsDialog = null;
	}

	public static void resetLocationPrompt() {
		markLocationReady();
	}

	// True when the device has a GPS or network location provider at all.
	public static boolean isLocationSupported(Context context) {
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// getAllProviders lists providers whether enabled or not, so this reports hardware
			// support rather than the on/off setting; any throw gives false.
			List<String> providers = lm.getAllProviders();
			return providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER);
		} catch(Throwable t) { }

		return false;
	}

	// A single fused update needs the fused provider, which the platform offers here.
	public static boolean isPlayServicesAvailable(Activity activity) {
		return isFusedProviderAvailable(activity);
	}

	/**
	 * Returns true only when connected and no prompt is needed, closing both dialogs in that case;
	 * every other path returns false, possibly after showing a dialog, and with no network nothing
	 * is shown.
	 */
	public static boolean checkLocation(Context context) {
		if (Utils.isNetworkConnected(context)) {
			// On KitKat and later, providers off shows the LBS prompt; providers on but Utils
			// reporting location off or not in high-accuracy mode swaps it for the settings
			// prompt, e.g. GPS on with isHighAccuracyMode false shows the settings dialog and
			// returns false.
			if (Utils.hasKitKat == true && isLocationEnabled(context) == false) {
				showLbsDialog(context);
			}  
			else if (Utils.hasKitKat == true && isLocationEnabled(context) == true && (Utils.isLocationEnabled(context) == false || Utils.isHighAccuracyMode(context) == false)) {
				dismissLbsDialog();
				showSettingsDialog(context);
			}   
			else if (isLocationEnabled(context) == false) {
				showLbsDialog(context);
			}
			else {
				dismissLbsDialog();
				dismissSettingsDialog();
				return true;
			}
		}
		
		return false;
	}
}
