/*
 * Holds one taxi operator read from a SOAP reply: id, name, booking number and logo URL, all as
 * strings. fromSoapResponse reads each named property into a new object through the setters, and
 * each setter stores its value and passes it to addProperty under the same name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TaxiOperator extends m implements SoapDeserializable {
	
	private String operatorId;
	private String name;
	private String bookingNumber;
	private String logoUrl;
	
	public TaxiOperator(String namespace) {
		super(namespace, "TaxiOperator");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		TaxiOperator output = new TaxiOperator(namespace);
		output.setOperatorId(SoapPropertyReader.readString(result, "operatorId"));
		output.setName(SoapPropertyReader.readString(result, "name"));
		output.setBookingNumber(SoapPropertyReader.readString(result, "bookingNumber"));
		output.setLogoUrl(SoapPropertyReader.readString(result, "logoUrl"));
		return output;
	}

	public String getBookingNumber() {
		return bookingNumber;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Overrides the inherited getName, so on this type it returns the operator name field set by
	 * setName.
	 */
	@Override
	public String getName() {
		return name;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setBookingNumber(String bookingNumber) {
		this.bookingNumber = bookingNumber;
		this.addProperty("bookingNumber", bookingNumber);
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
		this.addProperty("logoUrl", logoUrl);
	}

	public void setName(String name) {
		this.name = name;
		this.addProperty("name", name);
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
		this.addProperty("operatorId", operatorId);
	}
}
