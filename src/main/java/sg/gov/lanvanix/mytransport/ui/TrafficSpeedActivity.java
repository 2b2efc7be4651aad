package sg.gov.lanvanix.mytransport.ui;

/**
 * The home tile's traffic speed screen: the module container, started with viewid "TrafficSpeed",
 * which shows map.TrafficSpeedFragment.
 */
public class TrafficSpeedActivity extends MTCContainerActivity {
}
