/*
 * Wraps each subclass's layout in a shared frame that switches between that content and a
 * no-internet panel. onCreateView inflates the frame, inserts the layout from getLayoutId into the
 * content container and picks the visible view from the static Utils.locationChecked flag. Between
 * onResume and onPause a connectivity receiver updates both that flag and the visible view, so the
 * last known state carries over to fragments created later. Subclasses can also use a lazily built
 * last-location finder and a cached location Criteria.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.locationservice.PlatformSpecificImplementationFactory;
import com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;

/**
 * The base content fragment which handles No Internet
 */
public abstract class BaseContentFragment extends BaseTabFragment {

    /**
     * Assigned in onCreateView; showContent and showNoInternet dereference them, so neither may
     * run before the view exists.
     */
    private RelativeLayout contentContainer;
    private LinearLayout noInternetLayout;
    private TextView noInternetText;

    private OneMobiLastLocationFinder lastLocationFinder;

    @Nullable
    private Context context;

    private Criteria criteria;
    /**
     * Whether to listen for network state changes
     */
    private boolean receiverRegistered=true;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive after the fragment has left its activity; without this
            // guard the system-service lookup below would fail on a null activity.
            if (getActivity() == null)
                return;

            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result means no active network and is handled the same as a network that
            // exists but is not connected.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                Utils.locationChecked=true;
                showContent();
            } else {
                Utils.locationChecked=false;
                showNoInternet(getString(R.string.str_no_internet));
            }
        }
    };

    /**
     * Lazy load the {@link com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder}
     */
    protected OneMobiLastLocationFinder getLastLocationFinder() {
        // Built on the first call and reused afterwards; that first call needs an attached
        // activity for the factory.
        if (lastLocationFinder == null) {
            lastLocationFinder = PlatformSpecificImplementationFactory
                    .getLastLocationFinder(getActivity());
            // Attached once at creation; every callback of this listener is empty, so reported
            // changes have no effect here.
            lastLocationFinder.setChangedLocationListener(locationListener);
        }
        return lastLocationFinder;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onContentReady() {

    }

    /**
     * @return The layout of the content.
     */
    public abstract int getLayoutId();

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };

    /**
     * Built once and cached: fine accuracy at medium power, cost allowed, speed and bearing not
     * required.
     */
    protected Criteria getCriteria() {
        if (criteria == null) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            criteria.setBearingRequired(false);
        }
        return criteria;
    }

    /**
     * Show the no internet message in place of the content
     */
    protected void showNoInternet(String tagText) {
        // The content is hidden with GONE rather than removed, so the subclass views keep their
        // state until showContent shows them again.
        contentContainer.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        noInternetText.setText(tagText);
        Utils.locationChecked = false;

    }

    protected void showContent() {
        contentContainer.setVisibility(View.VISIBLE);
        Utils.locationChecked = true;
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = (ViewGroup) inflater.inflate(
                R.layout.frag_base, container, false);
        contentContainer = (RelativeLayout) fragmentView.findViewById(R.id.customer_content);
        noInternetLayout =(LinearLayout) fragmentView.findViewById(R.id.no_internet_layout);
        noInternetText =(TextView)  fragmentView.findViewById(R.id.no_internet_textview);
        // Inflated without a parent, so the layout's own root parameters are dropped; the next
        // step sets match-parent on both axes instead.
        View contentView = LayoutInflater.from(getActivity()).inflate(
                getLayoutId(), null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.addView(contentView, 0);
        // The first state comes from the shared flag rather than a fresh connectivity check; the
        // receiver registered in onResume changes it when a connectivity broadcast arrives.
        if(Utils.locationChecked) {
            showContent();
        } else {
            showNoInternet(getString(R.string.str_no_internet));
        }
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // receiverRegistered is private and never changed in this class, so every registration in
        // onResume is paired with this unregistration from the same activity.
        if(receiverRegistered)
            getActivity().unregisterReceiver(networkReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        if(receiverRegistered)
            getActivity().registerReceiver(networkReceiver, intentFilter);
    }

}
