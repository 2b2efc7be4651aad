package sg.gov.lanvanix.mytransport.mtm.lite.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.model.BusTransitDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.model.LocationMonitor;

/**
 * Trip alert. Started when a route leg registers its stops (LocationMonitor rows of one mode), it
 * follows the device location. When the rider comes within ALERT_RADIUS metres of a stored stop,
 * the leg's counter (a step of the route in SilverlineBase) drops to that stop's count of stops left, the rider is alerted when one stop
 * is left and on arrival (count 0), and the route screens are told through RECEIVER_ACTION. It
 * stops itself on arrival, or when no rows of its mode are left (only bus legs store rows).
 */
public class BusTrainService extends Service implements LocationListener {

	public static final String EXTRA_MODE = "mode";
	/** The route screens (RouteDetailsFragment, TrainRouteFragment) listen for this action. */
	public static final String RECEIVER_ACTION = "sg.gov.lanvanix.mytransport.mtm.lite.ui.BusTrainService_Receiver";
	/** How close, in metres, the rider must be to a stop to count as being at it. */
	static final float ALERT_RADIUS = 150f;
	private static final String CHANNEL = "trip_alert";
	private static final int NOTIFICATION_ID = 1801;

	private int mode = AppConstants.modeWalk;
	private LocationManager locationManager;
	private boolean listening;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mode = intent.getIntExtra(EXTRA_MODE, AppConstants.modeWalk);
		}
		if (!listening) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			try {
				for (String provider : locationManager.getProviders(true)) {
					locationManager.requestLocationUpdates(provider, 5000L, 10f, this, Looper.getMainLooper());
					listening = true;
				}
			} catch (SecurityException e) {
				// No location permission: nothing can be followed.
			}
		}
		if (!listening) {
			stopSelf();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		listening = false;
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		List<LocationMonitor> stops;
		try {
			stops = DbUtil.getAllLocationByType(DbUtil.getHelper(this), mode);
		} catch (Exception e) {
			stops = new ArrayList<LocationMonitor>();
		}
		if (stops == null || stops.isEmpty()) {
			stopSelf();
			return;
		}

		LocationMonitor nearest = null;
		float nearestDistance = ALERT_RADIUS;
		float[] result = new float[1];
		for (LocationMonitor stop : stops) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), stop.getLatitude(), stop.getLongitude(), result);
			if (result[0] <= nearestDistance) {
				nearest = stop;
				nearestDistance = result[0];
			}
		}
		if (nearest == null) {
			return;
		}

		int left = Integer.parseInt(nearest.getCount());
		if (updateLeg(nearest.getRouteId(), left)) {
			if (left == 0) {
				alert(getString(R.string.lite_alert_arrived, nearest.getLocationName()));
				stopSelf();
			} else if (left == 1) {
				alert(getString(R.string.lite_alert_next, nextStopName(stops, nearest.getRouteId())));
			}
			sendBroadcast(new Intent(RECEIVER_ACTION));
		}
	}

	/**
	 * Lowers the counter of the leg at routeId to the stops left; false when the leg is unknown or
	 * already past that point.
	 */
	private boolean updateLeg(int routeId, int left) {
		SilverlineBase base = SilverlineBase.getInstance();
		if (base.getStepsBusArray() == null || routeId >= base.getStepsBusArray().size()
				|| base.getStepsBusArray().get(routeId).getTransitDetails() == null) {
			return false;
		}
		BusTransitDetails leg = base.getStepsBusArray().get(routeId).getTransitDetails();
		if (leg.isDestinationReached() || left >= leg.getCurrentStopsCount()) {
			return false;
		}
		leg.setCurrentStopsCount(left);
		leg.setDestinationReached(left == 0);
		return true;
	}

	/** The name of the stop stored with count 0 for the leg (where the rider alights). */
	private String nextStopName(List<LocationMonitor> stops, int routeId) {
		for (LocationMonitor stop : stops) {
			if (stop.getRouteId() == routeId && "0".equals(stop.getCount())) {
				return stop.getLocationName();
			}
		}
		return "";
	}

	private void alert(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.lite_alert_title),
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_alight_bus).setContentTitle(getString(R.string.lite_alert_title))
				.setContentText(text).setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
