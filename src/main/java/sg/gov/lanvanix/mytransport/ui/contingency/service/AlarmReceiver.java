package sg.gov.lanvanix.mytransport.ui.contingency.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This Broadcast Receiver will be invoked when the alarm went off; it re-broadcasts the event as an expiry intent.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No component is set, so any receiver registered for "EXPIRY_INTENT" gets it. The action
        // string must match that filter exactly.
        Intent expiryIntent = new Intent();
        expiryIntent.setAction("EXPIRY_INTENT");
        context.sendBroadcast(expiryIntent);
    }

}
