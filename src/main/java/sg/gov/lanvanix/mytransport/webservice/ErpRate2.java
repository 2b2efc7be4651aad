/*
 * Holds one rate row of a gantry: start and end time strings and a Double rate, read from a SOAP
 * object of type "OpErpGantryErpRate". ErpGantry2 builds its array of these through readList.
 * fromSoapResponse fills a new instance, and each setter both stores its field and adds a ksoap2
 * property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ErpRate2 extends SoapObject implements SoapDeserializable {
    /**
     * Times are kept as raw strings and are neither parsed nor range-checked here, so a start
     * later than its end is not rejected.
     */
    private String timeRangeStart;
    private String timeRangeEnd;
    private Double rate;

    public ErpRate2(String namespace) {
        super(namespace, "OpErpGantryErpRate");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        ErpRate2 result = new ErpRate2(namespace);
        result.setTimeRangeStart(SoapPropertyReader.readString(response, "timeRangeStart"));
        result.setTimeRangeEnd(SoapPropertyReader.readString(response, "timeRangeEnd"));
        result.setRate(SoapPropertyReader.readDouble(response, "rate"));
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
