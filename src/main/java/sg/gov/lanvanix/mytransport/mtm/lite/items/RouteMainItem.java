/*
 * Models a main-list row that serves both as a route summary and, through a second set of setters,
 * as a menu or train row. The summary covers number, name, endpoints, stops, interchanges,
 * minutes, colour and coordinates. The second set has no fields of its own: each writes into one
 * of the route fields, so the two sets overwrite each other and the route getters read the menu
 * values back. newView inflates sub_list_main.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;

public class RouteMainItem extends TextItem{
	private String colour;
	private int travelMinutes;
    private String routeNo;
    private int stops;
    private String routeName;
    private String startPoint;
    private String endPoint;
    private int interchanges;
	/**
	 * Both default to 0.0 until set, and nothing checks that they form a valid coordinate.
	 */
	private double latitude, longitude;
    
	
    public String getRouteNo() {
        return routeNo;
    }

    public void setLatitude(double lat) {
    	this.latitude = lat;
    }
    
    public void setTravelMinutes(int time) {
    	this.travelMinutes = time;
    }
    
    public void setRouteNo(String bus) {
        this.routeNo = bus;
    }

    public String getRouteName() {
        return routeName;
    }
    
    public void setLongitude(double longitude) {
    	this.longitude = longitude;
    }
    
    public void setInterchanges(int interchanges) {
    	this.interchanges = interchanges;
    }
    
    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getStartPoint() {
        return startPoint;
    }
    
    public void setStops(int stops) {
        this.stops = stops;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }
    
    public int getTravelMinutes() {
        return travelMinutes;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
        
    public int getInterchanges() {
        return interchanges;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getEndPoint() {
        return endPoint;
    }
    
    public int getStops() {
        return stops;
    }
    
    public String getColour() {
        return colour;
    }
        
    public double getLatitude() {
    	return latitude;
    }
  
    public double getLongitude() {
    	return longitude;
    }

    /*
     * Menu rows (MenuItemFactory) are filled through these; each writes the field the row view
     * (MainPageView) shows in that place: header, title line (the "Select ..." prompt the Go
     * checks read), subtitle line, indicator icon, mode and list position.
     */
    public void setTitle(String title) {
        // Shares routeNo with setRouteNo, so getRouteNo returns whichever of the two was written
        // last.
        this.routeNo = title;
    }

    public void setSubtitle(String subtitle) {
        // Read back through getRouteName.
        this.routeName = subtitle;
    }

    public void setDescription(String description) {
        // Read back through getStartPoint, and overwritten by any later setStartPoint.
        this.startPoint = description;
    }

    public void setIconResId(int iconResId) {
        // Read back through getInterchanges: setIconResId(id) followed by setInterchanges(2)
        // leaves 2 and loses the id.
        this.interchanges = iconResId;
    }

    public void setMode(int mode) {
        // Read back through getStops.
        this.stops = mode;
    }

    public void setPosition(int position) {
        // Read back through getTravelMinutes.
        this.travelMinutes = position;
    }

    // Train rows keep the station codes where the station choice later puts them (setEndPoint)
    // and the line colours in colour (setColour).
    public void setLineCode(String lineCode) {
        // Read back through getColour.
        this.colour = lineCode;
    }

    public void setStationCode(String stationCode) {
        // getEndPoint returns this code until setEndPoint overwrites it.
        this.endPoint = stationCode;
    }

    @Override 
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.sub_list_main, parent);
	}
 }
