/*
 * Drives an MRT route screen built on a web map page in a WebView. The page calls JsBridge:
 * showMRTFareInfo stores the chosen station pair, stop count, minutes and interchanges, then runs
 * FareInfoTask, which fetches a RailFare and shows a one-line summary header. Touching that header
 * runs FareLoadTask, which turns the fare into list rows and swaps the map for the detail list.
 * Tapping an exit row runs ExitPointTask to list that exit's places of interest. The fare field
 * and the pair fields are shared by all three tasks. onBackPressed steps back through these views
 * one level at a time.
 */
package sg.gov.lanvanix.mytransport.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;
import com.ncs.onemobi.listview.widget.item.TextItem;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.RailFare;
import sg.gov.lanvanix.mytransport.webservice.RailFareExitPointDescription;
import sg.gov.lanvanix.mytransport.webservice.RailFareStationExit;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class MRTFareDisplayActivity extends FragmentActivity implements ItemActionCallback {

    private WebView webView;

    LinearLayout mrtDetailLayout;

    LinearLayout mapViewLayout;

    /**
     * These two flags record which stacked view is on screen; onBackPressed reads them to go back
     * one level at a time.
     */
    boolean fareListShown;

    boolean exitPoiShown;

    LinearLayout fareInfoLayout;

    LinearLayout listHeaderLayout;

    /**
     * Fare for the current station pair: FareInfoTask fills it, dismissResult clears it, and
     * FareLoadTask fetches again only when it is null.
     */
    RailFare fare;

    /**
     * The pair and counts come from JsBridge.showMRTFareInfo and go back to zero in dismissResult;
     * buildFareSummary and FareLoadTask leave out a stop count or time of zero.
     */
    int startStationId;

    int endStationId;

    int travelMinutes;

    int stationCount;

    private String[] interchangeStations;

    private ItemAdapter fareAdapter;

    private ListView fareList;

    private TextView fareDetailText;

    private FareLoadTask fareTask;

    private TransportApiClient service;

    private TextView destTitle;

    private RailFareStationExit[] startExits;

    private RailFareStationExit[] endExits;

    private ListView poiList;

    private TextItem selectedItem;

    private Object selectedObject;

    private ExitPointTask exitTask;

    private RailFareStationExit selectedExit;

    private ArrayList<Item> exitItems;

    private ItemAdapter exitAdapter;

    /**
     * Public and static, so shared across instances; ExitPointTask sets it true and FareLoadTask
     * sets it false in onPreExecute.
     */
    public static boolean isBusy = false;

    /**
     * The ItemActionCallback members have empty bodies here; the JsBridge calls and the list and
     * header listeners drive the screen instead.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void setItemSelected(int position, boolean selected) {

    }

    @Override
    public void putValue(String key, Object value) {

    }

    @Override
    public void showList(String title, String subtitle, int sortBy, ListView list) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void load() {

    }

    @Override
    public void dismiss() {

    }

    /**
     * Must run after setContentView, since every lookup is in activity_mrt_map. The summary header
     * starts hidden and the plain list header shown until a fare arrives.
     */
    public void initViews() {
        webView = (WebView) findViewById(R.id.webview);

        fareInfoLayout = (LinearLayout) findViewById(R.id.Generic_Fragment_fare_info);
        listHeaderLayout = (LinearLayout) findViewById(R.id.Generic_Fragment_List_Header);
        fareDetailText = (TextView) findViewById(R.id.text_fare_detail);
        listHeaderLayout.setVisibility(View.VISIBLE);
        fareInfoLayout.setVisibility(View.GONE);

        mrtDetailLayout = (LinearLayout) findViewById(R.id.mrt_detail);
        fareList = (ListView) findViewById(R.id.mrtStn_fareDetail);
        destTitle = (TextView) findViewById(R.id.dest_title);
        poiList = (ListView) findViewById(R.id.mrtStn_POIDetail);

        mapViewLayout = (LinearLayout) findViewById(R.id.map_view);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
    }

    /**
     * Shows a progress dialog, sets up both clients and the WebView settings, registers injectObj
     * under the JavaScript name Android, then loads mapUrl.
     */
    private void loadMap(String mapUrl, WebView webView, boolean showAlert, Object injectObj) {
        TransportUtils.showWebViewProgress(webView.getContext(), "",
                webView.getContext().getResources().getString(R.string.Loading), webView);
        webView.setPadding(0, 0, 0, 0);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final value of 100 closes the dialog, so partial progress keeps it
                // showing.
                if (newProgress == 100) {
                    TransportUtils.dismissProgress();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page load, passes 'Android' to the page's setHostApp function and
                // then shows the two-step instructions for picking stations.
                view.loadUrl("javascript:setHostApp('Android')");

                Toast.makeText(
                        view.getContext(),
                        "To start calculating your estimated travel time and fare,\n\nStep 1: Click on any station to select your boarding station\nStep 2: Click on another station to select your alighting station",
                        Toast.LENGTH_LONG).show();
            }
        });
        // JavaScript must be enabled for the bridge and the setHostApp call to work. With the app
        // cache off and LOAD_NO_CACHE set, each load fetches the page again.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Registered before loadUrl, because an injected object becomes visible to the page's
        // scripts only from the next page load.
        webView.addJavascriptInterface(injectObj, "Android");
        webView.loadUrl(mapUrl);

    }

    /**
     * Checks the network, then passes the tapped row's tag to ExitPointTask. Only exit rows built
     * by FareLoadTask carry a RailFareStationExit tag. If the cast to TextItem fails, the catch
     * swallows the exception and no task starts.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            try {

                if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                    NetworkUtils.showNoNetworkDialog(view.getContext());
                    return;
                }
                selectedItem = (TextItem) parent.getItemAtPosition(pos);

                exitTask = new ExitPointTask();
                exitTask.execute(selectedItem.getTag());

            } catch (Throwable pe) {
            }

        }
    };

    private void bindListeners() {
        fareList.setOnItemClickListener(itemClickListener);

        // Touching the summary header, shown once a fare arrives, loads the full fare list.
        if (fareInfoLayout != null) {
            fareInfoLayout.setClickable(true);
            fareInfoLayout.setOnTouchListener(headerTouchListener);

        }

    }

    /**
     * Gives press feedback by swapping backgrounds. A down touch shows the pressed drawable and
     * cancel or outside clears it. An up touch restores the normal header background and starts a
     * fare load. Any other action, such as a move, returns false.
     */
    View.OnTouchListener headerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent evt) {
            boolean handled = true;
            switch (evt.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fare_calc_header_pressed));

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    view.setBackgroundDrawable(null);

                    break;

                case MotionEvent.ACTION_UP:
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.generic_subheader_background));
                    refreshFare();
                    break;

                default:
                    handled = false;
                    break;

            }

            return handled;
        }
    };

    private void refreshFare() {
        loadFare();

    }

    /**
     * Checks the network first so no task starts offline; each call makes a new FareLoadTask
     * because an AsyncTask instance can run only once.
     */
    private void loadFare() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            NetworkUtils.showNoNetworkDialog(this);
            return;
        }

        fareTask = new FareLoadTask();
        fareTask.execute();
    }

    /**
     * Each part is added only when the one before it is present. With no fare or start name the
     * result is empty; with no end name it is just 'From A'. A count or time of zero is left out,
     * and a value of 1 takes the singular. For example, 5 stops, 1 minute and an adult fare give
     * 'From A to B, 5 stations, estimated 1 min, $' followed by that fare.
     */
    private String buildFareSummary() {
        StringBuilder summaryBuilder = new StringBuilder();

        if (fare != null && fare.getStartName() != null) {
            summaryBuilder.append("From " + fare.getStartName());

            if (fare.getEndName() != null) {
                summaryBuilder.append(" to " + fare.getEndName());

                if (stationCount != 0) {
                    if (stationCount == 1)
                        summaryBuilder.append(", " + stationCount + " station");
                    else
                        summaryBuilder.append(", " + stationCount + " stations");
                }

                if (travelMinutes != 0) {
                    if (travelMinutes == 1)
                        summaryBuilder.append(", estimated " + travelMinutes + " min");
                    else
                        summaryBuilder.append(", estimated " + travelMinutes + " mins");
                }

                if (fare.getAdultFare() != null) {
                    summaryBuilder.append(", $" + fare.getAdultFare());
                }
            }
        }

        return summaryBuilder.toString();
    }

    /**
     * Runs when the summary header is touched. In the background it fetches the fare if none is
     * held and builds the detail rows. onPostExecute then swaps the map for the list.
     */
    class FareLoadTask extends AsyncTask {

        private ArrayList<Item> items;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Reuses the fare that FareInfoTask fetched, so a header touch normally needs no
                // second request.
                if (fare == null) {
                    fare = service.getRailFare(startStationId, endStationId);
                }
                items = new ArrayList<Item>();

                items.add(new SeparatorItem("Fare"));
                // A null fare or a null distance throws here; the catch cancels the task, so
                // onCancelled shows the error toast in place of the list.
                items.add(new DescriptionItem("Adult: $" + fare.getAdultFare()));
                items.add(new DescriptionItem("Student: $" + fare.getStudentFare()));
                items.add(new DescriptionItem("Senior citizen concession: $" + fare.getSeniorFare()));

                items.add(new SeparatorItem("Distance"));
                items.add(new DescriptionItem(fare.getDistance().toString() + " km"));

                // A time or stop count of zero leaves that whole section out of the list.
                if (travelMinutes != 0) {
                    items.add(new SeparatorItem("Estimated time"));
                    items.add(new DescriptionItem(travelMinutes + " mins"));

                }

                if (stationCount != 0) {
                    items.add(new SeparatorItem("No. of Stops"));
                    items.add(new DescriptionItem(Integer.toString(stationCount)));
                }

                if (interchangeStations != null && interchangeStations.length != 0) {
                    items.add(new SeparatorItem("Interchange Station"));
                    for (String station : interchangeStations) {
                        items.add(new DescriptionItem(station));
                    }
                }

                // An exit gets rows only if it has at least one description. Its row keeps the
                // RailFareStationExit as its tag so itemClickListener can pass it on, and its
                // description rows follow it.
                startExits = fare.getStartExits();

                if (startExits != null && startExits.length > 0) {
                    items.add(new SeparatorItem(fare.getStartName() + " Places of Interest / Road"));
                    for (RailFareStationExit exit : startExits) {
                        RailFareExitPointDescription[] exitPointDescriptions = exit.getExitPointDescriptions();
                        if (exitPointDescriptions != null && exitPointDescriptions.length > 0) {
                            TextItem exitRow = new TextItem(getString(R.string.exit) + exit.getExitPoint());
                            exitRow.setTag(exit);
                            items.add(exitRow);
                            for (RailFareExitPointDescription exitPointDescription : exitPointDescriptions) {
                                items.add(new DescriptionItem(exitPointDescription.getExitPointDescription()));
                            }

                        }
                    }
                }

                // Built the same way as the start exits, under a heading with the end station's
                // name.
                endExits = fare.getEndExits();
                if (endExits != null && endExits.length > 0) {
                    items.add(new SeparatorItem(fare.getEndName() + " Places of Interest / Road"));
                    for (RailFareStationExit exit : endExits) {
                        RailFareExitPointDescription[] exitPointDescriptions = exit.getExitPointDescriptions();
                        if (exitPointDescriptions != null && exitPointDescriptions.length > 0) {
                            TextItem exitRow = new TextItem(getString(R.string.exit) + exit.getExitPoint());
                            exitRow.setTag(exit);
                            items.add(exitRow);
                            for (RailFareExitPointDescription exitPointDescription : exitPointDescriptions) {
                                items.add(new DescriptionItem(exitPointDescription.getExitPointDescription()));
                            }

                        }
                    }
                }

                // The adapter is only built here; onPostExecute attaches it on the UI thread.
                fareAdapter = new ItemAdapter(MRTFareDisplayActivity.this, items);
            } catch (Throwable pe) {
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(MRTFareDisplayActivity.this, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable pe) {
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Hides the map and shows the detail list; fareListShown lets onBackPressed return
                // to the map.
                mapViewLayout.setVisibility(View.GONE);
                mrtDetailLayout.setVisibility(View.VISIBLE);

                fareList.setAdapter(fareAdapter);

                fareList.setVisibility(View.VISIBLE);

                if (destTitle != null) {
                    // The same 'From A, to B' title is restored by onBackPressed when leaving an
                    // exit's list.
                    destTitle.setText("From " + fare.getStartName() + ", to " + fare.getEndName());
                }

                fareListShown = true;

            } catch (Throwable pe) {
                cancel(true);
            } finally {
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            isBusy = false;
            TransportUtils.showCancellableProgress(MRTFareDisplayActivity.this, "", getResources().getString(
                    R.string.Loading), this);

        }
    }

    /**
     * Builds the place-of-interest rows for one exit in the background. If the tag was a
     * RailFareStationExit, onPostExecute puts them in place of the fare list.
     */
    class ExitPointTask extends AsyncTask<Object, Object, Object> {

        private String exitPointName;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Any other tag type leaves exitItems as it was and is returned unchanged, so
                // onPostExecute does nothing with it.
                selectedObject = params[0];
                if (selectedObject instanceof RailFareStationExit) {
                    selectedExit = (RailFareStationExit) selectedObject;
                    exitPointName = selectedExit.getExitPoint();

                    exitItems = new ArrayList<Item>();
                    exitItems.add(new SeparatorItem(getResources().getString(R.string.mrt_placeofinterest)));

                    // Rows are made only for exits with at least one description, so this array is
                    // non-empty for any exit reached by a tap.
                    for (RailFareExitPointDescription exit : selectedExit.getExitPointDescriptions()) {
                        DescriptionItem item = new DescriptionItem(exit.getExitPointDescription());
                        exitItems.add(item);
                    }
                }
            } catch (Throwable pe) {
                cancel(true);
            }

            return selectedObject;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(MRTFareDisplayActivity.this, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable pe) {
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (result instanceof RailFareStationExit) {
                    // exitPoiShown lets onBackPressed return from this list to the fare list.
                    destTitle.setText(getString(R.string.exit) + exitPointName);

                    exitAdapter = new ItemAdapter(MRTFareDisplayActivity.this, exitItems);
                    poiList.setAdapter(exitAdapter);
                    poiList.setVisibility(View.VISIBLE);
                    fareList.setVisibility(View.GONE);
                    exitPoiShown = true;
                }

            } catch (Throwable pe) {
                cancel(true);
            } finally {
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            isBusy = true;
            TransportUtils.showCancellableProgress(MRTFareDisplayActivity.this, "", getResources().getString(
                    R.string.Loading), this);

        }
    }

    /**
     * Started by showMRTFareInfo. It always fetches a fresh fare for the chosen pair. Then it
     * either shows the summary header, or keeps the list header and asks the user to try again
     * when the response has no usable station names.
     */
    class FareInfoTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                fare = service.getRailFare(startStationId, endStationId);
            } catch (Throwable pe) {
                cancel(true);
            }

            return selectedObject;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(MRTFareDisplayActivity.this, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable pe) {
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // A missing fare, or a start or end name that is null or empty, is handled like a
                // failed fetch.
                if (fare == null || fare.getStartName() == null || fare.getEndName() == null
                        || fare.getStartName().equals("") || fare.getEndName().equals("")) {

                    listHeaderLayout.setVisibility(View.VISIBLE);
                    fareInfoLayout.setVisibility(View.GONE);
                    Toast.makeText(MRTFareDisplayActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    listHeaderLayout.setVisibility(View.GONE);
                    fareInfoLayout.setVisibility(View.VISIBLE);

                    if (fareDetailText != null) {
                        
                        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the summary is drawn at 17 dp.
                        fareDetailText.setTextSize(1,17); 
                        fareDetailText.setText(buildFareSummary());
                    } else {
                        fareDetailText.setText(getResources().getString(R.string.allMRTSystemMap));
                    }
                }

            } catch (Throwable pe) {
                cancel(true);
            } finally {
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            TransportUtils.showCancellableProgress(MRTFareDisplayActivity.this, "", getResources().getString(
                    R.string.Loading), this);

        }
    }

    /**
     * Steps back one level: from an exit's places of interest to the fare list, from the fare list
     * to the map, and from the map it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (exitPoiShown) {
            poiList.setVisibility(View.GONE);
            fareList.setVisibility(View.VISIBLE);
            // Restores the route title that ExitPointTask replaced with the exit name.
            destTitle.setText("From " + fare.getStartName() + ", to " + fare.getEndName());
            exitPoiShown = false;
        } else if (fareListShown) {
            mapViewLayout.setVisibility(View.VISIBLE);
            mrtDetailLayout.setVisibility(View.GONE);
            fareListShown = false;
        } else {
            finish();
        }
    }

    /**
     * The order matters: the layout must be set before initViews, the views found before
     * bindListeners, and the service built before the map page can call the bridge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_mrt_map);

        // Built before the map loads, because a bridge call can start FareInfoTask, which uses
        // service, as soon as the page runs.
        service = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443,
                10000, 20000, "http://ws.mobile.mytransport.sg/",
                "W-Kiwi", "v2.0", true);

        initViews();

        bindListeners();

        // Without a connection the map is never loaded, so no bridge calls arrive and no fare task
        // runs.
        if (TransportUtils.isNetworkConnected(this)) {
            JsBridge jsBridge = new JsBridge(this);
            loadMap(getResources().getString(R.string.mrt_web_map), webView, false, jsBridge);

        } else {
            NetworkUtils.showNoNetworkDialog(this);
        }
        AnalyticsTracker.trackScreenView(getBaseContext(), "MRTLRT_train_commute_guide");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created on the UI thread with the activity, so Runnables posted to it run there. JsBridge
     * methods are called on a WebView background thread and must not touch views directly.
     */
    final Handler handler = new Handler();

    // Exposed to the map page's JavaScript as "Android".
    public class JsBridge {
        Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Called from the page's JavaScript. It shows the plain list header again and resets every
         * pair field. Because fare becomes null, the next FareLoadTask fetches it again.
         */
        @JavascriptInterface
        public void dismissResult() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fareInfoLayout.setVisibility(View.GONE);
                    listHeaderLayout.setVisibility(View.VISIBLE);

                    startStationId = 0;
                    endStationId = 0;
                    travelMinutes = 0;
                    interchangeStations = null;
                    stationCount = 0;
                    fare = null;

                }
            });

        }

        /**
         * Called from the page with both station ids, the stop count, the minutes and a
         * comma-separated interchange list. The values are copied on the UI thread, and a fresh
         * FareInfoTask then fetches the fare. For example, 'A,B' becomes the two-element array {A,
         * B}.
         */
        @JavascriptInterface
        public void showMRTFareInfo(final int startStationId, final int endStationId, final int stationCount,
                final int travelMinutes, final String interchangeStations) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // These fields are written on the UI thread and read later by the fare tasks.
                    MRTFareDisplayActivity.this.startStationId = startStationId;
                    MRTFareDisplayActivity.this.endStationId = endStationId;

                    MRTFareDisplayActivity.this.stationCount = stationCount;
                    MRTFareDisplayActivity.this.travelMinutes = travelMinutes;

                    // A null or empty string is not split, because splitting an empty string in
                    // Java yields a one-element array holding an empty name.
                    if (interchangeStations != null && !interchangeStations.equals("")) {
                        MRTFareDisplayActivity.this.interchangeStations = interchangeStations.split(",");

                    }

                    // A new task for each selection, since an AsyncTask instance runs only once;
                    // its result overwrites fare.
                    new FareInfoTask().execute();
                }
            });

        }

    }

}
