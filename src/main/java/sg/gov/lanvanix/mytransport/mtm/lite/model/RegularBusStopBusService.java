/*
 * Maps one SOAP element for a bus service at a stop into a typed object with the service id, the
 * next two arrival times and whether each of those buses is accessible. An instance built with a
 * namespace acts as a template. Its fromSoapResponse reads each named child through
 * SoapPropertyReader and returns a separate filled instance, leaving the template unchanged. Each
 * setter writes both the Java field and a SOAP property of the same name, so a filled object
 * carries its values both ways.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class RegularBusStopBusService extends SoapObject implements SoapResponseMapper {
	
	private static final long serialVersionUID = 1L;
	private String busServiceId;
	private String busArrivalTime;
	/**
	 * These flags are Boolean wrappers rather than primitives, so each can hold null as well as
	 * true or false; each stays null until its setter runs.
	 */
	private Boolean arrivingBusIsAccessible;
	private String nextBusArrivalTime;
	private Boolean nextArrivingBusIsAccessible;
	
	public RegularBusStopBusService(String namespace) {
		super(namespace, "RegularBusStopBusService");
	}

	@Override
	public SoapResponseMapper fromSoapResponse(SoapObject soapObject) {
		// The new object reuses this template's namespace, so the result is tagged with the same
		// namespace under the element name RegularBusStopBusService.
		RegularBusStopBusService regularBusStopBusService = new RegularBusStopBusService(this.namespace);
		regularBusStopBusService.setBusServiceId(SoapPropertyReader.getStringProperty(soapObject, "busServiceId"));
		regularBusStopBusService.setBusArrivalTime(SoapPropertyReader.getStringProperty(soapObject, "busArrivalTime"));
		regularBusStopBusService.setArrivingBusIsAccessible(SoapPropertyReader.getBooleanProperty(soapObject, "arrivingBusIsAccessible"));
		regularBusStopBusService.setNextBusArrivalTime(SoapPropertyReader.getStringProperty(soapObject, "nextBusArrivalTime"));
		regularBusStopBusService.setNextArrivingBusIsAccessible(SoapPropertyReader.getBooleanProperty(soapObject, "nextArrivingBusIsAccessible"));
		return regularBusStopBusService;
	}
	
	public Boolean getArrivingBusIsAccessible() {
		return arrivingBusIsAccessible;
	}
	public String getBusArrivalTime() {
		return busArrivalTime;
	}
	public String getBusServiceId() {
		return busServiceId;
	}

	public Boolean getNextArrivingBusIsAccessible() {
		return nextArrivingBusIsAccessible;
	}

	public String getNextBusArrivalTime() {
		return nextBusArrivalTime;
	}

	public void setArrivingBusIsAccessible(Boolean arrivingBusIsAccessible) {
		this.arrivingBusIsAccessible = arrivingBusIsAccessible;
		// Each setter appends a SOAP property as well as setting the field. Calling one twice
		// leaves two entries of that name, while the getter returns only the latest value.
		this.addProperty("arrivingBusIsAccessible", arrivingBusIsAccessible);
	}
	public void setBusArrivalTime(String busArrivalTime) {
		this.busArrivalTime = busArrivalTime;
		this.addProperty("busArrivalTime", busArrivalTime);
	}
	public void setBusServiceId(String busServiceId) {
		this.busServiceId = busServiceId;
		this.addProperty("busServiceId", busServiceId);
	}
	
	public void setNextArrivingBusIsAccessible(Boolean nextArrivingBusIsAccessible) {
		this.nextArrivingBusIsAccessible = nextArrivingBusIsAccessible;
		this.addProperty("nextArrivingBusIsAccessible", nextArrivingBusIsAccessible);
	}
	public void setNextBusArrivalTime(String nextBusArrivalTime) {
		this.nextBusArrivalTime = nextBusArrivalTime;
		this.addProperty("nextBusArrivalTime", nextBusArrivalTime);
	}

}
