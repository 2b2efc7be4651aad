/*
 * Holds fixed strings that name screens and events, in matching sets for bus and train plus a few
 * for taxi. Screen names join JourneyPlanner_, a mode and a screen with underscores. Event strings
 * are split into actions, labels and categories. Every field is public, static and not final, so
 * any class can reassign it, and readers get whatever value it holds at that moment.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.tracking;

public class ScreenNames {
	
	//Screen name
	public static String busMainScreen = "JourneyPlanner_Bus_Main";
	/**
	 * The bus and train screen sets pair up one to one, from Main through Favorite, Route, Search
	 * and Streetview to Map.
	 */
	public static String busFavoriteScreen = "JourneyPlanner_Bus_Favorite";
	public static String busFavoriteAddScreen = "JourneyPlanner_Bus_Favorite_Add";
	public static String busRouteScreen = "JourneyPlanner_Bus_Route";
	public static String busRouteDetailScreen = "JourneyPlanner_Bus_Route_Detail";
	public static String busSearchScreen = "JourneyPlanner_Bus_Search";
	public static String busStreetviewScreen = "JourneyPlanner_Bus_Streetview";
	public static String busMapScreen = "JourneyPlanner_Bus_Map";
	public static String trainMainScreen = "JourneyPlanner_Train_Main";
	public static String trainFavoriteScreen = "JourneyPlanner_Train_Favorite";
	public static String trainFavoriteAddScreen = "JourneyPlanner_Train_Favorite_Add";
	public static String trainRouteScreen = "JourneyPlanner_Train_Route";
	public static String trainRouteDetailScreen = "JourneyPlanner_Train_Route_Detail";
	public static String trainSearchScreen = "JourneyPlanner_Train_Search";
	public static String trainStreetviewScreen = "JourneyPlanner_Train_Streetview";
	public static String trainMapScreen = "JourneyPlanner_Train_Map";
	public static String taxiMainScreen = "JourneyPlanner_Taxi_Main";
	public static String maintenanceScreen = "JourneyPlanner_Maintenance ";
	public static String taxiScreen = "JourneyPlanner_Taxi";
	
	//Event action
	//Train 
	public static String trainMainLabel = "JourneyPlanner_Train - Main";
	/**
	 * Train event strings put a spaced dash between the parts, unlike the underscore-joined screen
	 * names, and the bus set below follows the same shape.
	 */
	public static String trainFavoriteLabel = "JourneyPlanner_Train - Favorite";
	public static String trainFavoriteAddPhotoLabel = "JourneyPlanner_Train - Favorite - Add Photo";
	public static String trainLocationQueryLabel = "JourneyPlanner_Train - Location Query";
	//Bus
	public static String busMainLabel = "JourneyPlanner_Bus - Main";
	public static String busFavoriteLabel = "JourneyPlanner_Bus - Favorite";
	public static String busFavoriteAddPhotoLabel = "JourneyPlanner_Bus - Favorite - Add Photo";
	public static String busLocationQueryLabel = "JourneyPlanner_Bus - Location Query";
	
	/**
	 * Taxi action strings, one for each booking option, are plain text with no JourneyPlanner
	 * prefix.
	 */
	public static String dialACabLabel = "Dial A Cab";
	public static String easyTaxiLabel = "Book a Taxi - Easy Taxi";
	public static String grabTaxiLabel = "Book a Taxi - GrabTaxi";
	public static String uberLabel = "Book a Taxi - Uber";
	public static String hailoLabel = "Book a Taxi - Hailo";
	
	/**
	 * Generic action strings that carry no mode, so bus and train screens can both use them.
	 */
	public static String goLabel = "Go";
	public static String addToFavoriteLabel = "Add to Favorite";
	public static String deleteFromFavoriteLabel = "Delete from Favorite";
	public static String galleryLabel = "Gallery";
	public static String cameraLabel = "Camera";
	
	//Category
	public static String trainLabel = "Train";
	/**
	 * Category strings, one for each travel mode.
	 */
	public static String busLabel = "Bus";
	public static String taxiLabel = "Taxi";
}
