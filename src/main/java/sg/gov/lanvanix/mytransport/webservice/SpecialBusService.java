/*
 * Holds one special bus service read from a SOAP reply, with an array of directions as its nested
 * part. fromSoapResponse copies the scalar fields through SoapPropertyReader and hands readList a
 * SpecialBusServiceDirection template for the directions property; that class's own
 * fromSoapResponse reads operating hours, fare and stops the same way. Each setter stores its
 * value and passes it to addProperty under the same name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.List;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class SpecialBusService extends m implements SoapDeserializable {
	
	private String busServiceId;
	/**
	 * Boxed Integer read from the distanceToNearestStop property; null until
	 * setDistanceToNearestStop runs.
	 */
	private Integer distanceToNearestStop;
	private String description;
	private String extraMessage;
	private Integer maxDirections;
	private SpecialBusServiceDirection[] directions;
	
	public SpecialBusService(String namespace) {
		super(namespace, "SpecialBusService");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		SpecialBusService output = new SpecialBusService(namespace);
		output.setBusServiceId(SoapPropertyReader.readString(result, "busServiceId"));
		output.setDescription(SoapPropertyReader.readString(result, "description"));
		output.setMaxDirections(SoapPropertyReader.readInteger(result, "maxDirections"));
		// A fresh direction object is the template readList uses for elements of the repeated
		// directions property.
		List<?> directionsList = SoapPropertyReader.readList(result, new SpecialBusServiceDirection(namespace), "directions");
		// The list becomes a typed array sized to its length; maxDirections is read as its own
		// property and is not derived from this array's length.
		output.setDirections(directionsList.toArray(new SpecialBusServiceDirection[0]));
		output.setExtraMessage(SoapPropertyReader.readString(result, "extraMessage"));
		output.setDistanceToNearestStop(SoapPropertyReader.readInteger(result, "distanceToNearestStop"));
		return output;
	}

	public String getBusServiceId() {
		return busServiceId;
	}

	public String getDescription() {
		return description;
	}

	public SpecialBusServiceDirection[] getDirections() {
		return directions;
	}

	public Integer getDistanceToNearestStop() {
		return distanceToNearestStop;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public Integer getMaxDirections() {
		return maxDirections;
	}

	public void setBusServiceId(String busServiceId) {
		this.busServiceId = busServiceId;
		this.addProperty("busServiceId", busServiceId);
	}

	public void setDescription(String description) {
		this.description = description;
		this.addProperty("description", description);
	}

	public void setDirections(SpecialBusServiceDirection[] directions) {
		this.directions = directions;
		this.addProperty("directions", directions);
	}

	public void setDistanceToNearestStop(Integer distanceToNearestStop) {
		this.distanceToNearestStop = distanceToNearestStop;
		this.addProperty("distanceToNearestStop", distanceToNearestStop);
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
		this.addProperty("extraMessage", extraMessage);
	}

	public void setMaxDirections(Integer maxDirections) {
		this.maxDirections = maxDirections;
		this.addProperty("maxDirections", maxDirections);
	}
}
