/*
 * Wraps one line of taxi operator detail text; fromSoapResponse reads "lineString" into a new
 * object, and the setter also passes it to addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TaxiOperatorDetailContent extends m implements SoapDeserializable {
	
	private String lineString;
	
	public TaxiOperatorDetailContent(String namespace) {
		super(namespace, "TaxiOperatorDetailContent");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		TaxiOperatorDetailContent output = new TaxiOperatorDetailContent(namespace);
		// TaxiOperatorDetail supplies an instance of this class as the readList template for its
		// contents.
		output.setLineString(SoapPropertyReader.readString(result, "lineString"));
		return output;
	}

	public String getLineString() {
		return lineString;
	}

	public void setLineString(String lineString) {
		this.lineString = lineString;
		this.addProperty("lineString", lineString);
	}
}
