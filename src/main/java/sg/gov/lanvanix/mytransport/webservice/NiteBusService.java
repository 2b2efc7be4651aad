/*
 * Models a bus service as a ksoap2 SoapObject of type "NiteBusService", holding its id,
 * description, hours, fare, frequency and stops. fromSoapResponse turns a response object into a
 * new instance. It reads the text properties directly and reads the "busStops" list through a
 * NiteBusServiceStop prototype, then converts that list to an array. Each setter keeps its field
 * and an appended SOAP property of the same name in step.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

/**
 * Represents a nite bus service.
 */
public class NiteBusService extends SoapObject implements SoapDeserializable {
	private String busServiceId;
	private NiteBusServiceStop[] busStops;
	private String description;
	private String fare;
	private String frequency;
	private String operatingHours;
	
	public NiteBusService(String namespace) {
		super(namespace, "NiteBusService");
	}

	/**
	 * The receiver supplies only the namespace. The five text properties are appended first, in
	 * call order, and busStops comes last.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		NiteBusService result = new NiteBusService(namespace);
		result.setBusServiceId(SoapPropertyReader.readString(soapResponse, "busServiceId"));
		result.setDescription(SoapPropertyReader.readString(soapResponse, "description"));
		result.setOperatingHours(SoapPropertyReader.readString(soapResponse, "operatingHours"));
		result.setFare(SoapPropertyReader.readString(soapResponse, "fare"));
		result.setFrequency(SoapPropertyReader.readString(soapResponse, "frequency"));
		
		// The list from readList is cast without a check, so an element of another type is not
		// caught here. It surfaces only in toArray, which throws ArrayStoreException when copying
		// it into the NiteBusServiceStop array. Stops keep the list's order.
		List<NiteBusServiceStop> busStops = (List<NiteBusServiceStop>) SoapPropertyReader.readList(soapResponse, new NiteBusServiceStop(namespace), "busStops");		
		NiteBusServiceStop[] busStopsArray = busStops.toArray(new NiteBusServiceStop[0]);
		result.setBusStops(busStopsArray);
		
		return result;
	}

	public String getBusServiceId() {
		return busServiceId;
	}

	public NiteBusServiceStop[] getBusStops() {
		return busStops;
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
	
	public String getOperatingHours() {
		return operatingHours;
	}

	public void setBusServiceId(String busServiceId) {
		this.busServiceId = busServiceId;
		addProperty("busServiceId", busServiceId);
	}

	/**
	 * The array is stored as given, not copied, and that same array object becomes the "busStops"
	 * property value. Changes to it later show in both places.
	 */
	public void setBusStops(NiteBusServiceStop[] busStops) {
		this.busStops = busStops;
		addProperty("busStops", busStops);
	}
	
	public void setDescription(String description) {
		this.description = description;
		addProperty("description", description);
	}
	
	public void setFare(String fare) {
		this.fare = fare;
		addProperty("fare", fare);
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
		addProperty("frequency", frequency);
	}
	
	public void setOperatingHours(String operatingHours) {
		this.operatingHours = operatingHours;
		addProperty("operatingHours", operatingHours);
	}
}
