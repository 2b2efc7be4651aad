package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readDouble;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the premium bus service bus stop.
 * 
 */
public class PremiumBusServiceBusStop extends m implements SoapDeserializable {
	private String busStopId;
	private String description;
	/**
	 * Boxed, so null is possible; check before unboxing to double.
	 */
	private Double latitude;
	private Double longitude;
	
	public PremiumBusServiceBusStop(String namespace) {
		super(namespace, "PremiumBusServiceBusStop");
	}
	
	/**
	 * Returns a new stop and leaves the receiver unchanged. Longitude is read before latitude. The
	 * order only affects the order of the addProperty calls.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		PremiumBusServiceBusStop result = new PremiumBusServiceBusStop(namespace);
		result.setBusStopId(readString(propertyGroup, "busStopId"));
		result.setDescription(readString(propertyGroup, "description"));
		result.setLongitude(readDouble(propertyGroup, "longitude"));
		result.setLatitude(readDouble(propertyGroup, "latitude"));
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
