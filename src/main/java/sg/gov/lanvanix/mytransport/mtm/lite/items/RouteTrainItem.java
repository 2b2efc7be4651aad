/*
 * Models one train leg of a route: line code and name, stations, platform, description, stops,
 * interchanges, minutes, colour and coordinates. newView inflates sub_route_train_list. getTag
 * returns the start station, so list code that reads tags gets the station rather than the base
 * item's tag. setColour is the only setter that checks its input.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;

public class RouteTrainItem extends TextItem {

	/**
	 * Null until setColour runs; after that it is never null.
	 */
	private String colour;
	private int travelMinutes;
	private String lineCode;
	private int stops;
	private String startStation;
	private String endStation;
	private int interchanges;
	private String platform;
	private String description;
	private String lineName;
	private double latitude;
	private double longitude;

	public String getLineCode() {
		return lineCode;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setTravelMinutes(int travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	@Override
	public Object getTag() {
		return getStartStation();
	}

	public String getEndStation() {
		return endStation;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setInterchanges(int interchanges) {
		this.interchanges = interchanges;
	}

	public void setEndStation(String endPoint) {
		this.endStation = endPoint;
	}

	public String getColour() {
		return colour;
	}

	public void setStops(int stops) {
		this.stops = stops;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startPoint) {
		this.startStation = startPoint;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the lineName
	 */
	public String getLineName() {
		return lineName;
	}

	/**
	 * @param lineName
	 *            the lineName to set
	 */
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public int getInterchanges() {
		return interchanges;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getStops() {
		return stops;
	}

	public void setColour(String colour) {
		// Accepts only strings that start with # and are at least 4 characters long, such as #F00
		// or #E1251B. Null, empty, "red" or "#12" all become #000000. The characters after # are
		// not checked as hex.
		if (colour != null && colour.length() >= 4 && colour.startsWith("#")) {
			this.colour = colour;
		} else {
			// Sets black color.
			this.colour = "#000000";
		}
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.sub_route_train_list, parent);
	}
}
