/*
 * Delivers device locations to one LocationUpdateListener at a time. A static start method stops
 * any running instance, creates a last-location finder wired to the new listener, and on a fresh
 * thread either asks the finder for a single update or reads its best recent fix and posts it to
 * the Activity's UI thread. The listener, finder and manager are static, so starting again or
 * calling stop on the instance affects every caller.
 */
package sg.gov.lanvanix.mytransport.i;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ncs.onemobi.locationservice.PlatformSpecificImplementationFactory;
import com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder;

import java.util.Timer;

import sg.gov.lanvanix.mytransport.callbacks.LocationUpdateListener;

public class LocationService implements LocationListener {
	private Context appContext;
	protected static LocationManager systemLocationManager;
	protected static OneMobiLastLocationFinder lastLocationFinder;
	private static LocationService instance;
	private static LocationManager locationManager;
	/**
	 * Shared by all instances; stop clears it, and both the posted fix and onLocationChanged check
	 * it for null.
	 */
	private static LocationUpdateListener listener;
	
	private static double earthRadiusKm = 6.371;
	public static int minDistance = 150;
	/**
	 * Computed once at class load from the initial minDistance, so 150 / 2 gives 75, and later
	 * changes to minDistance do not update it; passed with maxAge to getLastBestLocation.
	 */
	public static int minTime = minDistance / 2;
	public static long maxAge = 15 * 60 * 1000;	// 15 minutes

	private Timer timer;
	private String label = "";
	private boolean hasLocation = false;
	private boolean hasFix = false;
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the instance; it forwards a Location in msg.obj and ignores a null location or a cleared
	 * listener.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				Location location = (Location) msg.obj;

				if (location != null && listener != null)
					listener.onLocationChanged(location);

			} catch (Throwable t) {
			}
		}
	};
	
	public LocationService(Context context) {
		appContext = context;
	}
	
	public static synchronized LocationService startUpdates(final Context context, LocationUpdateListener locationListener) {
		// The old instance must be stopped before the listener is assigned below, because stop
		// nulls the static listener; in the reverse order the new listener would be wiped.
		if (instance != null) {
			instance.stop();
			instance = null;
		}

		instance = new LocationService(context);
		systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(context);
		// The finder reports straight to the caller's listener, which is how a single update
		// reaches it.
		lastLocationFinder.setChangedLocationListener(locationListener);
		
		listener = locationListener;
		
		// The request runs off the calling thread, so the instance is returned before any location
		// arrives.
		new Thread() {
			@Override
			public void run() {
				requestLocation(context, false);
			}
		}.start();

		return instance;
	}
	
	/**
	 * singleUpdate selects the finder's one-shot request instead of reading its last best fix.
	 */
	public static synchronized LocationService startUpdatesMode(final Context context, LocationUpdateListener locationListener, final boolean singleUpdate) {
		if (instance != null) {
			instance.stop();
			instance = null;
		}

		instance = new LocationService(context);
		systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(context);
		lastLocationFinder.setChangedLocationListener(locationListener);
		
		listener = locationListener;
		
		new Thread() {
			@Override
			public void run() {
				requestLocation(context, singleUpdate);
			}
		}.start();

		return instance;		
	}
	
	/**
	 * Same as startUpdatesMode.
	 */
	public static LocationService start(final Context context, LocationUpdateListener locationListener, final boolean singleUpdate) {
		return startUpdatesMode(context, locationListener, singleUpdate);
	}
	
	private static void requestLocation(Context context, boolean singleUpdate) {
		if (locationManager == null)
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		// A fresh low-power, no-cost criteria is built on each request, unlike the fine-accuracy
		// one cached in LocationHelper.
		Criteria criteria = new Criteria();
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		if (singleUpdate) {
			lastLocationFinder.requestSingleUpdate(criteria);
		}
		else {
			final Location location = lastLocationFinder.getLastBestLocation(criteria, minTime, maxAge);

			// No recent fix means nothing is delivered; otherwise context must be an Activity
			// because the fix is posted to its UI thread.
			if (location == null)
				return;
			
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Rechecked on the UI thread because stop may have cleared the listener before
					// the Runnable runs.
					if (location != null && listener != null)
						listener.onLocationChanged(location);
				}
			});
		}
	}
	
	/**
	 * The listener and instance are cleared unless removeUpdates throws; any throw is
	 * swallowed.
	 */
	public void stop() {
		try {
			if (locationManager != null)
				locationManager.removeUpdates(this);
			listener = null;
			instance = null;
		} catch (Throwable t) {

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// After stop this does nothing; when a listener exists it also cancels the timer if one is
		// set.
		if (listener != null) {
			listener.onLocationChanged(location);

			if (timer != null) {
				timer.cancel();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
}
