package sg.gov.lanvanix.mytransport.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the retry alarm from C2DMUpdate. Retries stop once registration succeeds or no user is
 * logged in.
 */
public class C2DMUpdateReceiver extends BroadcastReceiver {

	// Starts the update while notifications are not registered and a user is logged in.
	@Override
	public void onReceive(Context context, Intent intent) {
        if (!AppPreferences.getInstance(context).isNotificationsRegistered() && !AppPreferences.getInstance(context).getUserId().equals(""))
        {
        	Intent i = new Intent(context, C2DMUpdate.class);
        	context.startService(i);
        }
   
	}
	
	
}
