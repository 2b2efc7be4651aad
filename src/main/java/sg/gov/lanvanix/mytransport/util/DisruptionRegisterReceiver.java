/*
 * Restarts DisruptionRegister when its retry alarm fires, but only if AppPreferences says the
 * device is not yet subscribed and a non-empty mobile number is stored.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisruptionRegisterReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( !AppPreferences.getInstance( context ).isSubscribed() && !AppPreferences.getInstance( context ).getMobileNumber().equals( "" ) )
		{
			Intent i = new Intent( context, DisruptionRegister.class );
			context.startService( i );
		}
		//end if
	}

	//end method

}
//end class
