package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readInteger;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readList;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the premium bus service.
 * 
 */
public class PremiumBusService extends m implements SoapDeserializable {
	/**
	 * Boxed and reference fields stay null until their setter runs, so an object built directly,
	 * not through fromSoapResponse, may return null from any getter.
	 */
	private String busServiceId;
	private PremiumBusServiceBusStop[] busStops;
	private String description;
	private String directionName;
	/**
	 * Boxed so a value that was never set can be held as null; unboxing it to int throws
	 * NullPointerException.
	 */
	private Integer distanceToNearestStop;
	private String extraMessage;
	/**
	 * Kept as the text received; nothing here parses the fare as a number.
	 */
	private String fare;
	private Integer maxDirections;
	private String operatingHour1;
	private String operatingHour2;
	
	public PremiumBusService(String namespace) {
		super(namespace, "PremiumBusService");
	}
	
	/**
	 * Builds and returns a new object and leaves the receiver untouched, so an instance with no
	 * fields set can act as the template for this type. Each setter is also called with the same
	 * name used to read its value.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		PremiumBusService result = new PremiumBusService(namespace);
		result.setBusServiceId(readString(propertyGroup, "busServiceId"));
		result.setDescription(readString(propertyGroup, "description"));
		result.setDirectionName(readString(propertyGroup, "directionName"));
		result.setMaxDirections(readInteger(propertyGroup, "maxDirections"));
		result.setOperatingHour1(readString(propertyGroup, "operatingHour1"));
		result.setOperatingHour2(readString(propertyGroup, "operatingHour2"));
		result.setFare(readString(propertyGroup, "fare"));
		// A fresh stop is passed to readList as the element template. toArray(new
		// PremiumBusServiceBusStop[0]) gives a zero-length array, not null, for an empty
		// collection, and throws ArrayStoreException if any element is of another type.
		result.setBusStops((PremiumBusServiceBusStop[]) readList(propertyGroup, new PremiumBusServiceBusStop(namespace), "busStops").toArray(new PremiumBusServiceBusStop[0]));
		result.setExtraMessage(readString(propertyGroup, "extraMessage"));
		result.setDistanceToNearestStop(readInteger(propertyGroup, "distanceToNearestStop"));
		return result;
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
	 * Gets list of bus stops.
	 * 
	 * @return list of bus stops
	 */
	public PremiumBusServiceBusStop[] getBusStops() {
		return busStops;
	}
	
	/**
	 * Gets description.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets direction name.
	 * 
	 * @return direction name
	 */
	public String getDirectionName() {
		return directionName;
	}
	
	/**
	 * Gets distance to nearest bus stop.
	 * 
	 * @return distance to nearest bus stop
	 */
	public Integer getDistanceToNearestStop() {
		return distanceToNearestStop;
	}
	
	/**
	 * Gets extra message.
	 * 
	 * @return extra message
	 */
	public String getExtraMessage() {
		return extraMessage;
	}
	
	/**
	 * Gets fare.
	 * 
	 * @return fare
	 */
	public String getFare() {
		return fare;
	}
	
	/**
	 * Gets maximum directions.
	 * 
	 * @return maximum directions
	 */
	public Integer getMaxDirections() {
		return maxDirections;
	}
	
	/**
	 * Gets operating hour 1.
	 * 
	 * @return operating hour 1
	 */
	public String getOperatingHour1() {
		return operatingHour1;
	}
	
	/**
	 * Gets operating hour 2.
	 * 
	 * @return operating hour 2
	 */
	public String getOperatingHour2() {
		return operatingHour2;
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
	 * Sets value to property 'busStops'.
	 * 
	 * @param busStops
	 *            value to assign to property 'busStops'
	 */
	public void setBusStops(PremiumBusServiceBusStop[] busStops) {
		this.busStops = busStops;
		addProperty("busStops", this.busStops);
	}
	
	/**
	 * Sets value to property 'description'.
	 * 
	 * @param description
	 *            value to assign to property 'description'
	 */
	public void setDescription(String description) {
		this.description = description;
		addProperty("description", this.description);
	}
	
	/**
	 * Sets value to property 'directionName'.
	 * 
	 * @param directionName
	 *            value to assign to property 'directionName'
	 */
	public void setDirectionName(String directionName) {
		this.directionName = directionName;
		addProperty("directionName", this.directionName);
	}
	
	/**
	 * Sets value to property 'distanceToNearestStop'.
	 * 
	 * @param distanceToNearestStop
	 *            value to assign to property 'distanceToNearestStop'
	 */
	public void setDistanceToNearestStop(Integer distanceToNearestStop) {
		this.distanceToNearestStop = distanceToNearestStop;
		addProperty("distanceToNearestStop", this.distanceToNearestStop);
	}
	
	/**
	 * Sets value to property 'extraMessage'.
	 * 
	 * @param extraMessage
	 *            value to assign to property 'extraMessage'
	 */
	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
		addProperty("extraMessage", this.extraMessage);
	}
	
	/**
	 * Sets value to property 'fare'.
	 * 
	 * @param fare
	 *            value to assign to property 'fare'
	 */
	public void setFare(String fare) {
		this.fare = fare;
		addProperty("fare", this.fare);
	}
	
	/**
	 * Sets value to property 'maxDirections'.
	 * 
	 * @param maxDirections
	 *            value to assign to property 'maxDirections'
	 */
	public void setMaxDirections(Integer maxDirections) {
		this.maxDirections = maxDirections;
		addProperty("maxDirections", this.maxDirections);
	}
	
	/**
	 * Sets value to property 'operatingHour1'.
	 * 
	 * @param operatingHour1
	 *            value to assign to property 'operatingHour1'
	 */
	public void setOperatingHour1(String operatingHour1) {
		this.operatingHour1 = operatingHour1;
		addProperty("operatingHour1", this.operatingHour1);
	}
	
	/**
	 * Sets value to property 'operatingHour2'.
	 * 
	 * @param operatingHour2
	 *            value to assign to property 'operatingHour2'
	 */
	public void setOperatingHour2(String operatingHour2) {
		this.operatingHour2 = operatingHour2;
		addProperty("operatingHour2", this.operatingHour2);
	}
}
