/*
 * Shows the details of one app record as a list. The record comes in through the three-argument
 * constructor. onCreateView checks the network and starts an AppDetailLoader, which refetches the
 * record by its id in the background. On the UI thread the loader builds a thumbnail row,
 * developer and synopsis rows, and one tappable link row for each non-blank download or web URL,
 * then sets them into the ListView. Tapping a link row opens the URL held in its tag, and the
 * refresh button runs the load again. Listeners are bound in onResume and removed in onStop, and
 * onDestroyView cancels any running load and releases view references.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.LongTextItem;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.GdThumbnailItem;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.AppZoneApp;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment")
public class AppDetailFragment extends Fragment {

	/**
	 * Host activity, cast in onAttach and set to null in onDestroyView.
	 */
	ItemActionCallback listener;
	
	private Context context;
	private View rootView;

	private List<Item> items;
	private ListView listView;
	private TextView headerText;
	private AppZoneApp appInfo;
	private TransportApiClient appZoneService;
	private DatabaseHelper presenter;
	private GdThumbnailItem appInfoItem;
	private ItemAdapter adapter;
	private LongTextItem linkItem;
	private int thumbWidth, thumbHeight;
	
	
	private ImageButton refreshButton, lbsButton; 
	private View refreshSeparator, lbsSeparator;
	
	/**
	 * restInfo must be an AppZoneApp or the cast throws. The no-argument constructor leaves
	 * appInfo null, so onCreateView then returns the bare layout without loading anything.
	 */
	public AppDetailFragment(Object restInfo, DatabaseHelper presenter, TransportApiClient appZoneService) {
		appInfo = (AppZoneApp)restInfo;
		this.presenter = presenter;
		this.appZoneService = appZoneService;
	}
	
	public AppDetailFragment() {
	}

	private Intent intent;
	private String synopsis;
	private AsyncTask<String, ?, ?> loadTask;

	/**
	 * Only link rows are LongTextItem. Tapping the thumbnail, a separator or a description row
	 * fails the cast, and the catch swallows it, so nothing happens. The tag is the URL string set
	 * in onPostExecute.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	try {
	        		linkItem = (LongTextItem)parent.getItemAtPosition(position);
	        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)linkItem.getTag()));
	        		startActivity(intent);
				} catch (Throwable e) {
				}
	        }
	};
	
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        	loadAppDetail(appInfo.getAppId());
	    }
	};

	
	private void bindListeners() {
		listView.setOnItemClickListener(itemClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
	}


	/**
	 * With no network only the dialog is shown and loadTask keeps its previous value. Otherwise a
	 * fresh loader replaces it, and onCancelled uses that field to tell the current task from an
	 * older one.
	 */
	private void loadAppDetail(String appId) {
		
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context); 
		} else {
			loadTask = new AppDetailLoader();
			loadTask.execute(appId); 
		} 
	}
	
	
	private void unbindListeners() {
		listView.setOnItemClickListener(null);
		refreshButton.setOnClickListener(null);
	}
	
	/**
	 * The list and the header live in this fragment's layout, but the refresh and lbs buttons and
	 * their separators are looked up in the host activity's layout. This must therefore run while
	 * the fragment is attached.
	 */
	private void bindViews() {
		listView = (ListView) rootView.findViewById(R.id.Generic_Fragment_listview);
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
		headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		setRefreshVisible(false);
		headerText.setText(appInfo.getName());
	}
	
	/**
	 * Toggles the activity's lbs button and its separator. bindViews hides them while this screen
	 * is shown, and onDestroyView shows them again.
	 */
	public void setRefreshVisible(boolean b) {
		if(b) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragmentheaderlist, container, false);
		// Reached after the no-argument constructor. Context, views and listeners stay unset,
		// which onResume and onStop detect through listView being null.
		if (appInfo == null) {
			return rootView;
		}
		context = inflater.getContext();
		bindViews();
		loadAppDetail(appInfo.getAppId());
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The task is cancelled before loadTask is nulled. A task stopped here therefore fails the
		// this == loadTask check in onCancelled and shows no error toast.
		try {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = null;
			setRefreshVisible(true);
			listView.setAdapter(null);
			listView = null;
			lbsButton = null;
			listener = null;
			presenter = null;
			headerText = null;
			appInfoItem = null;
			adapter = null;
			linkItem = null;
			intent = null;
			TransportUtils.recycleView(rootView);
		} catch (Throwable e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// listView is null when onCreateView returned early, so binding is skipped.
		if (listView != null) {
			bindListeners();
		}
	}
	
	@Override
	public void onStop() {
	    super.onStop();
		if (listView != null) {
			unbindListeners();
		}
	}
	
	class AppDetailLoader extends AsyncTask<String, Object, Object> {

		/**
		 * Replaces the appInfo field with the freshly fetched record instead of returning it, so
		 * onPostExecute reads the field and ignores its result argument. Any throwable cancels the
		 * task, which routes to onCancelled instead of onPostExecute.
		 */
		protected Object fetchAppInfo(String... args) {
			try{
				AnalyticsTracker.trackScreenView(getActivity(), "AppsZone_all_app_detail");
				String appId = args[0];
				appInfo = appZoneService.getAppZoneAppById(appId);		
			}catch(Throwable e){
				cancel(true);
			}
			return null;
		}

		@Override
		protected Object doInBackground(String... params) {
			return fetchAppInfo(params);
		}
		
		protected void onCancelled(){
			
			super.onCancelled();
			try {
				// Only the task the fragment still holds shows the toast. A task already replaced,
				// or dropped by onDestroyView, just dismisses the progress dialog.
				if (this == loadTask) {
					TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
				}
				TransportUtils.dismissProgress();
			} catch (Throwable e) {
			}
		};

		@Override
		protected void onPostExecute(Object result) {
			try {				
				// If the fetch produced null, nothing is added to the list. The progress dialog is
				// still dismissed in the finally block.
				if (appInfo != null){			
					items = new ArrayList<Item>();
					thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.appzoneThumbnailItem_width);
					thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.appzoneThumbnailItem_height);
					// Both dimension resources are scaled by five, so a 40 px width becomes 200 px
					// for the large icon.
					thumbHeight = thumbHeight * 5;	
					thumbWidth = thumbWidth * 5;
					
					appInfoItem = new GdThumbnailItem("","", R.drawable.loading2, appInfo.getIconUrl(), thumbWidth, thumbHeight);
					appInfoItem.enabled = false;
					items.add(appInfoItem);					
					items.add(new SeparatorItem(getResources().getString(R.string.appzone_developer)));
					items.add(new DescriptionItem(appInfo.getDeveloper()));	
					items.add(new SeparatorItem(getResources().getString(R.string.appzone_synopsis)));		
					
					synopsis=appInfo.getSynopsis();
					// Double breaks are removed before single ones become newlines. In the other
					// order each double break would turn into two newlines. For example,
					// "a<br><br>b<br>c" becomes "ab\nc".
					synopsis = synopsis.replaceAll("<br><br>", "");
					synopsis = synopsis.replaceAll("<br>", "\n");
					DescriptionItem descItem = new DescriptionItem(synopsis);
					items.add(descItem);
					items.add(new SeparatorItem(getResources().getString(R.string.appzone_plaform)));
								
					// Each platform gets a row only when its URL is not blank. The URL is stored
					// as the row's tag for itemClickListener to open.
					if (!StringUtils.isBlank(appInfo.getAndroidDownloadUrl())) {
						linkItem = new LongTextItem(getResources().getString(R.string.appzone_plaform_android));
						linkItem.setTag(appInfo.getAndroidDownloadUrl());
						items.add(linkItem);
					}
					if (!StringUtils.isBlank(appInfo.getIOsDownloadUrl())) {
						linkItem = new LongTextItem(getResources().getString(R.string.appzone_plaform_ios));
						linkItem.setTag(appInfo.getIOsDownloadUrl());
						items.add(linkItem);
					}
					if (!StringUtils.isBlank(appInfo.getOviDownloadUrl())) {	
						linkItem = new LongTextItem(getResources().getString(R.string.appzone_plaform_nokia));
						linkItem.setTag(appInfo.getOviDownloadUrl());
						items.add(linkItem);
					}
					if (!StringUtils.isBlank(appInfo.getRimDownloadUrl())) {
						linkItem = new LongTextItem(getResources().getString(R.string.appzone_plaform_rim));
						linkItem.setTag(appInfo.getRimDownloadUrl());
						items.add(linkItem);
					}
					if (!StringUtils.isBlank(appInfo.getWebAppUrl())) {
						linkItem = new LongTextItem(getResources().getString(R.string.appzone_plaform_web));
						linkItem.setTag(appInfo.getWebAppUrl());
						items.add(linkItem);
					}
					
					adapter = new ItemAdapter(context, items);
					listView.setAdapter(adapter);
				}

			} catch (Throwable e) {
			}finally{
				TransportUtils.dismissProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background fetch starts, and hands this task to the
			// progress helper along with the loading message.
			TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
		}
		
	}
	
	
}
