/*
 * Shows the taxi tab, where two tappable areas both log a tracking event and open the phone dialer
 * with a number taken from string resources. While the fragment is resumed, it listens for a
 * maintenance broadcast. When that broadcast's JSON payload has android_maintenance equal to 0,
 * the host activity is replaced by the maintenance screen. The receiver is registered in onResume
 * and unregistered in onPause, so it is active only between those two calls.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.ScreenNames;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;
import sg.gov.lanvanix.mytransport.ui.MaintenanceActivity;

public class TaxiFragment extends BaseTabFragment
{
	private LinearLayout dialButton;
	private LinearLayout dialMainButton;

	@Override
	public void onReturnToRoot()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LayoutInflater inflater1 = LayoutInflater.from(getActivity());
		// The view is inflated with a null parent, so the root layout parameters in frag_taxi are
		// not resolved against a container.
		View view = inflater1.inflate(R.layout.frag_taxi, null);
		
		dialButton=(LinearLayout)view.findViewById(R.id.taxiLinearDial);
		
		// Both buttons call dialTaxi, so either one produces the same tracking event and opens the
		// same number.
		dialButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialTaxi();
			}
		});
		
		
		dialMainButton=(LinearLayout)view.findViewById(R.id.taxiLinearDialMain);
		
		dialMainButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialTaxi();
			}
		});
		
		
		// This runs on every view creation, so returning to the tab after its view was destroyed
		// logs another screen view.
		Utils.sendScreenView(getActivity(), ScreenNames.taxiMainScreen);
		
		return view;
	}

	public void dialTaxi()
	{
		// The event is logged before the dialer opens, so it is recorded even if no dialer app
		// handles the intent.
		Utils.sendEvent(getActivity(), ScreenNames.taxiScreen, ScreenNames.dialACabLabel, ScreenNames.taxiLabel);
		String taxiPhoneNo = getString(R.string.taxi_no);
		String uri = "tel: " + taxiPhoneNo;
		// ACTION_DIAL only fills in the number in the dialer and leaves the call to the user, so
		// no call permission is involved.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	/**
	 * This inner class reaches the enclosing fragment through getActivity(), so it depends on the
	 * fragment being attached when a broadcast arrives.
	 */
	public class MaintenanceReceiver extends BroadcastReceiver  {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// A payload that is not JSON, or that lacks an integer android_maintenance field,
				// throws JSONException, which is swallowed so the current screen stays.
				JSONObject jsonData = new JSONObject(intent.getStringExtra("maintain_data"));
				if(jsonData.getInt("android_maintenance")==0){
					// switch to the maintenance screen
					Intent intent2 = new Intent(getActivity(),MaintenanceActivity.class);
					startActivity(intent2);
					// Finishing the host activity keeps the back button from returning past the
					// maintenance screen.
					getActivity().finish();
				}
			}catch(JSONException e){

			}
		}
	}

	/**
	 * This stays null until the first onResume, and onPause skips unregistering while it is null.
	 */
	private BroadcastReceiver maintenanceReceiver = null;

	@Override
	public void onPause() {
		super.onPause();

		if(maintenanceReceiver != null) {
			getActivity().unregisterReceiver(maintenanceReceiver);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity) getActivity()).selectTab(3);
		((MainActivity) getActivity()).setScreenTitle(R.string.main_title);


		// The action string must match exactly the one the maintenance broadcast is sent with, or
		// the receiver never fires.
		IntentFilter filter = new IntentFilter("sg.gov.lanvanix.mytransport.mtm.lite.ui.MaintenanceService_Receiver");
		maintenanceReceiver = new MaintenanceReceiver();
		// On API 33 and above, the receiver is flagged as not exported, so only broadcasts from
		// inside the app reach it. Older versions use the two-argument overload, which has no such
		// flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(maintenanceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(maintenanceReceiver, filter);
		}
	}
}
