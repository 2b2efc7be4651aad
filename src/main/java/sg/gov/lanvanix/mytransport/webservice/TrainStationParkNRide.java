/*
 * Holds one location string for TrainStation's parkNRideNearby array, rebuilt from a SOAP object
 * by reading the location key and applying it through setLocation, which also calls addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TrainStationParkNRide extends m implements SoapDeserializable {

    private String location;

    public TrainStationParkNRide(final String namespace) {
        super(namespace, "TrainStationParkNRide");
    }

    /**
     * Only the receiver's namespace is used; the new instance takes its location from soapObject.
     */
    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        final TrainStationParkNRide trainStationParkNRide = new TrainStationParkNRide(namespace);
        trainStationParkNRide.setLocation(SoapPropertyReader.readString(soapObject, "location"));
        return trainStationParkNRide;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
        this.addProperty("location", location);
    }
}
