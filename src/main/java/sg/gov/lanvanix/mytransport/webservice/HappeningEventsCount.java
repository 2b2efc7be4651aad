/*
 * Carries a single Integer "count" from a SOAP object of type "HappeningEventsCount".
 * fromSoapResponse reads it into a new instance through setCount, which also adds it as a ksoap2
 * property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class HappeningEventsCount extends SoapObject implements SoapDeserializable {
    /**
     * Boxed, so getCount returns null until setCount has run.
     */
    private Integer count;

    public HappeningEventsCount(String namespace) {
        super(namespace, "HappeningEventsCount");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        HappeningEventsCount result = new HappeningEventsCount(namespace);
        result.setCount(SoapPropertyReader.readInteger(response, "count"));
        return result;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
        addProperty("count", count);
    }
}
