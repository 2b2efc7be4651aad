package sg.gov.lanvanix.mytransport.ui.busarrival;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.BusArrivalMapFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews.NearbyBusArrivalFragment;
import sg.gov.lanvanix.mytransport.ui.busarrival.fragments.MapFragment;
import sg.gov.lanvanix.mytransport.util.BusArrivalUi;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

/**
 * The bus arrival tile's screen: the stops near the device with their arrivals, or those stops on
 * a map; search and the saved services open from its bar.
 */
public class BusArrivalTimeActivity extends BaseBusArrivalActivity {

    /** While set, the nearby list does not look up the location again when it resumes. */
    public static boolean skipLocationRefresh = false;

    /** The nearby stops with arrivals, nearest first (filled by NearbyBusArrivalFragment). */
    public ArrayList<NearbyBusStop> nearbyBusStops;
    /** The stops the fragments generation's map shows. */
    public ArrayList<NearbyBusStop> nearbyStops;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_bus_arrival_time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.busArrivalTabList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        findViewById(R.id.busArrivalTabMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });
        findViewById(R.id.busArrivalTabSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BusArrivalTimeActivity.this, SearchBusArrivalActivity.class));
            }
        });
        findViewById(R.id.busArrivalTabFavourites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BusArrivalTimeActivity.this, BusArrivalFavoriteActivity.class));
            }
        });
        if (savedInstanceState == null) {
            showList();
        }
    }

    public void showList() {
        showFragment(new NearbyBusArrivalFragment());
    }

    /** The map shows the stops of the last nearby load. */
    public void showMap() {
        if (nearbyBusStops == null) {
            nearbyBusStops = new ArrayList<NearbyBusStop>();
        }
        if (BusArrivalUi.isProductionBuild()) {
            nearbyStops = nearbyBusStops;
            showFragment(new MapFragment());
        } else {
            showFragment(new BusArrivalMapFragment());
        }
    }
}
