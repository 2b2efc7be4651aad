/*
 * Wraps one text line, lineString, read from a response. fromSoapResponse copies it into a new
 * instance through setLineString, which stores it and passes it to the inherited addProperty under
 * the key "lineString".
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CoeInfoDescription extends m implements SoapDeserializable {
	public CoeInfoDescription(String namespace) {
		super(namespace, "CoeInfoDescription");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		CoeInfoDescription entity = new CoeInfoDescription(namespace);

		// Map properties
		entity.setLineString(SoapPropertyReader.readString(response, "lineString"));

		return entity;
	}

	public String getLineString() {
		return this.lineString;
	}
	
	public void setLineString(String lineString) {
		this.lineString = lineString;
		this.addProperty("lineString", lineString);
	}

	private String lineString;
}
