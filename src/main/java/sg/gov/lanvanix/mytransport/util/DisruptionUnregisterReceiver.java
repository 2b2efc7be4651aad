/*
 * Restarts DisruptionUnregister when its retry alarm fires, but only while AppPreferences still
 * marks the device subscribed and holds a non-empty mobile number.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisruptionUnregisterReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( AppPreferences.getInstance( context ).isSubscribed() && !AppPreferences.getInstance( context ).getMobileNumber().equals( "" ) )
		{
			Intent i = new Intent( context, DisruptionUnregister.class );
			context.startService( i );
		}
		//end if
	}

	//end method

}
//end class
