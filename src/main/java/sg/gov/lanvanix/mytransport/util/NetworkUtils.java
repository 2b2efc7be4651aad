/*
 * Checks for a usable connection and, when there is none, offers a dialog that leads to the system
 * wireless settings.
 */
package sg.gov.lanvanix.mytransport.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import sg.gov.lanvanix.mytransport.R;

public class NetworkUtils {

	private static ConnectivityManager connectivityManager;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static boolean isNetworkAvailable(final Context context) {
		
		// The ConnectivityManager from the first call's context is kept and reused for all later
		// calls.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		// getNetworkInfo gives null for a network type the device lacks, so each one is
		// null-checked. The result is true as soon as Wi-Fi, mobile or ethernet reports connected.
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo ethernet = null;
		
		// The ethernet type is queried only from API level 13 on, and @TargetApi quiets the lint
		// check because this guard covers it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			ethernet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		}
		
		if (wifi != null && wifi.isConnected()) {
			return true;
		} else if (mobile != null && mobile.isConnected()) {
			return true;
		} else if (ethernet != null && ethernet.isConnected()) {
			return true;
		}
		
		return false;
	}
	
	public static void showNoNetworkDialog(final Context context) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// The message prefers downloaded text stored under A_NONETWORK and falls back to the
			// bundled string. getText declares Throwable, which the catch below also covers.
			dialog.setTitle(R.string.NetworkNA)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(TextLibPreferences.getInstance(context).contains("A_NONETWORK") == true ? TextLibPreferences.getInstance(context).getText("A_NONETWORK") : context.getString(R.string.A_NONETWORK))
			.setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					context.startActivity(intent);
					
				}
			}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setCancelable(true);
			
			dialog.create().show();
		}
		catch (Throwable t) {
		}
	}
}
