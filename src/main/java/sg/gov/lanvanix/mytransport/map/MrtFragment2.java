/*
 * Shows a rail network map in a WebView and turns taps on that map into fare and station detail
 * screens. The page's script calls WebAppInterface, registered under the name "Android", with the
 * chosen start and end stations, stop count, travel time and interchanges. Those values are posted
 * to the UI thread and stored in fragment fields, and then LoadFareTask fetches the fare and shows
 * a one-line summary. Touching that summary runs LoadTrainStationTask, which swaps the map for a
 * detail list. Tapping a list row runs LoadExitsTask for that row's exit. onBackPressed unwinds
 * these levels in reverse, and dismissResult clears the shared selection fields.
 */
package sg.gov.lanvanix.mytransport.map;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.RailFare;
import sg.gov.lanvanix.mytransport.webservice.RailFareExitPointDescription;
import sg.gov.lanvanix.mytransport.webservice.RailFareStationExit;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class MrtFragment2 extends Fragment {

    private ListView mrtStnDtlListView;
    private ListView mrtStnExitDtlListView;
    private ItemAdapter mrtStnDtladapter;
    private ItemAdapter mrtStnExitDtladapter;
    private Context current_frag_context;
    private ArrayList<Item> mrtStnExitDtlitems;
    private ImageButton detailBtn;
    private LoadTrainStationTask loadTrainStnTask;
    private LoadExitsTask loadExitsTask;
    private TextItem TextItemobj;
    private Item exitItem;
    private ImageButton refresh_btn;
    private View refresh_btn_separator;

    private ImageButton lbs_button;
    private View lbs_btn_separator;

    private String[] interchanges;

    private WebView webView;
    private View mrtWebMap;
    private TextView subHeader;
    WebAppInterface JSInterface;
    private TextView title;
    private TextView fare_detail;
    LinearLayout fareLayout;
    LinearLayout mrtDetail;
    LinearLayout mapView;
    LinearLayout titleLayout;
    private TransportApiClient service;
    private DatabaseHelper helper;

    private RailFareStationExit exit;
    private RailFareStationExit[] startexits;
    private RailFareStationExit[] endexits;

    /**
     * Used when the system recreates the fragment. service then stays null until onCreateView
     * builds a client.
     */
    public MrtFragment2() {

    }

    /**
     * Keeps the given API client and database helper. The listener argument is not stored here;
     * mListener is set in onAttach from the host activity instead.
     */
    public MrtFragment2(Object mListener, DatabaseHelper helper, TransportApiClient service) {
        this.service = service;
        this.helper = helper;
    }

    private Object obj;
    ItemActionCallback mListener;

    int start, end, stops, time;
    RailFare fare;

    /**
     * Bound to the looper of the thread that creates the fragment. WebAppInterface posts through
     * it, so calls arriving from the JavaScript bridge, which run off the UI thread, change views
     * and fields on this thread.
     */
    final Handler myHandler = new Handler();

    /**
     * Shows a loading dialog, wires the clients that close it and greet the user, applies the
     * WebView settings, registers the bridge object and only then starts the load. The zoom
     * argument is not read.
     */
    private void asyncUrlMRTLoad(String Url, WebView view, boolean zoom, Object webAppInterface) {

        TransportUtils.showWebViewProgress(view.getContext(), "", view.getContext().getResources().getString(R.string.Loading), view);

        view.setPadding(0, 0, 0, 0);
        view.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Intermediate progress values leave the dialog up; only a full load closes it.
                if (progress == 100) {
                    TransportUtils.dismissProgress();
                }
            }
        });
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load, so the page is told its host is Android
                // each time and the instruction toast shows again.
                view.loadUrl("javascript:setHostApp('Android')");
                Toast.makeText(view.getContext(), "To start calculating your estimated travel time and fare,\n\n" +
                        "Step 1: Click on any station to select your boarding station\n" +
                        "Step 2: Click on another station to select your alighting station", Toast.LENGTH_LONG).show();

            }
        });
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setAppCacheEnabled(false);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Registered before loadUrl so that scripts in the first page load can already reach the
        // object as "Android".
        view.addJavascriptInterface(webAppInterface, "Android");
        view.loadUrl(Url);
    }

    /*
    * Get the string the fare detail
    * */
    private String getDetailString() {
        StringBuilder sb = new StringBuilder();

        if (fare != null && fare.getStartName() != null) {
            sb.append("From " + fare.getStartName());
            if (fare.getEndName() != null) {
                sb.append(" to " + fare.getEndName());
                // A zero count means the page did not supply a value, so that part is left out
                // rather than printed as "0 stations".
                if (stops != 0) {
                    if (stops == 1) {
                        sb.append(", " + stops + " station");
                    } else {
                        sb.append(", " + stops + " stations");
                    }
                }
                if (time != 0) {
                    if (time == 1) {
                        sb.append(", estimated " + time + " min");
                    } else{
                        sb.append(", estimated " + time + " mins");
                    }
                }
                if (fare.getAdultFare() != null) {
                    sb.append(", $" + fare.getAdultFare());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Using to initialise a listener
     */
    private void initListener() {
        mrtStnDtlListView.setOnItemClickListener(mrtListener);

        if (fareLayout != null) {
            fareLayout.setClickable(true);
            fareLayout.setOnTouchListener(fareTouchListener);
        }
    }

    /**
     * Starts the detail task only when a network is available. Otherwise it shows the no-network
     * dialog and leaves the current view unchanged.
     */
    private void loadTrainStnData() {
        if(!NetworkUtils.isNetworkAvailable(current_frag_context)) {
            NetworkUtils.showNoNetworkDialog(current_frag_context);
        } else {
            loadTrainStnTask = new LoadTrainStationTask();
            loadTrainStnTask.execute();
        }
    }

    /**
     * Using to remove listener
     */
    private void removeListener() {
        detailBtn.setOnClickListener(null);
        fareLayout.setOnTouchListener(null);
    }

    /**
     * Records the detail screen view, then loads the detail list.
     */
    private void setFareDetail() {
        AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_train_commute_detail");
        loadTrainStnData();
    }

    /**
     * Looks up the toolbar views (refresh, location and guide buttons with their separators) on
     * the activity, and the rest on the inflated layout. It must run after mrtWebMap has been
     * inflated. The activity-level views may be missing, which is why each is null-checked before
     * use. It leaves the header visible and the fare summary hidden until a fare arrives.
     */
    public void initView() {
        refresh_btn = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refresh_btn_separator = (View) getActivity().findViewById(R.id.refresh_button_separator);

        lbs_button = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbs_btn_separator = (View) getActivity().findViewById(R.id.lbs_button_separator);
        subHeader = (TextView) mrtWebMap.findViewById(R.id.Generic_Fragment_List_Header_col_1);
        subHeader.setText(getResources().getString(R.string.allMRTSystemMap));
        webView = (WebView) mrtWebMap.findViewById(R.id.webview);

        guide_button_separator = getActivity().findViewById(R.id.guide_button_separator);
        guideView = getActivity().findViewById(R.id.guide_view);

        detailBtn = (ImageButton) mrtWebMap.findViewById(R.id.button_mrt_poi);

        fareLayout = (LinearLayout) mrtWebMap.findViewById(R.id.Generic_Fragment_fare_info);
        titleLayout = (LinearLayout) mrtWebMap.findViewById(R.id.Generic_Fragment_List_Header);
        fare_detail = (TextView) mrtWebMap.findViewById(R.id.text_fare_detail);

        titleLayout.setVisibility(View.VISIBLE);
        fareLayout.setVisibility(View.GONE);

        mrtDetail = (LinearLayout) mrtWebMap.findViewById(R.id.mrt_detail);
        mrtStnDtlListView = (ListView) mrtWebMap.findViewById(R.id.mrtStn_fareDetail);
        title = (TextView) mrtWebMap.findViewById(R.id.dest_title);

        mrtStnExitDtlListView = (ListView) mrtWebMap.findViewById(R.id.mrtStn_POIDetail);

        mapView = (LinearLayout) mrtWebMap.findViewById(R.id.map_view);

        showRefreshButton(false);
        showLbsButton(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);

        if(guideView != null) {
            guideView.setVisibility(View.GONE);
        }

        if(guide_button_separator != null) {
            guide_button_separator.setVisibility(View.GONE);
        }
    }

    /**
     * The host activity must implement ItemActionCallback. Otherwise a ClassCastException is
     * thrown with a message explaining that requirement.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }

    /**
     * isFareDetailView is set by LoadTrainStationTask and isPOIView by LoadExitsTask. isWebView is
     * set to true only when back is pressed with neither level open.
     */
    boolean isFareDetailView;
    boolean isPOIView;
    public boolean isWebView = false;

    /**
     * Unwinds one level per press: the exit list returns to the fare list, and the fare list
     * returns to the map. At the map level it only flags isWebView and changes no view.
     */
    public void onBackPressed() {
        if(isPOIView) {
            mrtStnExitDtlListView.setVisibility(View.GONE);
            mrtStnDtlListView.setVisibility(View.VISIBLE);
            // Rebuilds the title that LoadExitsTask replaced with the exit name.
            title.setText("From " + fare.getStartName() + ", to " + fare.getEndName());
            isPOIView = false;
        } else if (isFareDetailView) {
            mapView.setVisibility(View.VISIBLE);
            mrtDetail.setVisibility(View.GONE);
            isFareDetailView = false;
        } else {
            isWebView = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mrtWebMap = inflater.inflate(R.layout.fragmentheaderweb, container, false);

        current_frag_context = inflater.getContext();

        // A fragment the system recreated through the empty constructor has no client.
        if (service == null) {
            service = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443,
                    10000, 20000, "http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);
        }

        // initView must come first, because initListener attaches to the views it looks up.
        initView();
        initListener();

        // The map page is requested only with a connection; otherwise the WebView stays empty and
        // the no-network dialog is shown.
        if (TransportUtils.isNetworkConnected(current_frag_context)) {

            WebAppInterface webAppInterface = new WebAppInterface(current_frag_context);
            asyncUrlMRTLoad(getResources().getString(R.string.mrt_web_map), webView, false, webAppInterface);
        } else {
            NetworkUtils.showNoNetworkDialog(current_frag_context);
        }

        AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_train_commute_guide");

        return mrtWebMap;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listeners before the WebView reference is dropped, so the detached views no
        // longer call back into the fragment.
        removeListener();
        webView = null;
        JSInterface = null;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
    * AsyncTask to load the fare details of the selected journey in the background thread and show them in the ListView.
    * */
    class LoadTrainStationTask extends AsyncTask {
        private ArrayList<Item> mrtStnDtlitems;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Reuses the fare already fetched by LoadFareTask. A new request with the current
                // start and end is made only when dismissResult or nothing has set it.
                if (fare == null) {
                    fare = service.getRailFare(start, end);
                }
                mrtStnDtlitems = new ArrayList<>();
                mrtStnDtlitems.add(new SeparatorItem("Fare"));
                mrtStnDtlitems.add(new DescriptionItem("Adult: $" + fare.getAdultFare()));
                mrtStnDtlitems.add(new DescriptionItem("Student: $" + fare.getStudentFare()));
                mrtStnDtlitems.add(new DescriptionItem("Senior citizen concession: $" + fare.getSeniorFare()));
                mrtStnDtlitems.add(new SeparatorItem("Distance"));
                mrtStnDtlitems.add(new DescriptionItem("" + fare.getDistance().toString() + " km"));

                // Zero time and zero stops are treated as unknown, so their sections are omitted
                // entirely.
                if (time != 0) {
                    mrtStnDtlitems.add(new SeparatorItem("Estimated time"));
                    mrtStnDtlitems.add(new DescriptionItem(time + " mins"));
                }

                if (stops != 0) {
                    mrtStnDtlitems.add(new SeparatorItem("No. of Stops"));
                    mrtStnDtlitems.add(new DescriptionItem("" + Integer.toString(stops)));
                }
                // For interchanges {"X","Y"}, this adds one header and two rows. An empty array
                // adds neither the header nor any rows.
                if (interchanges != null) {
                    if (interchanges.length != 0) {
                        mrtStnDtlitems.add(new SeparatorItem("Interchange Station"));
                    }
                    for (String station : interchanges) {
                        mrtStnDtlitems.add(new DescriptionItem(station));
                    }
                }
                // Saved in fields as well as listed. Only exits whose description array is
                // non-empty get an exit header, so an exit with no descriptions produces no rows.
                startexits = fare.getStartExits();
                if (startexits != null && startexits.length > 0) {
                    mrtStnDtlitems.add(new SeparatorItem(fare.getStartName() + " Places of Interest / Road"));
                    for (RailFareStationExit exit : startexits) {
                        RailFareExitPointDescription[] descriptions = exit.getExitPointDescriptions();
                        if (descriptions != null && descriptions.length > 0) {
                            mrtStnDtlitems.add(new SeparatorItem(getString(R.string.exit) + exit.getExitPoint()));
                            for (RailFareExitPointDescription pointDescription : descriptions) {
                                mrtStnDtlitems.add(new DescriptionItem(pointDescription.getExitPointDescription()));
                            }
                        }
                    }
                }
                endexits = fare.getEndExits();
                if (endexits != null && endexits.length > 0) {
                    mrtStnDtlitems.add(new SeparatorItem(fare.getEndName() + " Places of Interest / Road"));
                    for (RailFareStationExit exit : endexits) {
                        RailFareExitPointDescription[] descriptions = exit.getExitPointDescriptions();
                        if (descriptions != null && descriptions.length > 0) {
                            mrtStnDtlitems.add(new SeparatorItem(getString(R.string.exit) + exit.getExitPoint()));
                            for (RailFareExitPointDescription pointDescription : descriptions) {
                                mrtStnDtlitems.add(new DescriptionItem(pointDescription.getExitPointDescription()));
                            }
                        }
                    }
                }
                // The adapter is only created here. It is attached in onPostExecute, because views
                // may only be touched on the UI thread.
                mrtStnDtladapter = new ItemAdapter(current_frag_context, mrtStnDtlitems);
            } catch (Throwable e) {
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(current_frag_context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable e) {
                cancel(true);
            }
        }

        /**
         * Hides the map, shows the populated detail list and sets the flag that onBackPressed
         * checks.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                mapView.setVisibility(View.GONE);
                mrtDetail.setVisibility(View.VISIBLE);
                mrtStnDtlListView.setAdapter(mrtStnDtladapter);
                mrtStnDtlListView.setVisibility(View.VISIBLE);

                if (title != null) {
                    title.setText("From " + fare.getStartName() + ", to " + fare.getEndName());
                }
                isFareDetailView = true;
            } catch (Throwable e) {
                cancel(true);
            } finally {
                // Runs on success or failure, so the progress dialog never stays open after this
                // step.
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            isTrainStationExitsShowing = false;
            TransportUtils.showCancellableProgress(current_frag_context, "", current_frag_context.getString(R.string.Loading), this);
        }
    }

    /**
     * Static, so it is shared by every instance of this fragment. LoadExitsTask sets it to true
     * and LoadTrainStationTask sets it back to false.
     */
    public static boolean isTrainStationExitsShowing = false;

    /*
    * AsyncTask to get the train station exits
    * */
    class LoadExitsTask extends AsyncTask<Object, Object, Object> {
        private String header;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                obj = params[0];
                // Tags of any other type build no list. onPostExecute then changes nothing except
                // closing the progress dialog.
                if (obj instanceof RailFareStationExit) {
                    exit = (RailFareStationExit) obj;
                    header = exit.getExitPoint();
                    mrtStnExitDtlitems = new ArrayList<Item>();
                    mrtStnExitDtlitems.add(new SeparatorItem(current_frag_context.getString(R.string.mrt_placeofinterest)));
                    // A null description array throws inside the loop, which lands in the catch
                    // and cancels the task.
                    RailFareExitPointDescription[] description = exit.getExitPointDescriptions();
                    for (RailFareExitPointDescription desc : description) {
                        DescriptionItem descItem = new DescriptionItem(desc.getExitPointDescription());
                        mrtStnExitDtlitems.add(descItem);
                    }
                }
            } catch (Throwable e) {
                cancel(true);
            }
            return obj;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(current_frag_context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable e) {
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Replaces the fare list with the exit list and titles the screen with the exit
                // name. It sets isPOIView so the back key returns to the fare list.
                if (result instanceof RailFareStationExit) {

                    title.setText(getString(R.string.exit) + header);
                    mrtStnExitDtladapter = new ItemAdapter(current_frag_context, mrtStnExitDtlitems);
                    mrtStnExitDtlListView.setAdapter(mrtStnExitDtladapter);
                    mrtStnExitDtlListView.setVisibility(View.VISIBLE);
                    mrtStnDtlListView.setVisibility(View.GONE);
                    isPOIView = true;
                }
            } catch (Throwable e) {
                cancel(true);
            } finally {
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            isTrainStationExitsShowing = true;
            TransportUtils.showCancellableProgress(current_frag_context, "", current_frag_context.getString(R.string.Loading), this);
        }
    }

    /**
     * Loads the exit details of the station exit that was clicked in the fare detail list.
     */
    AdapterView.OnItemClickListener mrtListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
            try {

                // Checking if you have no network, if no then showing the
                // No Network popup.
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    NetworkUtils.showNoNetworkDialog(v.getContext());
                } else {
                    AnalyticsTracker.trackScreenView(getActivity(), "MRTLRT_train_commute_detail_exit_information");
                    TextItemobj = (TextItem) adapter.getItemAtPosition(position);
                    loadExitsTask = new LoadExitsTask();
                    loadExitsTask.execute(TextItemobj.getTag());
                }
            } catch (Throwable t) {

            }
        }
    };

    /**
     * Does nothing unless both the button and its separator were found on the activity. The two
     * always change visibility together.
     */
    public void showRefreshButton(boolean show) {
        if(refresh_btn != null && refresh_btn_separator != null) {
            if(show) {
                refresh_btn.setVisibility(View.VISIBLE);
                refresh_btn_separator.setVisibility(View.VISIBLE);
            } else {
                refresh_btn.setVisibility(View.GONE);
                refresh_btn_separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pairing rule as the refresh button: both views must exist, and they are shown or hidden
     * together.
     */
    public void showLbsButton(boolean show) {
        if(lbs_button != null && lbs_btn_separator != null) {
            if (show) {
                lbs_button.setVisibility(View.VISIBLE);
                lbs_btn_separator.setVisibility(View.VISIBLE);
            } else {
                lbs_button.setVisibility(View.GONE);
                lbs_btn_separator.setVisibility(View.GONE);
            }
        }
    }

    /*
    * Use to process when user touches on the fare layout
    * */
    View.OnTouchListener fareTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean onTouch = false;

            // Changing the linear layout background based on the
            // action.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.fare_calc_header_pressed));
                    // Setting touch event as true
                    onTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.generic_subheader_background));
                    // Setting the train station detail fragment from this
                    // fragment.
                    setFareDetail();

                    // Setting touch event as true
                    onTouch = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Setting the background as null
                    v.setBackgroundDrawable(null);
                    onTouch = true;
                    break;
                default:
                    break;
            }
            return onTouch;
        }
    };

    private View guideView;
    private View guide_button_separator;

    /*
    * Class responsible for making fare request
    * */
    class LoadFareTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                fare = service.getRailFare(start, end);
            } catch (Throwable e) {
                cancel(true);
            }
            return obj;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(current_frag_context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            } catch (Throwable e) {
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // A missing fare, a null name or an empty name counts as a failed lookup. The two
                // empty-name tests are joined with a non-short-circuit or, so both run. The
                // earlier null checks have already ruled out null names.
                if (fare == null || fare.getStartName() == null || fare.getEndName() == null || fare.getStartName().equals("") | fare.getEndName().equals("")) {
                    titleLayout.setVisibility(View.VISIBLE);
                    fareLayout.setVisibility(View.GONE);

                    Toast.makeText(current_frag_context, "Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    // On success the summary replaces the header. Touching it (see
                    // fareTouchListener) opens the detail list.
                    titleLayout.setVisibility(View.GONE);
                    fareLayout.setVisibility(View.VISIBLE);
                    if (fare_detail != null) {
                        // Set each time in dip units, so the summary size does not depend on the
                        // size set in the layout.
                        fare_detail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        fare_detail.setText(getDetailString());
                    } else {
                        fare_detail.setText(getResources().getString(R.string.allMRTSystemMap));
                    }
                }
            } catch (Throwable e) {
                cancel(true);
            } finally {
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            TransportUtils.showCancellableProgress(current_frag_context, "", getResources().getString(R.string.Loading), this);
        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void dismissResult() {
            myHandler.post(new Runnable() {
                public void run() {
                    fareLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    start = 0;
                    end = 0;
                    time = 0;
                    interchanges = null;
                    stops = 0;
                    fare = null;
                }
            });
        }

        @JavascriptInterface
        public void showMRTFareInfo(final int start, final int end, final int stops, final int time, final String stations) {
            myHandler.post(new Runnable() {
                public void run() {
                    MrtFragment2.this.start = start;
                    MrtFragment2.this.end = end;
                    MrtFragment2.this.stops = stops;
                    MrtFragment2.this.time = time;

                    // The station list is split on commas, so "A,B" becomes {"A","B"}. A null or
                    // empty string leaves any earlier interchanges in place.
                    if (stations != null && !stations.equals("")) {
                        interchanges = stations.split(",");
                    }

                    // Started inside the posted runnable, so the task is executed on the UI thread
                    // as AsyncTask requires.
                    new LoadFareTask().execute();
                }
            });
        }
    }
}
