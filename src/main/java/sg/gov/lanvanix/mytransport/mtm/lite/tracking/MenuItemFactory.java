/*
 * Builds the two-entry lists for the bus and train main menus: an origin entry at position 0 and a
 * destination entry at position 1. Each entry takes its title and subtitle from resources and has
 * an empty description, an icon and a travel mode. Every call creates new RouteMainItem objects
 * and a new list, so no list is shared between calls.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.tracking;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.items.RouteMainItem;

/**
 * This class returns an instance of the list of menu
 *
 */
public class MenuItemFactory {

	/**
	 * Reassigned from the given context on each build call and read only within that call, yet it
	 * keeps the last context's Resources between calls.
	 */
	private static Resources resources;

	/**
	 * Define the bus main menu options
	 */
	public static ArrayList<RouteMainItem> buildBusMenu(Context context) {

		//Resources
		resources = context.getResources();
		ArrayList<RouteMainItem> myList = new ArrayList<RouteMainItem>();
		RouteMainItem item;

		//get nearest bus stop
		item = new RouteMainItem();
		item.setTitle(resources.getString(R.string.str_main_nearestbusstop));
		item.setSubtitle(resources.getString(R.string.str_main_selectbusstop));
		item.setDescription("");

		item.setPosition(0);
		// Both items in each menu start with -1.0 as latitude and longitude rather than a real
		// point.
		item.setLatitude(-1.0);
		item.setLongitude(-1.0);
		item.setMode(AppConstants.modeWalk);

		item.setIconResId(R.drawable.ic_board_bus);		
		myList.add(item);

		//get destination bus stop
		item = new RouteMainItem();
		item.setTitle(resources.getString(R.string.str_main_wheretogo));
		item.setSubtitle(resources.getString(R.string.str_main_selectdestinationbusstop));
		item.setDescription("");

		item.setPosition(1);		
		item.setLatitude(-1.0);
		item.setLongitude(-1.0);
		item.setMode(AppConstants.modeWalk);

		item.setIconResId(R.drawable.ic_alight_bus);
		myList.add(item);

		return myList;
	}

	/**
	 * Mirrors buildBusMenu, except that both entries share the same select-station subtitle.
	 */
	public static ArrayList<RouteMainItem> buildTrainMenu(Context context) {

		resources = context.getResources();

		//Store menu items
		ArrayList<RouteMainItem> myList = new ArrayList<RouteMainItem>();
		RouteMainItem item;

		//get nearest train station
		item = new RouteMainItem();
		item.setTitle(resources.getString(R.string.str_main_nearest_mrt));
		item.setSubtitle(resources.getString(R.string.str_main_selecttrainstation));
		item.setDescription("");

		item.setPosition(0);
		item.setMode(AppConstants.modeBus);
		// Train items carry empty line and station codes; bus items never set these.
		item.setLineCode("");
		item.setStationCode("");

		item.setLatitude(-1.0);
		item.setLongitude(-1.0);

		item.setIconResId(R.drawable.ic_board_train);
		myList.add(item);

		//get destination train station
		item = new RouteMainItem();
		item.setTitle(resources.getString(R.string.str_main_wheretogo));
		item.setSubtitle(resources.getString(R.string.str_main_selecttrainstation));
		item.setDescription("");

		item.setPosition(1);
		item.setMode(AppConstants.modeBus);
		item.setLineCode("");
		item.setStationCode("");

		item.setLatitude(-1.0);
		item.setLongitude(-1.0);
		item.setIconResId(R.drawable.ic_alight_train);
		myList.add(item);

		return myList;
	}
}
