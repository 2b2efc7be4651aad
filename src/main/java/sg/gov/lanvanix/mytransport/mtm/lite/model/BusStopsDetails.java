/*
 * Holds one entry of a bus stop listing; BusStops passes an instance of this class when it reads
 * its "stops" list. fromSoapResponse reads seven keys from the given response into a new instance
 * that carries the receiver's namespace. The field names differ from the response keys: for
 * example, stopName comes from "busStopName" and operator from "busServiceOperator". The setters
 * only assign the field and never call addProperty.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class BusStopsDetails extends m implements SoapResponseMapper {
	
	private static final long serialVersionUID = 1L;

	private String busServiceNumber;
	/**
	 * Latitude and longitude are primitives, so an instance whose coordinates were never set reads
	 * 0.0, and that can't be told apart from a real 0.0 value.
	 */
	private double latitude;
	private double longitude;
	private String operator;
	/**
	 * Copied as-is from "busServiceOperatorColor"; nothing here parses or checks its format.
	 */
	private String operatorColor;
	private String roadName;
	private String stopName;
	
	public BusStopsDetails(String modelNamespace) {
		super(modelNamespace, "BusStopsDetails");
	}
	
	@Override
	public SoapResponseMapper fromSoapResponse(m soapresponse) {
		BusStopsDetails busStops = new BusStopsDetails(namespace);
		busStops.setStopName(SoapPropertyReader.getStringProperty(soapresponse,"busStopName"));
		busStops.setRoadName(SoapPropertyReader.getStringProperty(soapresponse, "busStopRoadName"));
		busStops.setLatitude(SoapPropertyReader.getDoubleProperty(soapresponse,"busStopLatitude"));
		busStops.setLongitude(SoapPropertyReader.getDoubleProperty(soapresponse,"busStopLongitude"));
		busStops.setBusServiceNumber(SoapPropertyReader.getStringProperty(soapresponse,"busServiceNumber"));
		busStops.setOperator(SoapPropertyReader.getStringProperty(soapresponse,"busServiceOperator"));
		busStops.setOperatorColor(SoapPropertyReader.getStringProperty(soapresponse,"busServiceOperatorColor"));		
		
		return busStops; 
	}

	public String getBusServiceNumber() {
		return busServiceNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getOperator() {
		return operator;
	}

	public String getOperatorColor() {
		return operatorColor;
	}

	public String getRoadName() {
		return roadName;
	}

	public String getStopName() {
		return stopName;
	}

	public void setBusServiceNumber(String busServiceNumber) {
		this.busServiceNumber = busServiceNumber;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setOperatorColor(String operatorColor) {
		this.operatorColor = operatorColor;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

}
