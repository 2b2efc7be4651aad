/*
 * Holds one step of a route: distance, duration, instruction and polygon as strings, an int
 * position, a view type and optional bus transit details. It does no parsing or SOAP mapping, and
 * each getter returns exactly what its setter last stored.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

public class Steps{
	private String distance; 
	private String duration; 
	private String instruction; 
	private String polygon;
	private int position;
	private String viewType;
	
	/**
	 * This stays null unless setTransitDetails is called, just as position stays 0 unless
	 * setPosition is called.
	 */
	private BusTransitDetails transitDetails;

	public String getDistance() {
		return distance;
	}

	public String getDuration() {
		return duration;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getPolygon() {
		return polygon;
	}

	public int getPosition() {
		return position;
	}
	
	public BusTransitDetails getTransitDetails() {
		return transitDetails;
	}	

	public String getViewType() {
		return viewType;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}	

	public void setPolygon(String polygon) {
		this.polygon = polygon;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTransitDetails(BusTransitDetails transitDetails) {
		this.transitDetails = transitDetails;
	}
	

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	
}
