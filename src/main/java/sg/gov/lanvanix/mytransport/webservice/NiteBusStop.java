/*
 * Models a single stop as a ksoap2 SoapObject of type "NiteBusStop". It has the same id,
 * description, street and coordinate fields as NiteBusServiceStop, plus a distance and an extra
 * message. fromSoapResponse reads a response object into a new instance through the setters. Each
 * setter stores its value and appends a matching SOAP property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

/**
 * Represents a single nite bus stop.
 */
public class NiteBusStop extends SoapObject implements SoapDeserializable {
	private String busStopId;
	private String description;
	private Double latitude;
	private Double longitude;
	private String streetName;

	private Integer distance;

	private String extraMessage;
	
	public NiteBusStop(String namespace) {
		super(namespace, "NiteBusStop");
	}

	/**
	 * The receiver only provides the namespace. The fresh result gets its properties appended in
	 * this order: busStopId, description, streetName, longitude, latitude, distance, extraMessage.
	 * Calling a setter on the result afterwards appends another property rather than replacing one
	 * of these.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		NiteBusStop result = new NiteBusStop(namespace);
		
		result.setBusStopId(SoapPropertyReader.readString(soapResponse, "busStopId"));
		result.setDescription(SoapPropertyReader.readString(soapResponse, "description"));
		result.setStreetName(SoapPropertyReader.readString(soapResponse, "streetName"));
		
		result.setLongitude(SoapPropertyReader.readDouble(soapResponse, "longitude"));
		result.setLatitude(SoapPropertyReader.readDouble(soapResponse, "latitude"));

		result.setDistance(SoapPropertyReader.readInteger(soapResponse, "distance"));
		result.setExtraMessage(SoapPropertyReader.readString(soapResponse, "extraMessage"));
		return result;
	}

	public String getBusStopId() {
		return busStopId;
	}

	public String getDescription() {
		return description;
	}

	public Integer getDistance() {
		return distance;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setBusStopId(String busStopId) {
		this.busStopId = busStopId;
		addProperty("busStopId", busStopId);
	}

	public void setDescription(String description) {
		this.description = description;
		addProperty("description", description);
	}

	/**
	 * Works like the other setters: the field and the "distance" property both get the Integer,
	 * which may be null. The boxed field is also null until this runs.
	 */
	public void setDistance(Integer value) {
		this.distance = value;
		addProperty("distance", value);
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
		addProperty("extraMessage", extraMessage);
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
		addProperty("latitude", latitude);
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
		addProperty("longitude", longitude);
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
		addProperty("streetName", streetName);
	}
}
