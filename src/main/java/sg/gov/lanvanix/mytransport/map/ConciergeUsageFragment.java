/*
 * Decides whether to show a saved-items list or a "how to use" page for one My Concierge category.
 * onCreateView resolves the category key and database helper, binds the shared header buttons and
 * its own views, and, when online, starts ConciergeLoadTask. The task counts the user's saved
 * entries for that category off the main thread. If some exist, showResult asks the host activity,
 * through ItemActionCallback.putValue, to open the matching display fragment. Otherwise the task
 * posts a string resource id to messageHandler, which loads that URL into the web view, and
 * showResult reveals the usage layout and sets the education and tutorial buttons.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * MyConcierge Usage Fragment
 */
@SuppressLint("ValidFragment")
public class ConciergeUsageFragment extends Fragment {

    /**
     * Set in onAttach from the host activity and used by showResult to switch screens; cleared in
     * onDestroyView.
     */
    ItemActionCallback activityListener;

    private View rootView;

    private DatabaseHelper userProfile;

    private Context context;

    private TextView headerText;

    private LinearLayout rootViews;

    private WebView guideWebView;

    /**
     * Holds the most recently started ConciergeLoadTask; each creation or education click replaces
     * it with a new instance.
     */
    private AsyncTask<String, ?, ?> loadTask;

    /**
     * Category key the task dispatches on, for example "busArrivalConciergeFragment"; any other
     * non-null key is treated as bus arrival.
     */
    private String fragmentKey;

    /**
     * When true, the four saved-item categories skip analytics and counting and go straight to the
     * usage page; traffic news and unknown keys ignore it.
     */
    private boolean skipChecks = false;

    // Header buttons and separators
    private ImageButton lbsButton;

    private ImageButton refreshButton;

    private ImageButton educationButton;

    private ImageButton tutorialButton;

    private View refreshSeparator;

    private View lbsSeparator;

    private View educationSeparator;

    private View tutorialSeparator;

    private WindowManager windowManager;

    /**
     * Written by the task's worker thread on each run: reset to 0, then set to the category count,
     * or to 1 for traffic news.
     */
    private Long count;

    /**
     * Initialization of fragment
     */
    public ConciergeUsageFragment() {
        super();
    }

    /**
     * Initialization of fragment
     */
    public ConciergeUsageFragment(Object conciergeFragmentKey, DatabaseHelper userProfile, Object loadFlag) {
        super();

        this.userProfile = userProfile;
        // The casts require the key and loadFlag to be Strings (or null); any other type throws
        // ClassCastException here.
        this.fragmentKey = (String) conciergeFragmentKey;

        if (null != loadFlag) {
            // parseBoolean yields true only for "true" in any letter case, so "yes" or "1" leave
            // the checks on.
            skipChecks = Boolean.parseBoolean((String) loadFlag);
        }
    }

    /**
     * Function to load views
     */
    private void findViews() {
        // Header buttons and separators
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        // Header views are looked up in the activity, not rootView, because they belong to the
        // shared header; this needs getActivity() to be non-null, i.e. after onAttach.
        refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
        educationButton = (ImageButton) getActivity().findViewById(R.id.education_button);
        educationSeparator = getActivity().findViewById(R.id.education_button_separator);
        tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
        tutorialSeparator = getActivity().findViewById(R.id.tutorial_button_separator);

        // Refresh and location buttons are hidden while this screen shows; onDestroyView turns
        // them back on for the next fragment.
        setRefreshVisible(false);
        setLbsVisible(false);
        // End Header buttons and separators

        headerText = (TextView) rootView.findViewById(R.id.General_Fragment_Header_col_1);
        rootViews = (LinearLayout) rootView.findViewById(R.id.root_views);
        guideWebView =  (WebView) rootView.findViewById(R.id.guideimage);
        // Kept hidden so nothing flashes if the task navigates away; showResult makes it visible
        // only on the usage-page path.
        rootViews.setVisibility(View.INVISIBLE);

        headerText.setText(R.string.how2Use);
    }

