/*
 * Shows the rail system map inside a contingency screen, and must be hosted by a
 * ContingencyActivity because several methods cast the activity to that type. When the view is
 * created, a background thread reads the activity's Contingency and disruption string, then posts
 * updateMap to the main thread. Modes 1 and 2 load a remote map into the WebView, and only mode 2
 * passes the disruption string to the page. With no contingency or no network, the static map
 * layout is shown instead, and tapping it opens ContingencyMapActivity. The mapLoaded flag limits
 * the WebView to one load per view; onDestroyView and the network receiver clear it.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyMapActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.SystemMapActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.Contingency;

public class SystemMapFragment extends Fragment {

	LinearLayout mapLayout;
	/**
	 * Written by the background thread in loadDisruptionInfo, read by updateMap on the main
	 * thread, and cleared in onDestroyView.
	 */
	private Contingency contingency;
	private ImageView mapImage;
	/**
	 * Stays empty until loaded. It is inserted into the page's JavaScript call and passed to
	 * SystemMapActivity.
	 */
	private String disruptionString = "";
	
	WebView mapWebView;
	LinearLayout loadingLayout;
	ProgressBar loadingProgress;
	/**
	 * Set to true for mode 1, which makes onPageFinished skip the trainDisruption call. Mode 2
	 * sets it to false.
	 */
	private boolean highlightDisruption = false;
	
	ScrollView scrollView;
	boolean mapLoaded = false;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	
	private void setupMapClick() {
		mapLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ContingencyMapActivity.class);
				// Forwards ContingencyActivity's current tab tag under "ID_SELECTED_TAB".
				intent.putExtra("ID_SELECTED_TAB", ((ContingencyActivity) (getActivity())).getCurrentTabTag());
				startActivityForResult(intent, 4422);
			}

		});
	}
	
	private void initViews(View view) {
		mapWebView = (WebView) view.findViewById(R.id.contWebView);
		mapImage = (ImageView) view.findViewById(R.id.imgMapSystemNetwork);
		mapLayout = (LinearLayout) view.findViewById(R.id.wrapLayout);
		
		mapWebView.setVerticalScrollBarEnabled(true);
		mapWebView.setHorizontalScrollBarEnabled(true);
		
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingWebView);
		loadingProgress = (ProgressBar) view.findViewById(R.id.progressWebviewLoad);
		// Looked up in the activity's layout, not the fragment's, so the hosting layout must
		// contain this ScrollView.
		scrollView = (ScrollView) getActivity().findViewById(R.id.scrollViewCont);
		
		final ScrollGestureDetector gestureDetector = new ScrollGestureDetector(getActivity(), new MapGestureListener());
		
		mapWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting, so the WebView receives the whole gesture.
				// The activity's swipe layout is also disabled on every touch.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				((ContingencyActivity) getActivity()).getSwipeLayout().setEnabled(false);
				return gestureDetector.onTouchEvent(event);
			}
		});

		if (Build.VERSION.SDK_INT >= 11) {
			// Software rendering is forced on API 11 and later, the level where layer types were
			// introduced.
			mapWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Load disruption string
		loadDisruptionInfo();
	}
	
	private class ScrollGestureDetector extends GestureDetector {

		public ScrollGestureDetector(Context context, OnGestureListener listener) {
			super(context, listener);
		}
		
	}
	
	/**
	 * Picks the display from the contingency mode. Any mode other than 1 or 2 loads nothing, but
	 * the activity's scroll view is still moved to the top.
	 */
	private void updateMap() {
		
		if (contingency != null) {

			switch (contingency.getMode()) {

			case 1:

				highlightDisruption = true;
				loadWebMap();
				
				break;

			case 2:

				highlightDisruption = false;
				loadWebMap();
				
				break;
				
			default:
				break;
			}
			
			((ContingencyActivity) getActivity()).getScrollView().fullScroll(ScrollView.FOCUS_UP);

		} else {
			// With no contingency, the static map layout is shown instead of the WebView.
			loadingLayout.setVisibility(View.GONE);
			mapWebView.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadWebMap() {
		
		// Load only when there's network
		if (Utils.isNetworkConnected(getActivity())) {
		
			// The flag is set after the try block whether or not setup threw. A failed load is
			// therefore not retried until onDestroyView or the network receiver resets the flag.
			if (!mapLoaded) {

				loadingLayout.setVisibility(View.VISIBLE);
				mapLayout.setVisibility(View.GONE);
	
				try {
	
					MapJsInterface mapJsInterface = new MapJsInterface(getActivity());

					String webMapUrl = getResources().getString(
							R.string.cont_web_map);
	
					mapWebView.setPadding(0, 0, 0, 0);
	
					mapWebView.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(WebView view,
								int progress) {
						}
					});
	
					mapWebView.setWebViewClient(new WebViewClient() {
	
						@Override
						public void onPageFinished(WebView view, String url) {
							// The disruption string is concatenated into JavaScript source as the
							// call's argument, so it must form a valid JavaScript expression.
							if (!highlightDisruption) {
								view.loadUrl("javascript:trainDisruption("
										+ disruptionString + ")");
							}
							
							mapWebView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							// Posting defers fullScroll until after the next layout pass, so the
							// scroll uses the WebView's new height.
							scrollView.post(new Runnable() {
								
								public void run() { 
									scrollView.fullScroll(ScrollView.FOCUS_DOWN); 
								}
							});
							
							super.onPageFinished(view, url);
	
						}
	
						@Override
						public void onScaleChanged(WebView view, float oldScale,
								float newScale) {
							super.onScaleChanged(view, oldScale, newScale);
							
						}
	
					});
					
					mapWebView.setInitialScale(computeInitialScale());
					
					mapWebView.getSettings().setJavaScriptEnabled(true);
					mapWebView.getSettings().setAllowFileAccess(true);
					mapWebView.getSettings().setAppCacheEnabled(false);
					mapWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
					mapWebView.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
					mapWebView.getSettings().setUseWideViewPort(true);
					mapWebView
							.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					mapWebView.setScrollbarFadingEnabled(false);
					
					mapWebView.getSettings().setSupportZoom(true);

					// Exposed to the page as the object "Android". MapJsInterface declares no
					// methods.
					mapWebView.addJavascriptInterface(mapJsInterface, "Android");
	
					mapWebView.loadUrl(webMapUrl);
	
				} catch (Exception ex) {
				}
				
				mapLoaded = true;
			}
		}
		else {
			// Return back to the original image
			loadingLayout.setVisibility(View.GONE);
			mapWebView.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private class MapJsInterface {
		Context context;
		
		public MapJsInterface(Context context) {
			this.context = context;
		}
	}
	
	/**
	 * Returns screen width divided by 1500, times 100, truncated to an int, which setInitialScale
	 * reads as a percentage. For example, 1080 px gives 0.72, which becomes 72.
	 */
	private int computeInitialScale() {
		// Get screen width in px
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		
		Double chosenWidth = 1500.0;
		
		Double widthScale = new Double(width) / new Double(chosenWidth);
		Double chosenScale = widthScale * new Double(100);
		
		return chosenScale.intValue();
	}
	
	/**
	 * Drag gestures pan the WebView by the reported distances. A single tap opens
	 * SystemMapActivity with the disruption string, using request code 16.
	 */
	class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			mapWebView.scrollBy((int) distanceX, (int) distanceY);
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			Intent mapActivityIntent = new Intent(getActivity(), SystemMapActivity.class);
			mapActivityIntent.putExtra("disruptionString", disruptionString);
			startActivityForResult(mapActivityIntent, 16);
			
			return super.onSingleTapUp(e);
		}
	}

	// Reads the disruption string on a background thread
	private void loadDisruptionInfo() {

		// Reads the contingency off the main thread and swallows any exception. It then posts back
		// to the main looper, and that posted step runs updateMap only while the fragment still
		// has an activity and a view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
			
				try {
					contingency = ((ContingencyActivity) getActivity())
							.getContingency();

					if (contingency != null) {
						
						if (contingency.getDisruptionString() != null)
							disruptionString = contingency.getDisruptionString();
					}

				} catch (Exception e) {
				}

				// Post task for UI-Thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if (getActivity() != null && getView() != null) {
							updateMap();
						}
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utils.sendScreenView(getActivity(), "FMW_MRTSystemMap");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_system_network, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Resetting these lets a recreated view load the map again from a clean state.
		mapLoaded = false;
		contingency = null;
		disruptionString = "";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Perform view initializations here
		initViews(getView());
		setupMapClick();
		
	}

	/**
	 * On connectivity, updateMap loads the map if it is not loaded yet. On loss, mapLoaded is
	 * cleared so the map reloads on reconnection, and the static layout is shown.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getActivity() != null) {
				boolean isConnected = Utils.isNetworkConnected(getActivity());
				if (isConnected) {
					updateMap();
				}
				else {
					mapLoaded = false;
					loadingLayout.setVisibility(View.GONE);
					mapWebView.setVisibility(View.GONE);
					mapLayout.setVisibility(View.VISIBLE);
				}
			}			
		}
	};
}
