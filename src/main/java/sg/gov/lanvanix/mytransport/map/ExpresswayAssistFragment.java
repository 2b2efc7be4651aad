/*
 * Shows a web page, whose address comes from a string resource, in a WebView. The page loads when
 * the view is created and again from the activity's refresh button, each time only if a network is
 * connected. initViews finds the web view and the activity's refresh, lbs and tutorial buttons,
 * and hides the lbs and tutorial buttons; onDestroyView shows lbs again. loadPage opens a progress
 * dialog that its chrome client dismisses when loading reaches 100. The host activity must
 * implement ItemActionCallback, or onAttach throws.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/*
 * Displays the Expressway Assist page in a web view.
 */
@SuppressLint("ValidFragment")
public class ExpresswayAssistFragment extends Fragment{

	private Context context;
	private View rootView;
	private ImageButton refreshButton;
	private WebView webView;
	private ImageButton lbsButton;
	ItemActionCallback listener;
	private ImageButton tutorialButton;
	private View tutorialSeparator;
	private View lbsSeparator;
	private View refreshSeparator;
	private TransportApiClient webService;
	private DatabaseHelper dataStore;
	private boolean loaded=false;
	
	public ExpresswayAssistFragment() {
		
	}
	
	public ExpresswayAssistFragment(TransportApiClient webService, DatabaseHelper dataStore) {
		this.webService = webService;
		this.dataStore = dataStore;
	}
	
	private void initViews() {
		webView = (WebView) rootView.findViewById(R.id.ea_web);
		// Cached pages are served only while they are valid, and the network is used otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
		setLbsVisible(false);
		tutorialButton = (ImageButton)getActivity().findViewById(R.id.tutorial_button);
		tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
		setTutorialVisible(false);
	}
	
	private void registerListeners() {
		// Only refresh is given a listener; unregisterListeners clears both refresh and tutorial.
		refreshButton.setOnClickListener(refreshClickListener);
	}
	
	private void unregisterListeners() {
		refreshButton.setOnClickListener(null);
		
		tutorialButton.setOnClickListener(null);
	}	
	
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(
				View v) {
			// Reloads the same resource address when connected; otherwise shows the no-network
			// dialog and leaves the page as it is.
			if(!TransportUtils.isNetworkConnected(context))
			{
				NetworkUtils.showNoNetworkDialog(context);
			}
			else
			{
				try {
					loadPage(getResources().getString(R.string.expressway_assist_link), webView, false, 0);
				} catch (Throwable t) {
					//do nothing
				}
			}
	}};
	
	/**
	 * With isRaw true, the raw resource rawID is loaded as UTF-8 HTML with no base URL and link is
	 * ignored; otherwise link is loaded. JavaScript, overview mode and a new chrome client are set
	 * on each call, replacing the previous client.
	 */
	public void loadPage(String link,WebView webView,boolean isRaw,int rawID)
	{
		TransportUtils.showWebViewProgress(webView.getContext(), "",
				webView.getContext().getResources()
				.getString(R.string.Loading), webView);

		webView.setPadding(0, 0, 0, 0);
		
		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress)
		    {
		        // WebView reports progress from 0 to 100; the dialog opened at the start of
		        // loadPage closes only at 100.
		        if(progress == 100) 
		        {
		        	TransportUtils.dismissProgress();
		        }
		    }
		});
		
		if(isRaw)
		{
			String html = ""+TransportUtils.readRawResource(webView.getContext(),rawID);
			webView.loadDataWithBaseURL(null, html, "text/html",
					"UTF-8", null);
		}
		else
			webView.loadUrl(link);
	
		
		
	}
	
	public void setTutorialVisible(boolean isVisible) {
		 if (isVisible == true) {
			 tutorialButton.setVisibility(View.VISIBLE);
			 tutorialSeparator.setVisibility(View.VISIBLE);
		 } else {
			 tutorialButton.setVisibility(View.GONE);
			 tutorialSeparator.setVisibility(View.GONE);
		 }
	}
	
	public void setLbsVisible(boolean isVisible) {
		 if (isVisible == true) {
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
		
		try {
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name and a resource message, so an activity that does
			// not implement ItemActionCallback fails at attach time.
			throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_expressway_assist, container, false);
		context = inflater.getContext();
		
		initViews();
	
		if(TransportUtils.isNetworkConnected(context))
		{
			loadPage(getResources().getString(R.string.expressway_assist_link), webView, false, 0);
		}
		else
			NetworkUtils.showNoNetworkDialog(context);
	
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Shows the lbs button again and hides the tutorial button, then drops the view references
		// before the layout is recycled.
		setLbsVisible(true);
		setTutorialVisible(false);
		refreshButton = null;
		refreshSeparator = null;
		lbsButton = null;
		lbsSeparator = null;
		webView = null;
		TransportUtils.recycleView(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refresh gets its listener on each resume and loses it in onStop, since the button
		// belongs to the activity.
		registerListeners();
		
		AnalyticsTracker.trackScreenView(getActivity(), "Expressway_assist_item");
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterListeners();
	}
}
