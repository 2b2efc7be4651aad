package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readBoolean;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the regular bus stop bus service.
 * 
 */
public class RegularBusStopBusService extends m implements SoapDeserializable {
	/**
	 * Boxed Boolean: despite the true/false wording of the getters, null is returned when no value
	 * was set.
	 */
	private Boolean arrivingBusIsAccessible;
	/**
	 * Arrival times are kept as received text. Nothing here parses or compares them.
	 */
	private String busArrivalTime;
	private String busServiceId;
	private Boolean nextArrivingBusIsAccessible;
	private String nextBusArrivalTime;
	
	public RegularBusStopBusService(String namespace) {
		super(namespace, "RegularBusStopBusService");
	}
	
	/**
	 * Returns a new service and leaves the receiver unchanged. Each arrival time is read just
	 * before its matching accessibility flag.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		RegularBusStopBusService result = new RegularBusStopBusService(namespace);
		result.setBusServiceId(readString(propertyGroup, "busServiceId"));
		result.setBusArrivalTime(readString(propertyGroup, "busArrivalTime"));
		result.setArrivingBusIsAccessible(readBoolean(propertyGroup, "arrivingBusIsAccessible"));
		result.setNextBusArrivalTime(readString(propertyGroup, "nextBusArrivalTime"));
		result.setNextArrivingBusIsAccessible(readBoolean(propertyGroup, "nextArrivingBusIsAccessible"));
		return result;
	}
	
	/**
	 * Checks whether arriving bus is accessible.
	 * 
	 * @return true if arriving bus is accessible, false otherwise
	 */
	public Boolean getArrivingBusIsAccessible() {
		return arrivingBusIsAccessible;
	}
	
	/**
	 * Gets bus arrival time.
	 * 
	 * @return bus arrival time
	 */
	public String getBusArrivalTime() {
		return busArrivalTime;
	}
	
	/**
	 * Gets bus service Id.
	 * 
	 * @return bus service Id
	 */
	public String getBusServiceId() {
		return busServiceId;
	}
	
	/**
	 * Checks whether next arriving bus is accessible.
	 * 
	 * @return true if next arriving bus is accessible, false otherwise
	 */
	public Boolean getNextArrivingBusIsAccessible() {
		return nextArrivingBusIsAccessible;
	}
	
	/**
	 * Gets next arriving bus time.
	 * 
	 * @return next arriving bus time
	 */
	public String getNextBusArrivalTime() {
		return nextBusArrivalTime;
	}
	
	/**
	 * Sets value to property 'arrivingBusIsAccessible'.
	 * 
	 * @param arrivingBusIsAccessible
	 *            value to assign to property 'arrivingBusIsAccessible'
	 */
	public void setArrivingBusIsAccessible(Boolean arrivingBusIsAccessible) {
		this.arrivingBusIsAccessible = arrivingBusIsAccessible;
		addProperty("arrivingBusIsAccessible", this.arrivingBusIsAccessible);
	}
	
	/**
	 * Sets value to property 'busArrivalTime'.
	 * 
	 * @param busArrivalTime
	 *            value to assign to property 'busArrivalTime'
	 */
	public void setBusArrivalTime(String busArrivalTime) {
		this.busArrivalTime = busArrivalTime;
		addProperty("busArrivalTime", this.busArrivalTime);
	}
	
	/**
	 * Sets value to property 'busServiceId'.
	 * 
	 * @param busServiceId
	 *            value to assign to property 'busServiceId'
	 */
	public void setBusServiceId(String busServiceId) {
		this.busServiceId = busServiceId;
		addProperty("busServiceId", this.busServiceId);
	}
	
	/**
	 * Sets value to property 'nextArrivingBusIsAccessible'.
	 * 
	 * @param nextArrivingBusIsAccessible
	 *            value to assign to property 'nextArrivingBusIsAccessible'
	 */
	public void setNextArrivingBusIsAccessible(Boolean nextArrivingBusIsAccessible) {
		this.nextArrivingBusIsAccessible = nextArrivingBusIsAccessible;
		addProperty("nextArrivingBusIsAccessible", this.nextArrivingBusIsAccessible);
	}
	
	/**
	 * Sets value to property 'nextBusArrivalTime'.
	 * 
	 * @param nextBusArrivalTime
	 *            value to assign to property 'nextBusArrivalTime'
	 */
	public void setNextBusArrivalTime(String nextBusArrivalTime) {
		this.nextBusArrivalTime = nextBusArrivalTime;
		addProperty("nextBusArrivalTime", this.nextBusArrivalTime);
	}
}
