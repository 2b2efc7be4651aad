/*
 * Holds one rate band of a gantry (a start time, an end time and a rate) as a ksoap2 SoapObject
 * whose SOAP type name is "ErpGantryErpRate" rather than the class name. ErpGantry creates one
 * with its own namespace and passes it to SoapPropertyReader.readList. fromSoapResponse reads one
 * response object into a new instance, and each setter mirrors its value as an appended SOAP
 * property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ErpRate extends SoapObject implements SoapDeserializable {
	private Double rate;
    private String timeRangeEnd;
    private String timeRangeStart;

	public ErpRate(String namespace) {
		super(namespace, "ErpGantryErpRate");
	}

	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		ErpRate result = new ErpRate(namespace);
		result.setTimeRangeStart(SoapPropertyReader.readString(soapResponse, "timeRangeStart"));
		result.setTimeRangeEnd(SoapPropertyReader.readString(soapResponse, "timeRangeEnd"));
		result.setRate(SoapPropertyReader.readDouble(soapResponse, "rate"));
		return result;
	}

	public Double getRate() {
		return rate;
	}

	public String getTimeRangeEnd() {
		return timeRangeEnd;
	}

	public String getTimeRangeStart() {
		return timeRangeStart;
	}

	public void setRate(Double rate) {
		this.rate = rate;
		addProperty("rate", rate);
	}

	public void setTimeRangeEnd(String timeRangeEnd) {
		this.timeRangeEnd = timeRangeEnd;
		addProperty("timeRangeEnd", timeRangeEnd);
	}

	public void setTimeRangeStart(String timeRangeStart) {
		this.timeRangeStart = timeRangeStart;
		addProperty("timeRangeStart", timeRangeStart);
	}
}
