/*
 * Shared constants: service addresses, date formats, and numeric codes for travel modes, types and
 * states.
 */
package sg.gov.lanvanix.mytransport.config;

import com.ncs.onemobi.locationservice.implementer.PlacesConstants;

import java.text.SimpleDateFormat;

public class AppConstants 
{
	// App Constants
	public static final String appDomain = "m.transit.example";
    public static final String generalConfigUrl = "https://cdn.transit.example/general_v2.9.json";
    public static final String pushPlatform = "Android_GCM";
    public static final String mceBaseUrl = "https://cdn.transit.example/mce-for-mtm-base.json";
    public static final String mceSpeedUrl = "https://cdn.transit.example/mce-for-mtm-speed-android.json";
	
    // Date Formats
    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static final SimpleDateFormat minuteDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    
	/**
	 * These fields are public static but not final, so any code can reassign them.
	 */
	public static double defaultScale = 1.0;
	
	public static int modeWalk = 2;
	public static int modeBus = 3;
	public static int modeTrain = 4;
	
	/**
	 * The hex literals equal 0, 1, 5, 6 and 7.
	 */
	public static int typeNone = 0x000;
	public static int typeFirst = 0x001;
	public static int typeTaxi = 0x005;
	public static int typeCar = 0x006;
	public static int typeBike = 0x007;
	
	public static int stateIdle = 0;
	public static int stateActive = 1;
	
	public static final int maxDistance = PlacesConstants.MAX_DISTANCE;
}
