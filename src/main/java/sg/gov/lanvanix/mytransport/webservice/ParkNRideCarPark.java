/*
 * Holds one car park record with a string id, name, owner and a pair of coordinates.
 * fromSoapResponse reads each of the five values by key from a SOAP object through
 * SoapPropertyReader and passes it to the matching setter on a new instance. Every setter stores
 * its value in the field and also hands it to addProperty under a key equal to the field name, so
 * fields and properties are only ever written together.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

/**
 * Fields are boxed types, so each one stays null until its setter runs.
 */
public class ParkNRideCarPark extends m implements SoapDeserializable {

    private String carParkId;
    private String name;
    private String owner;
    private Double longitude;
    private Double latitude;

    /**
     * Every instance gets the same fixed type name; only the namespace differs between instances.
     */
    public ParkNRideCarPark(final String namespace) {
        super(namespace, "ParkNRideCarPark");
    }

    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        // Builds a new object rather than filling this one, so the receiver is not changed and
        // only its namespace is used.
        final ParkNRideCarPark parkNRideCarPark = new ParkNRideCarPark(namespace);
        parkNRideCarPark.setCarParkId(SoapPropertyReader.readString(soapObject, "carParkId"));
        parkNRideCarPark.setName(SoapPropertyReader.readString(soapObject, "name"));
        parkNRideCarPark.setOwner(SoapPropertyReader.readString(soapObject, "owner"));
        parkNRideCarPark.setLongitude(SoapPropertyReader.readDouble(soapObject, "longitude"));
        parkNRideCarPark.setLatitude(SoapPropertyReader.readDouble(soapObject, "latitude"));
        return parkNRideCarPark;
    }

    public String getCarParkId() {
        return carParkId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Assigning a field directly instead would change only what the getter returns, without the
     * matching addProperty call.
     */
    public void setCarParkId(final String carParkId) {
        this.carParkId = carParkId;
        this.addProperty("carParkId", carParkId);
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
        this.addProperty("latitude", latitude);
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
        this.addProperty("longitude", longitude);
    }

    public void setName(final String name) {
        this.name = name;
        this.addProperty("name", name);
    }

    public void setOwner(final String owner) {
        this.owner = owner;
        this.addProperty("owner", owner);
    }

}
