/*
 * Shows the useful links page from useful_links_link in a WebView under the useful links
 * subheader. The activity's location button stays hidden while the view exists. The page loads in
 * onCreateView when a network is connected, and the activity's refresh button reloads it after a
 * fresh connection check. loadPage shows a progress dialog that a WebChromeClient dismisses once
 * progress reaches 100.
 */
package sg.gov.lanvanix.mytransport.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class UsefulLinksFragment extends Fragment {

    ItemActionCallback listener;

    private DatabaseHelper pageListener;

    private View rootView;

    private Context context;

	private ImageButton lbsButton;
	private ImageButton refreshButton;
	private View lbsButtonSeparator;
	private View refreshButtonSeparator;
	private TextView headerText;
    
    private WebView webView;

    public UsefulLinksFragment() {

    }

    /**
     * The object argument is ignored; only pageListener is kept.
     */
    public UsefulLinksFragment(Object object, DatabaseHelper pageListener) {
	this.pageListener = pageListener;
    }
    
    /**
     * This method loads a webpage given a url and a webview to load it in
     *
     * @param url
     * 			string url of page to load
     * @param wv
     * 			a reference to the webview to load page in
     * @param loadRawData
     * 			boolean flag on why to use raw data instead of a url
     * @param rId
     * 			resourceId of which raw file to read, if needed
     */
    private void loadPage(String url, WebView wv, boolean loadRawData, int rId) {
    	
		// Dismissed by onProgressChanged below when progress reaches 100.
		TransportUtils.showWebViewProgress(wv.getContext(), "",
				wv.getContext().getResources().getString(R.string.Loading), wv);
		
		wv.setPadding(0, 0, 0, 0);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					TransportUtils.dismissProgress();
				}
			}
		});

		// Both callers pass false, so only loadUrl runs; the raw branch would render the text of
		// resource rId as HTML with no base URL.
		if (loadRawData) {
			wv.loadDataWithBaseURL(null, ""
				+ TransportUtils.readRawResource(wv.getContext(), rId),
				"text/html", "UTF-8", null);
		} else {
		    wv.loadUrl(url);
		}
    	
    }
    
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The connection is checked on each press, so a press while offline shows the dialog
			// instead of loading.
			if (!TransportUtils.isNetworkConnected(context)) {
				NetworkUtils.showNoNetworkDialog(context);
			} else {
				loadPage(getResources().getString(R.string.useful_links_link), webView, false, 0);
			}
		}
	};
		
	private void unregisterClickListener() {
		refreshButton.setOnClickListener(null);
	}

	public void initViews() {
		// These views belong to the activity's layout, so changes made here outlive this
		// fragment's view unless they are undone.
		refreshButton = (ImageButton) this.getActivity().findViewById(R.id.refresh_button);
		refreshButtonSeparator = this.getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) this.getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = this.getActivity().findViewById(R.id.lbs_button_separator);
		headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		headerText.setText(getResources().getString(R.string.useful_links_subheader));
		webView = (WebView) rootView.findViewById(R.id.webview);
		setLbsButtonVisible(false);
	}
	
	public void setLbsButtonVisible(boolean visible) {
		if (visible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}

	public void registerClickListener() {
		refreshButton.setOnClickListener(onClickListener);
	}

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);

	try {
	    listener = (ItemActionCallback) activity;
	} catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString()
		    + getString(R.string.implementListener));
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	rootView = inflater.inflate(R.layout.fragmentheaderweb, container, false);

	context = inflater.getContext();

	initViews();
	// Also registered in onResume; calling setOnClickListener again just replaces the same
	// listener.
	registerClickListener();
		
	if (TransportUtils.isNetworkConnected(context)) {
		loadPage(getResources().getString(R.string.useful_links_link), webView, false, 0);	
	} else {
		NetworkUtils.showNoNetworkDialog(context);
	}
		
	return rootView;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	
	// Runs before lbsButton is nulled, because setLbsButtonVisible dereferences it.
	setLbsButtonVisible(true);
	lbsButton = null;
	listener = null;
	pageListener = null;
	headerText = null;
	context = null;
	// refreshButton is still set at this point, so the listener is removed from the activity's
	// button.
	unregisterClickListener();
	TransportUtils.recycleView(rootView);
    }

    @Override
    public void onResume() {
	super.onResume();
	// Logs a screen view on every resume, not only the first time the screen is shown.
	AnalyticsTracker.trackScreenView(getActivity(), "UsefulLinks_all_list");
	registerClickListener();
    }

    @Override
    public void onStop() {
	super.onStop();

	unregisterClickListener();
    }
   
}
