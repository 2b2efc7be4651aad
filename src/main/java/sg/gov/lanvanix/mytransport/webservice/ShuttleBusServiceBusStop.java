/*
 * Holds one stop of a shuttle service: id, description and a coordinate pair kept as boxed Double,
 * which can hold null. fromSoapResponse fills a new object through the setters, and each setter
 * stores its value and passes it to addProperty under the same name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ShuttleBusServiceBusStop extends m implements SoapDeserializable {
	
	private String busStopId;
	private String description;
	private Double latitude;
	private Double longitude;
	
	public ShuttleBusServiceBusStop(String namespace) {
		super(namespace, "ShuttleBusServiceBusStop");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		// ShuttleBusService hands an instance of this class to readList as the template for its
		// busStops list; the object built here takes that template's namespace and leaves the
		// template unchanged.
		ShuttleBusServiceBusStop output = new ShuttleBusServiceBusStop(namespace);
		output.setBusStopId(SoapPropertyReader.readString(result, "busStopId"));
		output.setDescription(SoapPropertyReader.readString(result, "description"));
		output.setLongitude(SoapPropertyReader.readDouble(result, "longitude"));
		output.setLatitude(SoapPropertyReader.readDouble(result, "latitude"));
		return output;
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

	public void setBusStopId(String busStopId) {
		this.busStopId = busStopId;
		this.addProperty("busStopId", busStopId);
	}

	public void setDescription(String description) {
		this.description = description;
		this.addProperty("description", description);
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
