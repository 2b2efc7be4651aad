package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the exit point description.
 * 
 */
public class RailFareExitPointDescription extends m implements SoapDeserializable {
	/**
	 * The only field. This type exists so each description can be read as an element of a list.
	 */
	private String exitPointDescription;
	
	public RailFareExitPointDescription(String namespace) {
		super(namespace, "RailFareExitPointDescription");
	}
	
	/**
	 * Returns a new object holding just the description and leaves the receiver unchanged.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		RailFareExitPointDescription result = new RailFareExitPointDescription(namespace);
		result.setExitPointDescription(readString(propertyGroup, "exitPointDescription"));
		return result;
	}
	
	/**
	 * Gets exit point description.
	 * 
	 * @return exit point description
	 */
	public String getExitPointDescription() {
		return exitPointDescription;
	}
	
	/**
	 * Sets value to property 'exitPointDescription'.
	 * 
	 * @param exitPointDescription
	 *            value to assign to property 'exitPointDescription'
	 */
	public void setExitPointDescription(String exitPointDescription) {
		this.exitPointDescription = exitPointDescription;
		addProperty("exitPointDescription", this.exitPointDescription);
	}
}
