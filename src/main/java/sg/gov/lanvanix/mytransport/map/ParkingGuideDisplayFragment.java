/*
 * Shows one car park's details as a list: lots available and rates for weekday early, weekday
 * late, Saturday, and Sunday or public holiday. With a car park id, onCreateView binds the header
 * and list and, when online, starts CarParkLoadTask. The task fetches car parks by id through
 * TransportApiClient, records the first one's name in MapInfo and returns it. onPostExecute fills
 * the header and a new ItemAdapter. The refresh button reruns the load while its listener is
 * attached; openParkingGuide hands navigation back through ItemActionCallback.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.DrawableItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.ParkingGuideCarPark2_7;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Parking Guide Display Fragment
 */
@SuppressLint("ValidFragment")
public class ParkingGuideDisplayFragment extends Fragment {

    /**
     * Set in onAttach and used by openParkingGuide to navigate; cleared in onDestroyView.
     */
    ItemActionCallback activityListener;

    private View rootView;

    private TransportApiClient carParkService;

    private ListView listView;

    private ItemAdapter adapter;

    private TextView headerText;

    /**
     * Holds the service result; only element 0 is read.
     */
    private ParkingGuideCarPark2_7[] carParks;

    private ParkingGuideCarPark2_7 carPark;

    private DatabaseHelper userProfile;

    private Context context;

    // Adapters
    private List<Item> items;

    private DrawableItem cepasItem;

    private DescriptionItem descriptionItem;

    // Header buttons and separators
    private ImageButton refreshButton;

    private ImageButton lbsButton;

    private View refreshSeparator;

    private View lbsSeparator;

    private AsyncTask<Object, Object, Object> loadTask;

    /**
     * Id sent to the service through toString(); when null, onCreateView returns the bare layout
     * without binding or loading.
     */
    private String carParkId;

    /**
     * Screen name that decides where openParkingGuide goes back to.
     */
    private String fragmentName;

    /**
     * Passed back on navigation and written to MapInfo whenever the hidden state changes.
     */
    private boolean nearbyTag = false;

    /**
     * Basic Constructor of fragment
     */
    public ParkingGuideDisplayFragment() {
        super();
    }

    /**
     * Initialization of fragment
     */
    public ParkingGuideDisplayFragment(Object data, String fragmentHead, DatabaseHelper userProfile, TransportApiClient carParkService,Object nearby) {
        super();
        // data must be a String and nearby a Boolean; other types throw ClassCastException here.
        carParkId = (String) data;
        this.userProfile = userProfile;
        this.carParkService = carParkService;
        this.fragmentName = fragmentHead;

        if(null!=nearby){
            nearbyTag =(Boolean)nearby;
        }
    }

