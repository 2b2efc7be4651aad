/*
 * Holds one shuttle bus service read from a SOAP reply: seven text fields plus an array of its
 * stops. fromSoapResponse reads each named property through SoapPropertyReader and feeds it to the
 * matching setter of a new object. Each setter keeps the value in its field and also passes it to
 * addProperty under the same property name it was read from.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.List;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ShuttleBusService extends m implements SoapDeserializable {
	
	private String busServiceId;
	private String description;
	private String operatingHour1;
	private String operatingHour2;
	private String fare;
	private String frequency;
	private String contacts;
	private ShuttleBusServiceBusStop[] busStops;
	
	/**
	 * The namespace goes to the superclass with the fixed type name; fromSoapResponse reuses the
	 * receiver's namespace for every object it builds, including the stop template.
	 */
	public ShuttleBusService(String namespace) {
		super(namespace, "ShuttleBusService");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		// The receiver only serves as a template: a new object is filled and returned, and the
		// receiver's own fields are left unchanged.
		ShuttleBusService output = new ShuttleBusService(namespace);
		output.setBusServiceId(SoapPropertyReader.readString(result, "busServiceId"));
		output.setDescription(SoapPropertyReader.readString(result, "description"));
		output.setOperatingHour1(SoapPropertyReader.readString(result, "operatingHour1"));
		output.setOperatingHour2(SoapPropertyReader.readString(result, "operatingHour2"));
		output.setFare(SoapPropertyReader.readString(result, "fare"));
		output.setFrequency(SoapPropertyReader.readString(result, "frequency"));
		output.setContacts(SoapPropertyReader.readString(result, "contacts"));
		// A fresh stop object is passed to readList as the element template for the repeated
		// busStops property.
		List<?> busStopsList = SoapPropertyReader.readList(result, new ShuttleBusServiceBusStop(namespace), "busStops");
		// toArray with a zero-length typed array yields an array sized to the list; an element
		// that is not a ShuttleBusServiceBusStop throws ArrayStoreException.
		output.setBusStops(busStopsList.toArray(new ShuttleBusServiceBusStop[0]));
		return output;
	}

	public String getBusServiceId() {
		return busServiceId;
	}

	public ShuttleBusServiceBusStop[] getBusStops() {
		return busStops;
	}

	public String getContacts() {
		return contacts;
	}

	public String getDescription() {
		return description;
	}

	public String getFare() {
		return fare;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getOperatingHour1() {
		return operatingHour1;
	}

	public String getOperatingHour2() {
		return operatingHour2;
	}

	public void setBusServiceId(String busServiceId) {
		this.busServiceId = busServiceId;
		this.addProperty("busServiceId", busServiceId);
	}

	public void setBusStops(ShuttleBusServiceBusStop[] busStops) {
		this.busStops = busStops;
		this.addProperty("busStops", busStops);
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
		this.addProperty("contacts", contacts);
	}

	public void setDescription(String description) {
		this.description = description;
		this.addProperty("description", description);
	}

	public void setFare(String fare) {
		this.fare = fare;
		this.addProperty("fare", fare);
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
		this.addProperty("frequency", frequency);
	}

	public void setOperatingHour1(String operatingHour1) {
		this.operatingHour1 = operatingHour1;
		this.addProperty("operatingHour1", operatingHour1);
	}

	public void setOperatingHour2(String operatingHour2) {
		this.operatingHour2 = operatingHour2;
		this.addProperty("operatingHour2", operatingHour2);
	}
}
