/*
 * Holds one text line, lineString, for a description detail entry. fromSoapResponse reads that
 * single property into a new instance, and setLineString both stores the value and hands it to the
 * inherited addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CoeInfoDescriptionDetail extends m implements SoapDeserializable {
	public CoeInfoDescriptionDetail(String namespace) {
		super(namespace, "CoeInfoDescriptionDetail");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		CoeInfoDescriptionDetail entity = new CoeInfoDescriptionDetail(namespace);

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
