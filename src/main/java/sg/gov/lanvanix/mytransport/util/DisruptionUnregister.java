/*
 * Does the reverse of DisruptionRegister and removes the disruption push subscription. onCreate
 * stores the service as context and calls initialize to read the device id, load AppPreferences
 * and build the TransportApiClient. onHandleIntent then runs scheduleUnregistration. With a
 * non-empty subscription key, it calls unsubscribe when the network is up and sets a one-shot
 * 60-minute wakeup alarm to DisruptionUnregisterReceiver on failure. When offline it starts
 * NetworkStatusMonitorService.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.network.HttpFetcher;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class DisruptionUnregister extends IntentService
{
	private long					intervalMillis		= TimeUnit.MINUTES.toMillis( 60 );
	private PendingIntent			alarmIntent;
	private Intent					receiverIntent;
	private AlarmManager			alarmManager;
	private AppPreferences			preferences;
	private HttpFetcher				helper				= new HttpFetcher();
	private Context					context;
	private TelephonyManager		telephonyManager;
	private String					deviceId			= "";
	private TransportApiClient		webService;

	public DisruptionUnregister()
	{
		super( "DisruptionUnregister" );
	}

	//end method

	private void initialize()
	{
		telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		deviceId = telephonyManager.getDeviceId();

		preferences = AppPreferences.getInstance( context );

		webService = new TransportApiClient( AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000, "http://ws.mobile.transit.example/", "W-Kiwi", "v2.0", true );
	}

	//end method

	private void scheduleUnregistration()
	{
		// An empty subscription key skips the request, the alarm and the network monitor.
		if ( !preferences.getSubscriptionKey().equals( "" ) )
		{
			if ( NetworkUtils.isNetworkAvailable( context ) )
			{
				boolean unregistered = unsubscribe();

				// The retry goes through DisruptionUnregisterReceiver, so it does not share
				// DisruptionRegister's PendingIntent.
				if ( !unregistered )
				{
					receiverIntent = new Intent( context, DisruptionUnregisterReceiver.class );
					alarmIntent = PendingIntent.getBroadcast( context, 113534, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT );
					alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
					alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, alarmIntent );
				}
				//end if

			}
			else
			{
				// No alarm is set when offline; acting on a later connection is left to the
				// monitor service.
				Intent intent = new Intent( context, NetworkStatusMonitorService.class );

				context.startService( intent );
			}
			//end if
		}
		//end if
	}

	//end method

	private boolean unsubscribe()
	{
		boolean success = false;

		try
		{
			// The server is called only while the device is marked subscribed. Otherwise success
			// stays false, so the caller still sets an alarm, and the receiver then declines to
			// restart the service because the flag is already false.
			if ( preferences.isSubscribed() && webService.setDisruptionsNotificationUnsubscription( deviceId, preferences.getSubscriptionKey(), AppConstants.pushPlatform ).getSuccess() )
			{
				// Clearing the flag only after the server succeeds keeps the receiver's
				// isSubscribed check passing, so retries continue until the server confirms.
				preferences.setSubscribed( false );
				success = true;
			}
			//end if
		}
		catch ( Throwable t )
		{
		}
		//end try

		return success;
	}

	//end method

	@Override
	public void onCreate()
	{
		super.onCreate();

		context = this;

		initialize();
	}

	//end method

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		webService = null;

		telephonyManager = null;

		deviceId = null;

		preferences = null;
	}

	//end method

	@Override
	protected void onHandleIntent( Intent intent )
	{
		// Anything thrown by scheduleUnregistration is swallowed, so a failed run just ends this
		// intent.
		try
		{
			scheduleUnregistration();
		}
		catch ( Throwable t )
		{
		}
		//end try
	}

	//end method

}
//end class
