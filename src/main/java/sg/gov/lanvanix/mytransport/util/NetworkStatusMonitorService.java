/*
 * Waits for network connectivity and then restarts background work. onCreate registers an inner
 * ConnectivityReceiver for CONNECTIVITY_ACTION. When a broadcast arrives and Utils reports a
 * connection, the receiver unregisters itself, starts C2DMUpdate and BusDataService, and stops
 * this service. onDestroy then tries to unregister the receiver again inside a try block. Until a
 * connected state is seen, the service keeps running with the receiver registered.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.contingency.service.BusDataService;

public class NetworkStatusMonitorService extends Service
{
	private ConnectivityReceiver	connectivityReceiver;
	private final String			tag	= "NetworkStatusMonitorService";

	@Override
	public IBinder onBind( Intent intent )
	{
		// The service is only started, never bound; returning null refuses any bind request.
		return null;
	}

	//end method

	@Override
	public void onCreate()
	{
		super.onCreate();

		try
		{
			connectivityReceiver = new ConnectivityReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );

			registerReceiver( connectivityReceiver, filter );
		}
		catch ( Throwable t )
		{
		}
		//end try
	}

	//end method

	@Override
	public void onDestroy()
	{
		try
		{
			unregisterReceiver( connectivityReceiver );
		}
		catch ( Throwable t )
		{
		}
		//end try

		super.onDestroy();
	}

	//end method

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	//end method

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// Returns the default start mode from Service.
		return super.onStartCommand( intent, flags, startId );
	}

	//end method    

	private class ConnectivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			try
			{
				String action = intent.getAction();

				if ( action.equals( ConnectivityManager.CONNECTIVITY_ACTION ) )
				{
					// The check uses the service as context. A broadcast reporting no connection
					// leaves the receiver registered and waiting for the next change.
					if ( Utils.isNetworkConnected( NetworkStatusMonitorService.this ) )
					{
						try
						{
							// Unregistering first stops further connectivity broadcasts from
							// starting the services again before stopSelf takes effect.
							context.unregisterReceiver( this );
						}
						catch ( Throwable t )
						{
						}
						//end try

						//Re-execute the services
						try
						{
							context.startService( new Intent( context, C2DMUpdate.class ) );
							context.startService( new Intent( context, BusDataService.class ) );

							NetworkStatusMonitorService.this.stopSelf();
						}
						catch ( Throwable t )
						{
						}
						//end try
					}
					//end if
				}
				//end if
			}
			catch ( Throwable t )
			{
			}
			//end try
		}
		//end method

	}
	//end class

}
//end class
