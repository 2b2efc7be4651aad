/*
 * Holds one "lineString" text value for a SOAP object of type "CyclingPathBicycleRacksNearby".
 * CyclingPath decodes an array of these, and fromSoapResponse copies the value into a new instance
 * through setLineString, which also adds it as a ksoap2 property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class BicycleRacksNearby extends SoapObject implements SoapDeserializable {
    private String lineString;

    public BicycleRacksNearby(String namespace) {
        super(namespace, "CyclingPathBicycleRacksNearby");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        // Only the namespace comes from this instance; the response supplies the value.
        BicycleRacksNearby result = new BicycleRacksNearby(namespace);
        result.setLineString(SoapPropertyReader.readString(response, "lineString"));
        return result;
    }

    public String getLineString() {
        return lineString;
    }

    public void setLineString(String lineString) {
        this.lineString = lineString;
        addProperty("lineString", lineString);
    }
}
