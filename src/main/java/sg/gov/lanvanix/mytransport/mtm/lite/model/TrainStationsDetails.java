/*
 * Holds one train station entry of a journey: name, coordinates, line code, colour and number,
 * transfer id, direction, stop count and station id. These are read from a SOAP element by
 * fromSoapResponse, which returns a new instance and leaves the template untouched. Tag, view
 * type, nearby place and position are not filled from SOAP and are left for callers; TrainDetails,
 * for one, sets tag and view type on origin and transfer entries. Unlike RegularBusStopBusService,
 * the setters here only write fields, so the object's own SOAP property list stays empty and
 * values are read through the getters.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import android.util.Log;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class TrainStationsDetails extends SoapObject implements SoapResponseMapper {

	private static final long serialVersionUID = 1L;
	private String stationName;
	private double longitude;
	private double latitude;
	private String lineCode;
	private String lineColor;
	private int transId;
	private String towards;
	/**
	 * currentStopsCount has its own getter and setter and is not tied to noStops after mapping, so
	 * changing one leaves the other as it was.
	 */
	private int noStops;
	private String lineNo;
	private String tag;
	private String viewType;
	private String nearByPlace;
	private String stationId;
	private int position;
	private int currentStopsCount;
	/**
	 * Both flags start as false in a new object. fromSoapResponse then sets isProximityRegistered
	 * to true and isDestinationReached to false on every mapped entry.
	 */
	private boolean isDestinationReached;
	private boolean isProximityRegistered;
	
	
	public TrainStationsDetails(String namespace) {
		super(namespace, "TrainStationsDetails");
	}

	@Override
	public SoapResponseMapper fromSoapResponse(SoapObject soapObject) {
		
		// Logs the whole incoming SOAP element at error level under the tag Cle on each call.
		Log.e("Cle", "=-= fromSoapResponse "+soapObject);
		
		TrainStationsDetails StationDetails = new TrainStationsDetails(this.namespace);
		StationDetails.setStationName(SoapPropertyReader.getStringProperty(soapObject, "trainStationName"));
		StationDetails.setLatitude(SoapPropertyReader.getDoubleProperty(soapObject, "trainStationLatitude"));
		StationDetails.setLongitude(SoapPropertyReader.getDoubleProperty(soapObject, "trainStationLongitude"));
		StationDetails.setLineCode(SoapPropertyReader.getStringProperty(soapObject, "trainStationLineCode"));
		StationDetails.setLineColor(SoapPropertyReader.getStringProperty(soapObject, "trainStationLineColor"));
		StationDetails.setTransId(SoapPropertyReader.getIntProperty(soapObject, "transferId"));
		StationDetails.setTowards(SoapPropertyReader.getStringProperty(soapObject, "towards"));
		StationDetails.setLineNo(SoapPropertyReader.getStringProperty(soapObject, "lineNo"));
		// The station id is kept as a string, exactly as read from trainStationId.
		StationDetails.setStationId(SoapPropertyReader.getStringProperty(soapObject, "trainStationId"));
		StationDetails.setNoStops(SoapPropertyReader.getIntProperty(soapObject, "noOfStops"));
		// Reading noOfStops twice seeds the running count with the total; for example, 5 stops
		// gives noStops 5 and currentStopsCount 5.
		StationDetails.setCurrentStopsCount(SoapPropertyReader.getIntProperty(soapObject, "noOfStops"));
		StationDetails.setProximityRegistered(true);
		StationDetails.setDestinationReached(false);
		return StationDetails;
		
	}
	
	public int getCurrentStopsCount() {
		return currentStopsCount;
	}
	public double getLatitude() {
		return latitude;
	}
	
	public String getLineCode(){
		return this.lineCode;
	}
	
	public String getLineColor(){
		return this.lineColor;
	}
	
	public String getLineNo(){
		return this.lineNo;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getNearByPlace() {
		return nearByPlace;
	}
	public int getNoStops() {
		return noStops;
	}
	/**
	 * fromSoapResponse never sets position, so it stays 0 unless a caller sets it.
	 */
	public int getPosition() {
		return position;
	}
	
	public String getStationId() {
		return stationId;
	}
	
	public String getStationName(){
		return this.stationName;
	}
	public String getTag() {
		return tag;
	}
	
	public String getTowards() {
		return towards;
	}
	
	public int getTransId() {
		return transId;
	}
	public String getViewType() {
		return viewType;
	}
	
	public boolean isDestinationReached() {
		return isDestinationReached;
	}
	
	public boolean isProximityRegistered() {
		return isProximityRegistered;
	}
	
	public void setCurrentStopsCount(int currentStopsCount) {
		this.currentStopsCount = currentStopsCount;
	}
	public void setDestinationReached(boolean isDestinationReached) {
		this.isDestinationReached = isDestinationReached;
	}
	public void setLatitude(double latitude){
		this.latitude = latitude;
	}
	public void setLineCode(String lineCode){
		this.lineCode = lineCode;
	}
	public void setLineColor(String lineColor){
		this.lineColor = lineColor;
	}
	
	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	
	public void setLongitude(double longitude){
		this.longitude  = longitude;
	}
	
	public void setNearByPlace(String nearByPlace) {
		this.nearByPlace = nearByPlace;
	}
	
	public void setNoStops(int noStops) {
		this.noStops = noStops;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}	
	
	public void setProximityRegistered(boolean isProximityRegistered) {
		this.isProximityRegistered = isProximityRegistered;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	

	public void setStationName(String stationName){
		this.stationName = stationName;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setTowards(String towards){
		this.towards = towards;
	}
	public void setTransId(int transId) {
		this.transId = transId;
	}
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}


}
