package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the route.
 * 
 */
public class Route extends m implements SoapDeserializable {
	/**
	 * Both values are kept as the text received. Length is not parsed as a number here, and the
	 * polyline is not decoded.
	 */
	private String length;
	private String polyline;
	
	public Route(String namespace) {
		super(namespace, "Route");
	}
	
	/**
	 * Returns a new route and leaves the receiver unchanged. Either field is null if no value was
	 * read for it.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		Route result = new Route(namespace);
		result.setLength(readString(propertyGroup, "length"));
		result.setPolyline(readString(propertyGroup, "polyline"));
		return result;
	}
	
	/**
	 * Gets route length.
	 * 
	 * @return route length
	 */
	public String getLength() {
		return length;
	}
	
	/**
	 * Gets route polyline.
	 * 
	 * @return route polyline
	 */
	public String getPolyline() {
		return polyline;
	}
	
	/**
	 * Sets value to property 'length'.
	 * 
	 * @param length
	 *            value to assign to property 'length'
	 */
	public void setLength(String length) {
		this.length = length;
		addProperty("length", this.length);
	}
	
	/**
	 * Sets value to property 'polyline'.
	 * 
	 * @param polyline
	 *            value to assign to property 'polyline'
	 */
	public void setPolyline(String polyline) {
		this.polyline = polyline;
		addProperty("polyline", this.polyline);
	}
}
