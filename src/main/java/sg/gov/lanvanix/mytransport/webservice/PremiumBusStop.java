package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readDouble;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readInteger;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the premium bus stop.
 * 
 */
public class PremiumBusStop extends m implements SoapDeserializable {
	private String busStopId;
	private String description;
	/**
	 * Held as a whole number here, while RailFare keeps its distance as a Double. Boxed, so it may
	 * be null.
	 */
	private Integer distance;
	/**
	 * Free text passed through unchanged.
	 */
	private String extraMessage;
	private Double latitude;
	private Double longitude;
	
	public PremiumBusStop(String namespace) {
		super(namespace, "PremiumBusStop");
	}
	
	/**
	 * Builds a new stop from the response group and leaves the receiver unchanged. Every setter
	 * both stores the value and calls addProperty with the name the value was read under.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		PremiumBusStop result = new PremiumBusStop(namespace);
		result.setBusStopId(readString(propertyGroup, "busStopId"));
		result.setDescription(readString(propertyGroup, "description"));
		result.setLongitude(readDouble(propertyGroup, "longitude"));
		result.setLatitude(readDouble(propertyGroup, "latitude"));
		result.setDistance(readInteger(propertyGroup, "distance"));
		result.setExtraMessage(readString(propertyGroup, "extraMessage"));
		return result;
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
}
