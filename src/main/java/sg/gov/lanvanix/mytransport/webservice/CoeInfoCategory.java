/*
 * Maps one category from a response into a new instance: a label, a qpValue and a bid count, each
 * read by key. Each setter stores its value and passes it to the inherited addProperty under that
 * same key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CoeInfoCategory extends m implements SoapDeserializable {
	public CoeInfoCategory(String namespace) {
		super(namespace, "CoeInfoCategory");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		CoeInfoCategory entity = new CoeInfoCategory(namespace);

		// Map properties
		entity.setLabel(SoapPropertyReader.readString(response, "label"));
		entity.setQpValue(SoapPropertyReader.readString(response, "qpValue"));
		entity.setNumberOfBids(SoapPropertyReader.readInteger(response, "numberOfBids"));

		return entity;
	}

	public String getLabel() {
		return this.label;
	}

	public Integer getNumberOfBids() {
		return this.numberOfBids;
	}

	public String getQpValue() {
		return this.qpValue;
	}
	
	public void setLabel(String label) {
		this.label = label;
		this.addProperty("label", label);
	}

	public void setNumberOfBids(Integer numberOfBids) {
		this.numberOfBids = numberOfBids;
		this.addProperty("numberOfBids", numberOfBids);
	}

	public void setQpValue(String qpValue) {
		this.qpValue = qpValue;
		this.addProperty("qpValue", qpValue);
	}

	private String qpValue;

	/**
	 * Kept as an Integer rather than an int, so null can be stored and read back instead of
	 * defaulting to 0.
	 */
	private Integer numberOfBids;

	private String label;
}