    /**
     * Function to load image from the server
     */
    private void loadGuide (String guideImgURL, WebView wv) {
        // Final copy so the WebViewClient can compare each failing URL with the requested guide
        // URL.
        final String url = guideImgURL;
        int pad = 0;

        // The progress shown here is dismissed by onPageFinished, or by onCancelled if the load
        // task fails.
        TransportUtils.showWebViewProgress(wv.getContext(), "", wv.getContext().getResources().getString(R.string.Loading), wv);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReachedMaxAppCacheSize(
                    long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested space each time the app cache quota is reached, e.g.
                // 1 MB needed gives a 2 MB quota.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                TransportUtils.dismissProgress();
            }

            @Override
            public void onReceivedError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {
                // Only a failure of the guide URL itself blanks the page and shows the error
                // toast; failures of other URLs leave the page as it is.
                if(url.equals(failingUrl)) {
                    webView.loadData("", "text/html", "UTF-8");
                    TransportUtils.showToastText(webView.getContext(), "I_GEN_ERR", Toast.LENGTH_SHORT);
                }
            };

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,  String host, String realm) {
                handler.proceed( "HTTP_AUTH_USERNAME", "HTTP_AUTH_PASSWORD" );
            }

        });

        wv.setPadding(pad, pad ,pad ,pad);
        wv.getSettings().setLoadWithOverviewMode(true);

        wv.getSettings().setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes of app cache.
        wv.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = wv.getContext().getCacheDir().getAbsolutePath();
        wv.getSettings().setAppCachePath(appCachePath);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        // LOAD_DEFAULT serves cached content while it is valid and otherwise fetches from the
        // network.
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.loadUrl(url);
    }

    /**
     * To handle education button clicks
     */
    View.OnClickListener educationClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Clearing the flag makes the rerun count saved entries, so a user who has since
                // saved items is sent to the display fragment instead of seeing the page again.
                skipChecks = false;
                loadTask = new ConciergeLoadTask();
                loadTask.execute(fragmentKey);

                educationButton.setBackgroundResource(R.drawable.education);
            } catch (Throwable e) {
                // Exception handled by corresponding classes
            }
        }
    };

    /**
     * To handle education messages
     */
    Handler messageHandler = new Handler() {
        // Receives a string resource id in msg.what from the worker thread and runs on the thread
        // that created the fragment, so the web view is only touched there. If the view was
        // destroyed, guideWebView is null and the error is swallowed.
        public void handleMessage(Message msg) {
            String url = "";
            int value = 0;

            try {
                value = msg.what;
                url = getResources().getString(value);
                loadGuide(url, guideWebView);
            } catch (Throwable e) {
                // Exception handled by corresponding classes
            }
        }
    };

    /**
     * To register education listener
     *
     */
    private void registerEducationClick() {
        // Called from onCreateView and onResume, but only while the network is connected.
        educationButton.setOnClickListener(educationClickListener);
    }

    /**
     * To unregister education listener
     *
     */
    private void unregisterEducationClick() {
        educationButton.setOnClickListener(null);
    }

    /**
     * To set the visibility of tutorial button
     *
     * @param state
     */
    public void setTutorialVisible(boolean state) {
        // Toggles the tutorial button and its separator together; GONE removes both from the
        // header layout instead of leaving a gap.
        if (state) {
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialSeparator.setVisibility(View.VISIBLE);
        } else {
            tutorialButton.setVisibility(View.GONE);
            tutorialSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * To change the visibility of button
     *
     * @param state
     */
    public void setRefreshVisible(boolean state) {
        if (state) {
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
            refreshSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * To change the visibility of lbs button
     *
     * @param state
     */
    public void setLbsVisible(boolean state) {
        if (state) {
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
        } else {
            lbsButton.setVisibility(View.GONE);
            lbsSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * To change the visibility of education button
     *
     * @param state
     */
    public void setEducationVisible(boolean state) {
        if (state) {
            educationButton.setVisibility(View.VISIBLE);
            educationSeparator.setVisibility(View.VISIBLE);
        } else {
            educationButton.setVisibility(View.GONE);
            educationSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Function called when this fragment is attached to its activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement ItemActionCallback; otherwise the cast error is rethrown
            // with the activity name added.
            activityListener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }

    /**
     * Function called when this fragment is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_myconcierge_usage, container, false);
        context = inflater.getContext();

        // A copy the system rebuilt through the empty constructor takes its key from its tag: the
        // container tags it with the key, except the My Concierge entry's copy, which the
        // container replaces itself when it is rebuilt.
        if (fragmentKey == null)
            fragmentKey = getTag();
        // A copy rebuilt through the empty constructor has no helper, so it fetches one for this
        // context.
        if (userProfile == null)
            userProfile = DbUtil.getHelper(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Load all views
        findViews();

        // When offline, a dialog is shown, no task starts, the education click is not attached and
        // the usage layout stays hidden.
        if (TransportUtils.isNetworkConnected(context)) {
            try {
                loadTask = new ConciergeLoadTask();
                loadTask.execute(fragmentKey);
            } catch (Throwable e) {
                // Exception handled by corresponding classes
            } finally {
                try {
                    // Placed in finally so the education button gets its listener even if starting
                    // the task throws.
                    registerEducationClick();
                } catch (Throwable e) {
                    // Exception handled by corresponding classes
                }
            }
        } else {
            NetworkUtils.showNoNetworkDialog(context);
        }

        return rootView;
    }

    /**
     * Function called when the view of this fragment is destroyed
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the shared header for the next screen: refresh and location shown, education
        // hidden. The tutorial button is left as it was.
        setRefreshVisible(true);
        setLbsVisible(true);
        setEducationVisible(false);

        //De-initialization of local resources
        lbsButton = null;
        activityListener = null;
        context = null;
        headerText = null;
        windowManager = null;
        rootViews = null;
        guideWebView = null;
        // Drops page loads still queued by a task that finished after the view went away.
        messageHandler.removeCallbacksAndMessages(null);

        TransportUtils.recycleView(rootView);
    }

    /**
     * Function called when this fragment gets visible
     */
    @Override
    public void onResume() {
        super.onResume();
        // After onDestroyView the context is null until onCreateView sets it again.
        if (TransportUtils.isNetworkConnected(context)) {
            registerEducationClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the shared header button so clicks do nothing while this fragment is stopped.
        unregisterEducationClick();
    }


    /**
     * For executing load concierge to show each of the MyConcierge Empty UsageFragments
     */
    class ConciergeLoadTask extends AsyncTask<String, Object, Integer> {

        /**
         * Starts as the category key and is switched to the display fragment's name when a count
         * is positive; showResult navigates to this name.
         */
        String fragmentName = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 on the usage-page path and on failure; only a positive value leads to
            // navigation.
            Integer ContCount = 0;

            try {
                fragmentName = params[0];

                count = new Long(0);

                // Each saved-item branch follows the same rule. With checks on, it tracks the
                // screen and counts; a count above 0 selects the display fragment, and 0 posts the
                // usage page. With checks off, it posts the page without counting.
                if (fragmentName.equals("erpGantriesConciergeFragment")) {
                    if (!skipChecks) {
                        AnalyticsTracker.trackScreenView(getActivity(), "MyConcierge_erprates_list");
                        count = DbUtil.viewMyErpGantriesCount(userProfile);
                        if (count > 0) {
                            fragmentName = "erpGantriesConciergeDisplayFragment";
                        } else {
                            messageHandler.sendEmptyMessage(R.string.education_page_erp);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(R.string.education_page_erp);
                    }

                } else if (fragmentName.equals("busArrivalConciergeFragment")) {
                    if (!skipChecks) {
                        AnalyticsTracker.trackScreenView(getActivity(), "MyConcierge_busarrival_list");
                        AnalyticsTracker.trackScreenView(getActivity(), "BusArrivalTime_myconcierge_list");
                        count = DbUtil.viewMyBusArrivalBusStopsCount(userProfile);
                        if (count > 0) {
                            fragmentName = "busArrivalConciergeDisplayFragment";
                        } else {
                            messageHandler.sendEmptyMessage(R.string.education_page_bus_arrival);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(R.string.education_page_bus_arrival);
                    }
                } else if (fragmentName.equals("trafficCameraConciergeFragment")) {
                    if (!skipChecks) {
                        AnalyticsTracker.trackScreenView(getActivity(), "MyConcierge_trafficcamera_list");
                        count = DbUtil.viewMyTrafficCameraeCount(userProfile);
                        if (count > 0) {
                            fragmentName = "trafficCameraConciergeDisplayFragment";
                        } else {
                            messageHandler.sendEmptyMessage(R.string.education_page_traffic_camera);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(R.string.education_page_traffic_camera);
                    }
                } else if (fragmentName.equals("parkingGuideConciergeFragment")) {
                    if (!skipChecks) {
                        AnalyticsTracker.trackScreenView(getActivity(), "MyConcierge_parkingguide_list");
                        count = DbUtil.viewMyParkingGuideCount(userProfile);
                        if (count > 0) {
                            fragmentName = "parkingGuideConciergeDisplayFragment";
                        } else {
                            messageHandler.sendEmptyMessage(R.string.education_page_parking_guide);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(R.string.education_page_parking_guide);
                    }
                } else if (fragmentName.equals("trafficNewsSettingFragment")) {
                    AnalyticsTracker.trackScreenView(getActivity(), "MyConcierge_trafficnews_list");
                    // Traffic news always navigates: the count is forced to 1, so its settings
                    // display opens whatever skipChecks is.
                    count = new Long(1);
                    fragmentName = "trafficNewsSettingDisplayFragment";
                } else {
                    AnalyticsTracker.trackScreenView(getActivity(), "MyConcierge_busarrival_list");
                    count = DbUtil.viewMyBusArrivalBusStopsCount(userProfile);
                    if (count > 0) {
                        fragmentName = "busArrivalConciergeDisplayFragment";
                    } else {
                        messageHandler.sendEmptyMessage(R.string.education_page_bus_arrival);
                    }
                }

                // Converts the Long through its text; a count above Integer.MAX_VALUE would throw
                // NumberFormatException and cancel the task. A null key also ends up in the catch,
                // since equals is called on it.
                ContCount = Integer.valueOf(count.toString());
            } catch (Throwable e) {
                //Mark as cancelled to end, lets handle this in on cancelled event
                this.cancel(true);
            }

            return ContCount;
        }

        @Override
        protected void onPostExecute(Integer displayList) {
            // Runs on the main thread after a run that was not cancelled.
            showResult(displayList);
        }

        /**
         * Function to be invoked when activities complete
         */
        private void showResult(Integer displayList) {

            try {
                if (displayList > 0) {
                    activityListener.putValue(fragmentName, null);
                } else {
                    // Reached when the count was 0 or the checks were skipped, so fragmentName is
                    // still the original key. Example: skipChecks true, key
                    // "parkingGuideConciergeFragment", 3 saved car parks: the page loads, the
                    // education and tutorial buttons appear, and an education click reruns with
                    // checks on, counts 3 and opens the display.
                    if ((fragmentName.equals("erpGantriesConciergeFragment") && (DbUtil.viewMyErpGantriesCount(userProfile) > 0)) ||
                            (fragmentName.equals("busArrivalConciergeFragment") && (DbUtil.viewMyBusArrivalBusStopsCount(userProfile) > 0)) ||
                            (fragmentName.equals("trafficCameraConciergeFragment") && (DbUtil.viewMyTrafficCameraeCount(userProfile) > 0)) ||
                            (fragmentName.equals("parkingGuideConciergeFragment") && (DbUtil.viewMyParkingGuideCount(userProfile) > 0))) {
                        setEducationVisible(true);
                        setTutorialVisible(true);
                    } else {
                        setEducationVisible(false);
                        setTutorialVisible(false);
                    }

                    // Reveals the usage layout that findViews hid.
                    rootViews.setVisibility(View.VISIBLE);
                }
            }  catch (Throwable e){
                // Exception handled by corresponding classes
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                // Shows the error toast and closes any progress left open by loadGuide.
                TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                //Dismiss progress once done
                TransportUtils.dismissProgress();
            }  catch (Throwable e){
                // Exception handled by corresponding classes
            }
        }
    }

}
