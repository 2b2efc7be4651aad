/*
 * Shows a COE web page in a WebView and switches it between COE and PQP displays, updating two
 * header texts to match. onCreateView binds views, including toolbar buttons owned by the host
 * activity, and loads R.string.coe_link when the network is connected. JavaScript interfaces named
 * pqp, coe and nopqp let the page flip the shared showingPqp flag. When a load reaches 100
 * percent, the chrome client calls show_pqp() or show_coe() in the page to match that flag. A
 * tutorial, started after a 200 ms wait by TutorialDelayTask, hides the WebView behind a tutorial
 * layout with a showcase. Listeners attach in onResume and detach in onStop.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.ConfigOptions;
import com.github.espiandev.showcaseview.ShowcaseView.OnShowcaseEventListener;
import com.github.espiandev.showcaseview.anim.AnimationUtils.AnimationEndListener;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.ui.MTCContainerActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment")
public class CoeFragment extends Fragment {
	
	/**
	 * Assigned in onAttach; the host activity must implement ItemActionCallback.
	 */
	sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback listener;
	private View rootView;
	private Context context;
	private ImageButton lbsButton;
	private View lbsButtonSeparator;
	private ImageButton refreshButton;
	private View refreshButtonSeparator;
	private WebView webView;
	private TextView bidsText;
	private TextView qpText;
	private Button coeButton;
	private Button pqpButton;
	private Button nopqpButton;
	private TransportApiClient webService;
	private DatabaseHelper dataSource;
	/**
	 * Written by the JavaScript bridges, PqpButton and the click listeners; read when a page load
	 * completes and by onResume to choose the analytics screen name.
	 */
	private boolean showingPqp = false;
	/**
	 * Blocks the tutorial button from starting a second tutorial while one is on screen.
	 */
	private boolean tutorialShowing = false;
	private ImageButton tutorialButton;
	private View tutorialButtonSeparator;

	public CoeFragment(TransportApiClient webService,
			DatabaseHelper dataSource) {
		this.webService = webService;
		this.dataSource = dataSource;
	}

	/**
	 * Framework re-creation constructor; webService and dataSource stay null.
	 */
	public CoeFragment() {
		super();
	}

	/**
	 * Buttons created here are not part of rootView. The COE tutorial is queued only while its
	 * preference flag is pending and the network is connected. The flag is cleared before the
	 * connectivity check, so a first visit while offline consumes it without showing anything.
	 */
	private void initViews() {
		webView = (WebView) rootView.findViewById(R.id.coe_web);
		bidsText = (TextView) rootView.findViewById(R.id.coeBids_textview);
		qpText = (TextView) rootView.findViewById(R.id.coeQP_textview);

		coeButton = new Button(context);
		coeButton.setOnClickListener(coeClickListener);
		pqpButton = new PqpButton(context);
		pqpButton.setOnClickListener(pqpClickListener);
		nopqpButton = new Button(context);
		nopqpButton.setOnClickListener(nopqpClickListener);
		refreshButton = (ImageButton) getActivity().findViewById(
				R.id.refresh_button);
		refreshButtonSeparator = getActivity().findViewById(
				R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsButtonSeparator = getActivity().findViewById(
				R.id.lbs_button_separator);
		setLbsVisible(false);
		tutorialButton = (ImageButton) getActivity().findViewById(
				R.id.tutorial_button);
		tutorialButtonSeparator = getActivity().findViewById(
				R.id.tutorial_button_separator);
		if (TransportUtils.isNetworkConnected(context)) {
			setRefreshVisible(true);
		} else {
			setRefreshVisible(false);
		}
		if (AppPreferences.getInstance(getActivity().getApplicationContext()).isCoeTutorialPending()) {
			AppPreferences.getInstance(getActivity().getApplicationContext()).setCoeTutorialPending(false);
			if (TransportUtils.isNetworkConnected(context)) {
				new TutorialDelayTask().execute();
			}
		}
	}

	/**
	 * Setting showingPqp before delegating makes a programmatic callOnClick switch the flag even
	 * before the pqp listener's posted runnable runs.
	 */
	class PqpButton extends Button {

		public PqpButton(Context context) {
			super(context);
		}

		@Override
		public boolean callOnClick() {
			showingPqp = true;
			return super.callOnClick();
		}

		@Override
		@JavascriptInterface
		public String toString() {
			return "pqp";
		}
	}

	/**
	 * Shows progress, enables JavaScript and registers three bridge objects that the page calls as
	 * pqp.performClick(), coe.performClick() and nopqp.performClick(). Bridge methods run on the
	 * WebView's own background thread, not the main one, so the nopqp toast is posted to the main
	 * looper.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void loadPage(String uri, WebView webView, boolean inlineData,
			int rawId) {
		TransportUtils.showWebViewProgress(webView.getContext(), "", webView
				.getContext().getResources().getString(R.string.Loading),
				webView);
		webView.setPadding(0, 0, 0, 0);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick() {
				showingPqp = true;
			}
		}, "pqp");
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick() {
				showingPqp = false;
			}
		}, "coe");
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick() {
				showingPqp = false;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						TransportUtils.showToast(context, R.string.coe_nopqp,
								Toast.LENGTH_SHORT);
					}
				});

			}
		}, "nopqp");
		// At completion, the page function matching showingPqp is called and the header texts are
		// set to match, so a reload keeps the display the user last chose. Progress is dismissed
		// only here.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					if (showingPqp) {
						view.loadUrl("javascript:show_pqp();");
						bidsText.setVisibility(View.GONE);
						qpText.setText(R.string.coePQP);
					} else {
						view.loadUrl("javascript:show_coe();");
						bidsText.setVisibility(View.VISIBLE);
						qpText.setText(R.string.coeQP);
					}
					TransportUtils.dismissProgress();
				}
			}
		});
		// With inlineData, the raw resource rawId is loaded as UTF-8 HTML with a null base URL;
		// every caller shown passes false and loads the uri instead.
		if (inlineData) {
			CharSequence htmlData = TransportUtils.readRawResource(
					webView.getContext(), rawId);
			webView.loadDataWithBaseURL(null, "" + htmlData, "text/html",
					"UTF-8", null);

		} else {
			webView.loadUrl(uri);
		}
	}

	private void attachListeners() {
		refreshButton.setOnClickListener(reloadClickListener);
		tutorialButton.setOnClickListener(tutorialClickListener);
	}

	private void detachListeners() {
		refreshButton.setOnClickListener(null);
		tutorialButton.setOnClickListener(null);
	}

	/**
	 * Replays the tutorial through the same delay task used on first visit.
	 */
	OnClickListener tutorialClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (!tutorialShowing) {
					new TutorialDelayTask().execute();
				}
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * Hides the WebView and shows the tutorial layout from the activity. The hide callback and the
	 * catch both restore the WebView, the layout, tutorialShowing and backEnabled, so back
	 * navigation is never left disabled. The gesture is posted to run after layout, and the OK
	 * button appears only after it ends because noButton suppresses the default one.
	 */
	private void showTutorial() {
		final LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.coe_tutorial_layout);
		final ImageView tutorialImage = (ImageView) getActivity().findViewById(R.id.coe_tutorial_image);
		layout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		tutorialShowing = true;
		try {
			final ConfigOptions configOptions = new ConfigOptions();
			configOptions.noButton = true;
			MTCContainerActivity.backEnabled = false;
			final ShowcaseView scv = ShowcaseView.insertShowcaseView(
					tutorialImage, getActivity(), "",
					getResources().getString(R.string.coe_info), configOptions);

			tutorialImage.post(new Runnable() {
				@Override
				public void run() {
					scv.animateGesture(-300f, 300f, 0.0f, 0.0f,
							new AnimationEndListener() {
								@Override
								public void onAnimationEnd() {
									scv.showOkButton();
								}
							});
				}
			});
	
			scv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
	
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					MTCContainerActivity.backEnabled = true;
					tutorialShowing = false;
					layout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
	
				}
			});
		} catch(Throwable th){
			MTCContainerActivity.backEnabled = true;
			tutorialShowing = false;
			layout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts to the main looper, so the flag and header texts change on the UI thread even when a
	 * click arrives from elsewhere.
	 */
	OnClickListener coeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showingPqp = false;
					AnalyticsTracker.trackScreenView(getActivity(),
							"COE_all_coe_list");
					bidsText.setVisibility(View.VISIBLE);
					qpText.setText(R.string.coeQP);
				}
			});
		}
	};

	OnClickListener pqpClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showingPqp = true;
					AnalyticsTracker.trackScreenView(getActivity(),
							"COE_all_pqp_list");
					bidsText.setVisibility(View.GONE);
					qpText.setText(R.string.coePQP);
				}
			});
		}
	};

	OnClickListener nopqpClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					TransportUtils.showToast(context, R.string.coe_nopqp,
							Toast.LENGTH_SHORT);
				}
			});
		}
	};

	/**
	 * Reloads the page without first checking the network, then sets the toolbar button visibility
	 * from current connectivity.
	 */
	OnClickListener reloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				loadPage(getResources().getString(R.string.coe_link), webView,
						false, 0);
				if (TransportUtils.isNetworkConnected(context)) {
					setRefreshVisible(true);
				} else {
					setRefreshVisible(false);
				}
			} catch (Throwable th) {
			}
		}
	};

	/**
	 * switch the visibility of the tutorialButton and its separator
	 * 
	 */
	public void setRefreshVisible(boolean isVisible) {
		if (isVisible) {
			tutorialButton.setVisibility(View.VISIBLE);
			tutorialButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			tutorialButton.setVisibility(View.GONE);
			tutorialButtonSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * switch the visibility of the lbsButton and its separator
	 * 
	 */
	public void setLbsVisible(boolean isVisible) {
		if (isVisible) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsButtonSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsButtonSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * A host without ItemActionCallback fails here with a ClassCastException that names the
	 * activity.
	 */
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
		rootView = inflater.inflate(R.layout.fragment_coe, container, false);
		context = inflater.getContext();
		initViews();
		// When offline, a no-network dialog is shown and the WebView is left empty.
		if (TransportUtils.isNetworkConnected(context)) {
			loadPage(getResources().getString(R.string.coe_link), webView,
					false, 0);
		} else {
			NetworkUtils.showNoNetworkDialog(context);
		}
		return rootView;
	}

	/**
	 * Restores the activity's toolbar state for other screens, then drops view references. Setting
	 * webView to null is what makes a pending TutorialDelayTask stop in onPostExecute instead of
	 * touching destroyed views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setLbsVisible(true);
		setRefreshVisible(false);
		refreshButton = null;
		refreshButtonSeparator = null;
		lbsButton = null;
		lbsButtonSeparator = null;
		webView = null;
		TransportUtils.recycleView(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		attachListeners();
		// The analytics screen name follows the display that was last shown.
		if (showingPqp) {
			AnalyticsTracker.trackScreenView(getActivity(), "COE_all_pqp_list");
		} else {
			AnalyticsTracker.trackScreenView(getActivity(), "COE_all_coe_list");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		detachListeners();
	}

	// waits briefly before showing the tutorial
	class TutorialDelayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MTCContainerActivity.backEnabled = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (getActivity() == null || webView == null) {
				MTCContainerActivity.backEnabled = true;
				return;
			}
			showTutorial();
		}

	}
}
