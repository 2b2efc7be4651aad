/*
 * Shows a weather web page in a WebView that is the fragment's whole view, loading a URL from
 * string resources and reloading it when the activity's refresh button is tapped. While the
 * fragment is visible, the activity's lbs button, its separator and an image are hidden;
 * onDestroyView shows them again. Links tapped inside the page go through the same scaled page
 * loader. Listeners are attached in onCreateView and on every resume, and removed on stop.
 */
package sg.gov.lanvanix.mytransport.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ncs.onemobi.listview.widget.AsyncImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Class representing the weather fragment.
 */
public class WeatherFragment extends Fragment {
	
    /**
     * Host activity, cast in onAttach and cleared in onDestroyView.
     */
    ItemActionCallback listener;
    private Context context;
    private WebView webView;
    private ImageButton lbsButton;
    private AsyncImageView ltaImage;
    private View lbsButtonSeparator;
    private ImageButton refreshButton;
    /**
     * Set by the two-argument constructor and cleared in onDestroyView.
     */
    private DatabaseHelper dataSource;
    
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
    	public void onClick(View view) {
    		// Reloads the fixed weather link, not whatever page is currently shown.
    		TransportUtils.loadWebPageScaled(getString(R.string.neaWeatherLink), webView, false, 0);    		
    	}
    };    
    
    WebViewClient webViewClient = new WebViewClient() {
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	 TransportUtils.loadWebPageScaled(url, webView, false, 0);
	         // Returning false tells the WebView to load the URL itself, in addition to the load
	         // started above.
	         return false;
	     }
    };
    
    public WeatherFragment() {
    	
    }
    
	/**
	 * parentFragment is ignored; only the data source is kept.
	 */
	public WeatherFragment(Object parentFragment, DatabaseHelper pDataSource) {
		this.dataSource = pDataSource;
	}
    
    /**
     * Detach listeners.
     */
    private void detachListeners() {
    	webView.setWebViewClient(null);
    	refreshButton.setOnClickListener(null);
    }
	
    /**
     * Set up views.
     */
	public void setupViews() {
    	// JavaScript is enabled, and the wide viewport without overview mode lets the page use its
    	// own viewport width instead of being zoomed out to fit.
    	webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(true);
		
    	// These views belong to the activity layout, so they are found through getActivity(). They
    	// are hidden here and made visible again in onDestroyView.
    	ltaImage = (AsyncImageView)getActivity().findViewById(R.id.lta_image);
    	ltaImage.setVisibility(View.GONE);
    	lbsButton = (ImageButton)getActivity().findViewById(R.id.lbs_button);
    	lbsButton.setVisibility(View.GONE);
    	refreshButton = (ImageButton)getActivity().findViewById(R.id.refresh_button);
    	lbsButtonSeparator = getActivity().findViewById(R.id.lbs_button_separator);
    	lbsButtonSeparator.setVisibility(View.GONE);
	}
    
    /**
     * Attach listeners.
     */
    public void attachListeners() {
        webView.setWebViewClient(webViewClient);
        refreshButton.setOnClickListener(refreshClickListener);
    }

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);		
    	try {
            listener = (ItemActionCallback)activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
    	}
	}	
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the WebView itself, so it is cast and returned directly as the
        // fragment's view.
        webView = (WebView) inflater.inflate(R.layout.fragment_weather, container, false);
        context = inflater.getContext();
        setupViews();        
        attachListeners();
        // Without a connection only a dialog is shown, and the page stays blank until refresh is
        // tapped.
        if (TransportUtils.isNetworkConnected(context)) {
        	TransportUtils.loadWebPageScaled(getString(R.string.neaWeatherLink), webView, false, 0);
        } else {
        	NetworkUtils.showNoNetworkDialog(context);
        }
        return webView;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Put back default LTA image and lbs buttons as the fragment is destroyed
    	ltaImage.setVisibility(View.VISIBLE);
    	lbsButtonSeparator.setVisibility(View.VISIBLE);
		lbsButton.setVisibility(View.VISIBLE);		
		
		ltaImage = null;
		lbsButton = null;
		listener = null;
		dataSource = null;
		context = null;
		// The client is detached before the view is recycled so page navigation no longer reaches
		// this fragment.
		webView.setWebViewClient(null);
		lbsButtonSeparator = null;
		refreshButton = null;
		
		TransportUtils.recycleView(webView);
	}	
    
	@Override
	public void onResume() {
	    super.onResume();	
	    
	    // Runs on every resume, before the listeners are attached.
	    TransportUtils.cacheWeatherData(context);

	    // Attach listeners every time the fragment resumes
	    attachListeners();
	    
	    AnalyticsTracker.trackScreenView(getActivity(), "Weather_all_weather_item");
	}    
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Pairs with attachListeners in onResume; since onCreateView also attaches them, the first
	    // resume simply sets the same listeners again.
	    detachListeners();
	}	
}
