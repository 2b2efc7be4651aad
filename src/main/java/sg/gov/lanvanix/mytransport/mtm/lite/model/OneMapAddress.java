/*
 * Holds one address match read from a SOAP response. fromSoapResponse is called on a template
 * instance and returns a new object, filled from the response's searchVal, latitude and longitude
 * properties, that carries the template's namespace.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

/**
 * One result of an address lookup: the matched address text and its coordinates.
 */
public class OneMapAddress extends m implements SoapResponseMapper {

    private String searchVal;
    private double latitude;
    private double longitude;

    public OneMapAddress(String modelNamespace) {
        super(modelNamespace, "OneMapAddress");
    }

    @Override
    public SoapResponseMapper fromSoapResponse(m soapResponse) {
        // The template itself is never filled, so one template can map many responses in turn.
        OneMapAddress address = new OneMapAddress(this.namespace);
        address.searchVal = SoapPropertyReader.getStringProperty(soapResponse, "searchVal");
        address.latitude = SoapPropertyReader.getDoubleProperty(soapResponse, "latitude");
        address.longitude = SoapPropertyReader.getDoubleProperty(soapResponse, "longitude");
        return address;
    }

    public String getSearchVal() {
        return searchVal;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
