/*
 * Holds one shuttle stop with its id, description, coordinates, an integer distance and an extra
 * message, all read from a SOAP reply. fromSoapResponse reads each named property through
 * SoapPropertyReader into a new object by way of its setters. Every setter stores the value and
 * mirrors it into addProperty under the same property name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ShuttleBusStop extends m implements SoapDeserializable {
	
	private String busStopId;
	private String description;
	private Double latitude;
	private Double longitude;
	private Integer distance;
	private String extraMessage;
	
	public ShuttleBusStop(String namespace) {
		super(namespace, "ShuttleBusStop");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		// The receiver is not modified; it only supplies the namespace for the new object that is
		// returned.
		ShuttleBusStop output = new ShuttleBusStop(namespace);
		output.setBusStopId(SoapPropertyReader.readString(result, "busStopId"));
		output.setDescription(SoapPropertyReader.readString(result, "description"));
		output.setLongitude(SoapPropertyReader.readDouble(result, "longitude"));
		output.setLatitude(SoapPropertyReader.readDouble(result, "latitude"));
		// distance is kept as a boxed Integer; unboxing a null getDistance result into an int
		// throws NullPointerException.
		output.setDistance(SoapPropertyReader.readInteger(result, "distance"));
		output.setExtraMessage(SoapPropertyReader.readString(result, "extraMessage"));
		return output;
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

	public void setBusStopId(String busStopId) {
		this.busStopId = busStopId;
		this.addProperty("busStopId", busStopId);
	}

	public void setDescription(String description) {
		this.description = description;
		this.addProperty("description", description);
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
		this.addProperty("distance", distance);
	}

	/**
	 * Like the other setters, the field and the property named extraMessage receive the same
	 * value.
	 */
	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
		this.addProperty("extraMessage", extraMessage);
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
		this.addProperty("latitude", latitude);
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
		this.addProperty("longitude", longitude);
	}
}
