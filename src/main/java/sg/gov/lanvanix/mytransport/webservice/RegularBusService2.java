package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readInteger;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the regular bus service.
 * 
 */
public class RegularBusService2 extends m implements SoapDeserializable {
	private String busServiceId;
	private String description;
	/**
	 * Boxed integers, so either may be null. Nothing here checks direction against maxDirections.
	 */
	private Integer direction;
	private String extraMessage;
	private Integer maxDirections;
	
	/**
	 * The type name given to the superclass is "RegularBusService", not the class name.
	 */
	public RegularBusService2(String namespace) {
		super(namespace, "RegularBusService");
	}
	
	/**
	 * Returns a new service and leaves the receiver unchanged. Direction and maxDirections are
	 * read before the text fields.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		RegularBusService2 result = new RegularBusService2(namespace);
		result.setBusServiceId(readString(propertyGroup, "busServiceId"));
		result.setDirection(readInteger(propertyGroup, "direction"));
		result.setMaxDirections(readInteger(propertyGroup, "maxDirections"));
		result.setDescription(readString(propertyGroup, "description"));
		result.setExtraMessage(readString(propertyGroup, "extraMessage"));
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
	 * Gets description.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets direction.
	 * 
	 * @return direction
	 */
	public Integer getDirection() {
		return direction;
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
	 * Gets maximum directions.
	 * 
	 * @return maximum directions
	 */
	public Integer getMaxDirections() {
		return maxDirections;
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
	 * Sets value to property 'direction'.
	 * 
	 * @param direction
	 *            value to assign to property 'direction'
	 */
	public void setDirection(Integer direction) {
		this.direction = direction;
		addProperty("direction", this.direction);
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
	 * Sets value to property 'maxDirections'.
	 * 
	 * @param maxDirections
	 *            value to assign to property 'maxDirections'
	 */
	public void setMaxDirections(Integer maxDirections) {
		this.maxDirections = maxDirections;
		addProperty("maxDirections", this.maxDirections);
	}
}
