package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readDouble;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readInteger;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readList;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the regular bus stop.
 * 
 */
public class RegularBusStop2 extends m implements SoapDeserializable {
	/**
	 * Filled last in fromSoapResponse. It is a zero-length array, never null, when built from a
	 * response.
	 */
	private RegularBusStopBusService[] busServices;
	private String busStopId;
	private String description;
	/**
	 * Whole-number distance, boxed, so null must be checked before unboxing.
	 */
	private Integer distance;
	private String extraMessage;
	private Double latitude;
	private Double longitude;
	private String streetName;
	
	/**
	 * The type name given to the superclass is "RegularBusStop", not the class name.
	 */
	public RegularBusStop2(String namespace) {
		super(namespace, "RegularBusStop");
	}
	
	/**
	 * Returns a new stop and leaves the receiver unchanged. Scalar fields are read first and the
	 * nested list of services last.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		RegularBusStop2 result = new RegularBusStop2(namespace);
		result.setBusStopId(readString(propertyGroup, "busStopId"));
		result.setDescription(readString(propertyGroup, "description"));
		result.setStreetName(readString(propertyGroup, "streetName"));
		result.setLongitude(readDouble(propertyGroup, "longitude"));
		result.setLatitude(readDouble(propertyGroup, "latitude"));
		result.setExtraMessage(readString(propertyGroup, "extraMessage"));
		result.setDistance(readInteger(propertyGroup, "distance"));
		// A fresh RegularBusStopBusService is the element template. An empty collection gives a
		// zero-length array, and a wrong element type makes toArray throw ArrayStoreException.
		result.setBusServices((RegularBusStopBusService[]) readList(propertyGroup, new RegularBusStopBusService(namespace), "busServices").toArray(new RegularBusStopBusService[0]));
		return result;
	}
	
	/**
	 * Gets list of bus services at the bus stop.
	 * 
	 * @return list of bus services at the bus stop
	 */
	public RegularBusStopBusService[] getBusServices() {
		return busServices;
	}
	
	/**
	 * Gets bus stop Id.
	 * 
	 * @return bus stop Id
	 */
	public String getBusStopId() {
		return busStopId;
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
	 * Gets distance to bus stop.
	 * 
	 * @return distance to bus stop
	 */
	public Integer getDistance() {
		return distance;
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
	 * Gets latitude value.
	 * 
	 * @return latitude value
	 */
	public Double getLatitude() {
		return latitude;
	}
	
	/**
	 * Gets longitude value.
	 * 
	 * @return longitude value
	 */
	public Double getLongitude() {
		return longitude;
	}
	
	/**
	 * Gets street name.
	 * 
	 * @return street name
	 */
	public String getStreetName() {
		return streetName;
	}
	
	/**
	 * Sets value to property 'busServices'.
	 * 
	 * @param busServices
	 *            value to assign to property 'busServices'
	 */
	public void setBusServices(RegularBusStopBusService[] busServices) {
		this.busServices = busServices;
		addProperty("busServices", this.busServices);
	}
	
	/**
	 * Sets value to property 'busStopId'.
	 * 
	 * @param busStopId
	 *            value to assign to property 'busStopId'
	 */
	public void setBusStopId(String busStopId) {
		this.busStopId = busStopId;
		addProperty("busStopId", this.busStopId);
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
	 * Sets value to property 'distance'.
	 * 
	 * @param distance
	 *            value to assign to property 'distance'
	 */
	public void setDistance(Integer distance) {
		this.distance = distance;
		addProperty("distance", this.distance);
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
	 * Sets value to property 'latitude'.
	 * 
	 * @param latitude
	 *            value to assign to property 'latitude'
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
		addProperty("latitude", this.latitude);
	}
	
	/**
	 * Sets value to property 'longitude'.
	 * 
	 * @param longitude
	 *            value to assign to property 'longitude'
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
		addProperty("longitude", this.longitude);
	}
	
	/**
	 * Sets value to property 'streetName'.
	 * 
	 * @param streetName
	 *            value to assign to property 'streetName'
	 */
	public void setStreetName(String streetName) {
		this.streetName = streetName;
		addProperty("streetName", this.streetName);
	}
}
