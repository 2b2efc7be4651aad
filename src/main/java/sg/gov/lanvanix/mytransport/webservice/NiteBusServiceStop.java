/*
 * Represents one stop on a bus service's route (id, description, street and coordinates) as a
 * ksoap2 SoapObject whose SOAP type name is "NiteBusServiceBusStop", not the class name.
 * NiteBusService passes an instance to SoapPropertyReader.readList when it reads its "busStops"
 * property. fromSoapResponse reads one response object into a new instance, and every setter
 * mirrors its value as an appended SOAP property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

/**
 * Represents a stop of a nite bus service.
 */
public class NiteBusServiceStop extends SoapObject implements SoapDeserializable {
	private String busStopId;
	private String description;
	private Double latitude;
	private Double longitude;
	private String streetName;
	
	public NiteBusServiceStop(String namespace) {
		super(namespace, "NiteBusServiceBusStop");
	}

	/**
	 * The receiver supplies only the namespace. Longitude is set before latitude, so the result
	 * lists its properties as busStopId, description, streetName, longitude, latitude.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		NiteBusServiceStop result = new NiteBusServiceStop(namespace);		
		result.setBusStopId(SoapPropertyReader.readString(soapResponse, "busStopId"));
		result.setDescription(SoapPropertyReader.readString(soapResponse, "description"));
		result.setStreetName(SoapPropertyReader.readString(soapResponse, "streetName"));		
		result.setLongitude(SoapPropertyReader.readDouble(soapResponse, "longitude"));
		result.setLatitude(SoapPropertyReader.readDouble(soapResponse, "latitude"));

		return result;
	}

	public String getBusStopId() {
		return busStopId;
	}

	public String getDescription() {
		return description;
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