    /**
     * Function to load data
     */
    private void loadCarPark() {
        // When offline, only a dialog is shown and the list keeps its previous contents.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.showNoNetworkDialog(context);
        } else {
            loadTask = new CarParkLoadTask();
            loadTask.execute(carParkId);
        }
    }

    /**
     * Function to load all views
     */
    private void bindViews() {
        // Header buttons and separators
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshSeparator = getActivity().findViewById(R.id.refresh_button_separator);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);

        // Refresh is shown because it reloads this car park; the location button is hidden.
        setRefreshVisible(true);
        setLbsVisible(false);

        headerText = (TextView) rootView.findViewById(R.id.General_Fragment_Header_col_1);
        listView = (ListView) rootView.findViewById(R.id.parking_guide_display_list);
    }

    /**
     * To handle refresh clicks
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        // Wired to the refresh button; each click starts a fresh load.
        public void onClick(View v) {
            try {
                loadCarPark();
            } catch (Throwable e) {
                // Exception handled by corresponding classes
            }
        }
    };

    /**
     * To register refresh listener
     *
     */
    private void registerBackClick() {
        // The null check covers fragments created without a car park id, where bindViews never
        // ran.
        if (refreshButton != null) {
            refreshButton.setOnClickListener(backClickListener);
        }
    }

    /**
     * To unregister refresh listener
     */
    private void unregisterBackClick() {
        if (refreshButton != null) {
            refreshButton.setOnClickListener(null);
        }
    }


    /**
     * To load back view
     */
    public void openParkingGuide() {

        // "parkingGuideFragmentDisplayConcierge" returns to the concierge list; any other name
        // returns to the parking guide. A null name throws here.
        if (fragmentName.equals("parkingGuideFragmentDisplayConcierge")) {
            fragmentName = "parkingGuideConciergeDisplayFragment";
        } else {
            fragmentName = "parkingGuideFragment";
        }
        activityListener.putValue(fragmentName,nearbyTag);
    }

    /**
     * To set the visibility of refresh button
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
     * Function called when this fragment is attached to its activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
        rootView = inflater.inflate(R.layout.parkingguide_display, container, false);

        // With no id, the header views stay unbound and nothing is loaded.
        if (this.carParkId == null) {
            return rootView;
        }

        context = inflater.getContext();

        // Load all views
        bindViews();

        loadCarPark();

        return rootView;
    }

    /**
     * Function called when the view of this fragment is destroyed
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Header buttons and separators
            setRefreshVisible(true);
            setLbsVisible(true);
            //end

            // De-initialization of local resources
            refreshButton = null;
            headerText = null;
            listView.setAdapter(null);
            listView = null;
            lbsButton = null;
            activityListener = null;
            userProfile = null;
            adapter = null;
            descriptionItem = null;
            cepasItem = null;
            lbsSeparator = null;
            refreshSeparator = null;
            if (loadTask != null) {
                // Cancelling sends completion to onCancelled instead of onPostExecute, so a late
                // result is never bound to the cleared list.
                loadTask.cancel(true);
            }
            loadTask = null;
            carParkId = null;

            TransportUtils.recycleView(rootView);
        }catch (Exception e) {
            // De-Initialization Error Handler
        }
    }

    /**
     * Overrides the hidden change event to do actions
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, the refresh listener is reattached and the location button is made
        // INVISIBLE, keeping its space. When hidden, both buttons are visible but refresh has no
        // listener.
        if (!hidden) {
            refreshButton.setOnClickListener(backClickListener);
            lbsButton.setVisibility(View.INVISIBLE);
            lbsSeparator.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
        } else {
            lbsButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(null);
        }
        // Overwrites the flag the task set to true with this fragment's own value.
        MapInfo.getMyMapInfo().setNearbyTag(nearbyTag);
    }

    /**
     * Function called when this fragment gets visible
     */
    @Override
    public void onResume() { super.onResume(); registerBackClick(); }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackClick();
    }

    /**
     * Loads the car park details and shows them in the list
     */
    class CarParkLoadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            // Show cancellable progress dialog
            TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), this);
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {
                AnalyticsTracker.trackScreenView(getActivity(), "ParkingGuide_all_carpark_detail");
                carParks = carParkService.getParkingGuideCarParksByIds2_7(params[0].toString());
                // A null result stores "" and then throws on carParks[0]; an empty array also
                // throws there. Both paths cancel the task and show the error toast.
                MapInfo.getMyMapInfo().setNearby(carParks == null ? "" : carParks[0].getName().toString());
                // Sets the nearby flag to true on every successful fetch; onHiddenChanged later
                // replaces it with nearbyTag.
                MapInfo.getMyMapInfo().setNearbyTag(true);
                return carParks[0];
            } catch (Throwable e) {
                //Mark as cancelled to end, lets handle this in on cancelled event
                this.cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            try {
                carPark = (ParkingGuideCarPark2_7) result;

                headerText.setText(carPark.getName().toString());
                items = new ArrayList<Item>();

                //@todo proper formatting of data
                if (carPark.getCepasEnabled()) {
                    // The CEPAS icon row is added first and only for CEPAS-enabled car parks,
                    // marked not enabled.
                    cepasItem = new DrawableItem("", R.drawable.cepas);
                    cepasItem.enabled = false;
                    items.add(cepasItem);
                }

                // Creating child rows with data retrieved from service
                items.add(new SeparatorItem(getResources().getString(R.string.parkingguide_lot)));
                descriptionItem = new DescriptionItem(carPark.getAvailableSlots() + "");
                items.add(descriptionItem);
                items.add(new SeparatorItem(getResources().getString(R.string.parkingguide_weekDayEarlyRates)));
                descriptionItem = new DescriptionItem(carPark.getWeekDayEarlyRates() + "");
                items.add(descriptionItem);
                items.add(new SeparatorItem(getResources().getString(R.string.parkingguide_weekDayLateRates)));
                descriptionItem = new DescriptionItem(carPark.getWeekDayLateRates() + "");
                items.add(descriptionItem);
                items.add(new SeparatorItem(getResources().getString(R.string.parkingguide_satRates)));
                descriptionItem = new DescriptionItem(carPark.getSatRates() + "");
                items.add(descriptionItem);
                items.add(new SeparatorItem(getResources().getString(R.string.parkingguide_sunPhRates)));
                descriptionItem = new DescriptionItem(carPark.getSunPhRates() + "");
                items.add(descriptionItem);

                //adapter
                adapter = new ItemAdapter(context, items);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }  catch (Throwable e) {
                // Exception handled by corresponding classes
            }
            finally {
                //Dismiss progress once done
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                // Shows the error toast after a failed fetch and closes the progress dialog opened
                // in onPreExecute.
                TransportUtils.showToastText(context, "I_GEN_ERR", Toast.LENGTH_SHORT);
                //Dismiss progress once done
                TransportUtils.dismissProgress();
            }  catch (Throwable e){
                // Exception handled by corresponding classes
            }

        }
    }

}
