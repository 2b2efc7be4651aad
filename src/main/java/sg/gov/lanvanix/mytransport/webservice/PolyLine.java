/*
 * Holds one "encoding" string for SOAP type "CyclingPathPolyLine", kept as received without
 * decoding. CyclingPath reads both its path and park-connector overlay arrays with this type.
 * fromSoapResponse copies the string into a new instance via setEncoding, which also adds it as a
 * ksoap2 property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class PolyLine extends SoapObject implements SoapDeserializable {
    private String encoding;

    public PolyLine(String namespace) {
        super(namespace, "CyclingPathPolyLine");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        PolyLine result = new PolyLine(namespace);
        result.setEncoding(SoapPropertyReader.readString(response, "encoding"));
        return result;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
        addProperty("encoding", encoding);
    }
}
