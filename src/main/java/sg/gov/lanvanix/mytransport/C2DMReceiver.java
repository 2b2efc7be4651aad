/*
 * Receives C2DM push messages and turns them into status-bar notifications. onMessage reads the
 * "svctype" and "message" extras and picks a notification id, title and target activity by type.
 * It then wraps that activity in a PendingIntent and hands it to showNotification, which posts the
 * notification and vibrates only when the chosen preference allows. For contingency pushes the
 * app's contingency setting decides whether the push is dropped and the device unregistered.
 * onRegistered saves the new registration id and starts an update service; unregistration and
 * errors are ignored.
 */
package sg.gov.lanvanix.mytransport;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.util.Random;

import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class C2DMReceiver extends C2DMBaseReceiver {

	private Vibrator vibrator;
	private AppPreferences prefs;

	private static final String senderId = "YOUR_C2DM_SENDER_ID";
	public C2DMReceiver() {
		super(senderId);
	}

	/**
	 * Generate Notification in the notification bar
	 * 
	 * @param ticker
	 *            Ticker
	 * @param titleStr
	 *            Title
	 * @param bodyStr
	 *            Body
	 * @param pendingIntent
	 *            Pending Intent
	 * @param notifyId
	 *            Notify ID
	 * @param notificationEnabled
	 *            Whether to vibrate
	 * @param icon
	 *            Small icon
	 * @param context
	 *            Context
	 */
	private void showNotification(final String ticker, final String titleStr,
			final String bodyStr, final PendingIntent pendingIntent,
			final int notifyId, final boolean notificationEnabled, final int icon, final Context context) {
		// The Vibrator is looked up again on every call and kept in the field; only this method
		// uses it.
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		long when = System.currentTimeMillis();
		// With a null PendingIntent nothing is posted and the device does not vibrate.
		if (pendingIntent != null) {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(icon)
					.setContentTitle(titleStr) 
					.setContentText(bodyStr)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyStr))
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setWhen(when)
					.setPriority(NotificationCompat.PRIORITY_HIGH);
			// Arguments are an ARGB colour, then 300 ms on and 1000 ms off for the LED blink.
			notificationBuilder.setLights(-38476,300,1000);
			// The notification is posted whatever this flag is; the flag only decides the 300 ms
			// vibration.
			if(notificationEnabled){
				vibrator.vibrate(300L);
			}
			
			// Id 116 is posted under a tag, so it lives apart from an untagged notification with
			// the same id, and a later 116 replaces only the earlier tagged one.
			if(notifyId == 116){
				notificationManager.notify("findmywaynotify", notifyId,
						notificationBuilder.build());
			}else{
				// Untagged ids 114 and 115 each replace the previous notification of the same id.
				notificationManager.notify(notifyId,
						notificationBuilder.build());
			}			
		}
	}

	@Override
	public void onUnregistered(Context context) {
	}

	@Override
	public void onMessage(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// These defaults (id 114, traffic news title, MTCContainerActivity) stand for any type
		// other than "dis" or "con", including a missing type.
		int notifyId = 114;
		int resId = R.drawable.icon;
		// A random request code from 1 to 10000 means separate pushes usually get separate
		// PendingIntents, so FLAG_UPDATE_CURRENT below does not rewrite an earlier notification's
		// extras.
		int pendingIntentId =  new Random().nextInt(10000) + 1;
		prefs = AppPreferences.getInstance(context);
		boolean notificationEnabled = prefs.isNotificationEnabled();
		Intent startIntent = new Intent(context, MTCContainerActivity.class);
		String title = context.getString(R.string.app_name)
				+ " - "
				+ context.getString(R.string.traffic_news);
		if (bundle != null) {
			String type 	= (String) bundle.get("svctype");
			String message 	= (String) bundle.get("message");
			// When "svctype" is absent the start intent carries no "viewid" extra and no flags.
			if(type != null){
				if(type.equals("dis")){
					startIntent = new Intent(context,
							MTCContainerActivity.class);
					notificationEnabled = prefs.isAdhocNotificationEnabled();
					// The cached "adhoc" data is cleared so the opened screen loads the new
					// message instead of the stale copy.
					SoapCaching.getSoapCaching(context).removeCache("adhoc");
					notifyId = 115;
					title = context.getString(R.string.app_name)	+ " - "	+ context.getString(R.string.adhocMsg);
					startIntent.putExtra("viewid", "adhocNotification");
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}else if(type.equals("con")){
					// With contingency turned off the push is discarded and TransportUtils
					// unregisters the device; no notification or flag update follows.
					if(!prefs.isContingencyEnabled()){
						TransportUtils.startDisruptionUnregister(context);
						return;
					}else{
						// Utils.contingencyActive chooses the branch: when it is false a "con"
						// push is shown exactly like a "dis" ad-hoc message.
						if(!Utils.contingencyActive){		
							startIntent = new Intent(context,
									MTCContainerActivity.class);
							notificationEnabled = prefs.isAdhocNotificationEnabled();
							SoapCaching.getSoapCaching(context).removeCache("adhoc");
							notifyId = 115;
							title = context.getString(R.string.app_name)	+ " - "	+ context.getString(R.string.adhocMsg);
							startIntent.putExtra("viewid", "adhocNotification");
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						}else{							
							title = context.getString(R.string.app_name);
							resId = R.drawable.icon;
							notifyId = 116;
							startIntent = new Intent(context,
									ContingencyActivity.class);
							// NEW_TASK, SINGLE_TOP and CLEAR_TOP make the notification reuse a
							// running ContingencyActivity instead of stacking another copy.
							startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Intent i = new Intent();
							i.setAction("NOTIFICATION_INTENT");
							// An action-only broadcast, so any receiver registered for
							// "NOTIFICATION_INTENT" in any app is told of the contingency push.
							sendBroadcast(i);
						}
					}
				}else{
					startIntent.putExtra("viewid", "trafficNewsNotification");
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
			}
			
			
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					pendingIntentId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// When alerts are disabled, "dis" marks disruption as notified and every other type
			// except "con" marks traffic news as notified; "con" changes nothing.
			if(!notificationEnabled){
				notificationEnabled = false;
				if(type != null){
					if(type.equals("dis")){
						prefs.setDisruptionNotified( true );
					}else if(type != null && !type.equals("con")){
						prefs.setTrafficNewsNotified( true );
					}
				}
			}else{
				notificationEnabled = true;
			}
			// Without a "message" extra nothing is shown, though cache clearing and the
			// contingency broadcast above have already run.
			if (message != null) {
				showNotification(null, title, message, pendingIntent,
						notifyId, notificationEnabled, resId, context);
			}
		}
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		try {
			prefs = AppPreferences.getInstance(context);
			prefs.setRegistrationId(registrationId);
			prefs.setPushToken(registrationId);
			// The new id is stored but flagged as not yet registered or push-enabled; the service
			// started next is left to complete registration.
			prefs.setRegistered(false);
			prefs.setPushEnabled(false);
			TransportUtils.startC2dmUpdateService(context);
		} catch (Throwable t) {
		}
	}
}
