/*
 * Registers this device for disruption and traffic-incident push notifications through the
 * transport SOAP service. onCreate sets the context and builds the device id, preferences and
 * client. Each intent then runs syncNotificationSubscriptions, which skips when no user id is
 * stored and starts NetworkStatusMonitorService when offline. Otherwise it calls
 * subscribeNotifications and arms a one-off retry alarm for C2DMUpdateReceiver on failure.
 * Per-subscription flags in AppPreferences let a later run retry only what is still unsubscribed.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class C2DMUpdate extends IntentService {

	private Context context;
	private TransportApiClient soapClient;
	private TelephonyManager telephonyManager;
	private AppPreferences prefs;
	private Intent retryIntent;
	private PendingIntent retryPendingIntent;
	private AlarmManager alarmManager;
	
	/**
	 * The wait before the retry alarm fires is 60 minutes, or 3,600,000 ms.
	 */
	private long retryDelayMillis = TimeUnit.MINUTES.toMillis(60);
	
	private String deviceId = "";
	
	public C2DMUpdate()
	{
		super("C2DMUpdate");
	}
	

	
	private void initServices() {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        prefs = AppPreferences.getInstance(context);
        soapClient = new TransportApiClient(
        		AppConstants.appDomain,
        		"/mtc/api/soap?wsdl",
        		443, 10000, 20000,
        		"http://ws.mobile.mytransport.sg/",
                "W-Kiwi", "v2.0", true);
	}
	
	private void syncNotificationSubscriptions()
	{	
		if (prefs.getUserId().equals("")) return;
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Perform update
			if ( ! subscribeNotifications())
			{
				Log.d("C2DMUpdate", "update c2dm failed, set alarm for next time update");
				retryIntent  = new Intent(context, C2DMUpdateReceiver.class);
				// The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on
				// each failure, so the set below replaces any pending retry instead of adding
				// another.
				retryPendingIntent = PendingIntent.getBroadcast(context, 112534, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryDelayMillis, retryPendingIntent);
			}
			else
			{
				Log.d("C2DMUpdate", "update c2dm sucess");
			}
		}
		else {
			Log.d("C2DMUpdate", "network is unavailable");
			Intent serv = new Intent(context, NetworkStatusMonitorService.class);
			context.startService(serv);
		}
	}
	
	private boolean subscribeNotifications() {
		try {
			if (!prefs.isDisruptionsSubscribed()) {
				if (soapClient.setDisruptionsNotificationSubscription(
						deviceId, prefs.getUserId(), AppConstants.pushPlatform, true).getSuccess())
					prefs.setDisruptionsSubscribed(true);
				else
					prefs.setDisruptionsSubscribed(false);
			}
		} catch (Throwable ex) {	
		}	
		// A separate try block lets the traffic subscription still run when the disruptions call
		// throws.
		try {
			if (!prefs.isTrafficSubscribed()) {
				String[] roads = prefs.getTrafficIncidentRoads();
				String[] codes = prefs.getTrafficIncidentCodes();
				// This needs at least two stored roads and three codes; with fewer, an exception
				// is thrown and swallowed, and false is returned.
				if (soapClient.setTrafficIncidentsNotificationSubscription(
						deviceId, prefs.getUserId(), AppConstants.pushPlatform, 
					roads[0], roads[1],
					codes[0], codes[1], codes[2]).getSuccess())
					prefs.setTrafficSubscribed(true);
				else
					prefs.setTrafficSubscribed(false);
			}
			// Returns true only once both flags are set; the registered flag then stops
			// C2DMUpdateReceiver from restarting this service.
			if (prefs.isDisruptionsSubscribed() && prefs.isTrafficSubscribed()) {
				prefs.setNotificationsRegistered(true);
				return true;
			}
		}
		catch (Throwable ex) {
			
		}
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This must come before initServices, which reads context.
		context = this;
		initServices();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		soapClient = null;
		telephonyManager = null;
		deviceId = null;
		prefs = null;
		retryIntent = null;
		retryPendingIntent = null;
		alarmManager = null;
	}
	
	@Override
	public void onHandleIntent(Intent i) {
		try
		{
			syncNotificationSubscriptions();
		} catch(Throwable t) {}
	}
}
