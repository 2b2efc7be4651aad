/*
 * Subscribes the device for disruption push notifications through a SOAP client, and schedules a
 * retry when that fails. onCreate sets context to the service and then calls initialize, which
 * reads the telephony device id, loads AppPreferences and builds the TransportApiClient.
 * onHandleIntent then runs scheduleRegistration on the IntentService worker thread. Nothing
 * happens while the stored subscription key is empty. With no network it starts
 * NetworkStatusMonitorService instead. When subscribe returns false it sets a one-shot wakeup
 * alarm 60 minutes ahead that broadcasts to DisruptionRegisterReceiver, which may start this
 * service again.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.network.HttpFetcher;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class DisruptionRegister extends IntentService
{
	/**
	 * Delay before the retry alarm fires: 60 minutes, that is 3,600,000 ms, added to the current
	 * wall-clock time.
	 */
	private long					intervalMillis		= TimeUnit.MINUTES.toMillis( 60 );
	private PendingIntent			alarmIntent;
	private Intent					receiverIntent;
	private AlarmManager			alarmManager;
	private GoogleCloudMessaging	gcm;
	private AppPreferences			preferences;
	private HttpFetcher				helper				= new HttpFetcher();
	DateFormat						dateFormat			= new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
	private Context					context;
	private TelephonyManager		telephonyManager;
	private String					deviceId			= "";
	private TransportApiClient		webService;

	public DisruptionRegister()
	{
		super( "DisruptionRegister" );
	}

	//end method

	private void initialize()
	{
		// initialize must run after context is assigned in onCreate, because every call here goes
		// through it.
		telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		deviceId = telephonyManager.getDeviceId();

		preferences = AppPreferences.getInstance( context );

		// The client is built once per service instance, and subscribe reuses this same object for
		// its request.
		webService = new TransportApiClient( AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000, "http://ws.mobile.transit.example/", "W-Kiwi", "v2.0", true );
	}

	//end method

	private void scheduleRegistration()
	{
		// An empty subscription key ends the run with no request, no alarm and no network monitor.
		if ( !preferences.getSubscriptionKey().equals( "" ) )
		{
			if ( NetworkUtils.isNetworkAvailable( context ) )
			{
				boolean registered = subscribe();

				if ( !registered )
				{
					receiverIntent = new Intent( context, DisruptionRegisterReceiver.class );
					// FLAG_UPDATE_CURRENT returns the existing matching PendingIntent, so a later
					// failure replaces the pending alarm instead of adding a second one.
					alarmIntent = PendingIntent.getBroadcast( context, 113534, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT );
					alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
					// RTC_WAKEUP uses wall-clock time and wakes the device; a failure at 10:00
					// schedules the next attempt for 11:00.
					alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, alarmIntent );
				}
				//end if

			}
			else
			{
				// No alarm is set when offline; a retry then depends on the monitor service
				// reacting to a connectivity change.
				Intent intent = new Intent( context, NetworkStatusMonitorService.class );

				context.startService( intent );
			}
			//end if
		}
		//end if
	}

	//end method

	private boolean subscribe()
	{
		// Any Throwable from the preferences or the web call is swallowed and reported as false,
		// which makes the caller set the retry alarm.
		try
		{
			// If the device is already subscribed, no request is made and true is returned, so
			// the caller sets no retry alarm.
			if ( preferences.isSubscribed() )
			{
				return true;
			}
			//end if

			if ( !preferences.isSubscribed() && webService.setDisruptionsNotificationSubscription( deviceId, preferences.getSubscriptionKey(), AppConstants.pushPlatform, true ).getSuccess() )
			{
				// The flag is saved only after the server reports success, so the early return on
				// a later run holds only for confirmed subscriptions.
				preferences.setSubscribed( true );

				return true;
			}
			//end if
		}
		catch ( Throwable t )
		{
		}
		//end try

		return false;
	}

	//end method

	@Override
	public void onCreate()
	{
		super.onCreate();

		// The service itself is the Context used by initialize and scheduleRegistration.
		context = this;

		gcm = GoogleCloudMessaging.getInstance( context );

		initialize();
	}

	//end method

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		preferences = null;

		receiverIntent = null;
		alarmIntent = null;
		alarmManager = null;

		webService = null;

		telephonyManager = null;

		deviceId = null;

		preferences = null;
	}

	//end method

	@Override
	protected void onHandleIntent( Intent intent )
	{
		// Errors that escape scheduleRegistration are caught, so the worker thread finishes the
		// intent without crashing.
		try
		{
			scheduleRegistration();
		}
		catch ( Throwable t )
		{
		}
		//end try
	}

	//end method

}
//end class
