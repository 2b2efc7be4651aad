/*
 * Activity that hosts a TrafficMapFragment in a plain FrameLayout. It builds the fragment from the
 * launching intent's value and viewid extras, together with a database helper and a SOAP client.
 * This lets map tests open the fragment for any view id with data they prepare themselves.
 */
package sg.gov.lanvanix.mytransport.map;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Stands in for ui/MTCContainerActivity while that does not compile: its body, and the map
 * fragment built with the container's constructor arguments (extras viewid and value).
 */
public class MapHost extends FragmentActivity {
    TrafficMapFragment map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout body = new FrameLayout(this);
        // Giving the frame R.id.body lets the transaction below add the fragment into it.
        body.setId(R.id.body);
        setContentView(body);
        TransportApiClient soapClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000,
                "http://ws.mobile.service.example/", "W-Kiwi", "v2.0", true);
        map = new TrafficMapFragment(getIntent().getStringExtra("value"), DbUtil.getHelper(this), getIntent().getStringExtra("viewid"), soapClient);
        getSupportFragmentManager().beginTransaction().add(R.id.body, map, "mapFragment").commit();
    }

    /**
     * Reads the GoogleMap from the fragment's MapView. Valid only once the fragment's view exists,
     * so callers settle after starting the activity, as TrafficMapTest.open does.
     */
    GoogleMap googleMap() {
        return ((MapView) map.getView().findViewById(R.id.traffic_map_view)).getMap();
    }
}
