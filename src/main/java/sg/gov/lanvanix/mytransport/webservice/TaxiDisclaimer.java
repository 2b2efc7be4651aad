/*
 * Wraps a single disclaimer string from a SOAP reply: fromSoapResponse reads "disclaimer" into a
 * new object, and setDisclaimer stores it and passes it to addProperty under that name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TaxiDisclaimer extends m implements SoapDeserializable {
	
	private String disclaimer;
	
	public TaxiDisclaimer(String namespace) {
		super(namespace, "TaxiDisclaimer");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		TaxiDisclaimer output = new TaxiDisclaimer(namespace);
		output.setDisclaimer(SoapPropertyReader.readString(result, "disclaimer"));
		return output;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
		this.addProperty("disclaimer", disclaimer);
	}
}
