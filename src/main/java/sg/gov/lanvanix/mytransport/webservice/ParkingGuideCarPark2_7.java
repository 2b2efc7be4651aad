/*
 * Holds a parking guide car park record with the same thirteen fields as ParkingGuideCarPark, but
 * with the id kept as a String and the type name ParkingGuideCarPark2_7. fromSoapResponse reads
 * each value by key from a SOAP object through SoapPropertyReader and passes it to its setter on a
 * new instance. Every setter stores the value and forwards it to addProperty under the field's own
 * name, and since the fields are private and only setters assign them, field and property are set
 * together.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class ParkingGuideCarPark2_7 extends m implements SoapDeserializable {
    /**
     * Public constant holding the literal hdb, available to any code that uses this type.
     */
    public static final String HDB = "hdb";
    
    /**
     * String id read with readString; code handling both this type and ParkingGuideCarPark must
     * cope with an Integer id in one and a String id in the other.
     */
    private String carParkId;
    private String name;
    private Integer availableSlots;
    private Boolean cepasEnabled;
    private Double longitude;
    private Double latitude;
    private String weekDayEarlyRates;
    private String weekDayLateRates;
    private String satRates;
    private String sunPhRates;
    private Integer distance;
    private String extraMessage;
    private String source;

    /**
     * The type name passed here differs from the one ParkingGuideCarPark passes, so instances of
     * the two classes carry different names.
     */
    public ParkingGuideCarPark2_7(String namespace) {
        super(namespace, "ParkingGuideCarPark2_7");
    }

    @Override
    public SoapDeserializable fromSoapResponse(m soapObject) {
        final ParkingGuideCarPark2_7 parkingGuideCarPark = new ParkingGuideCarPark2_7(namespace);
        // Same carParkId key as in ParkingGuideCarPark, but the value is read as a string here.
        parkingGuideCarPark.setCarParkId(SoapPropertyReader.readString(soapObject, "carParkId"));
        parkingGuideCarPark.setName(SoapPropertyReader.readString(soapObject, "name"));
        // Reader methods follow field types: readInteger for availableSlots and distance,
        // readBoolean for cepasEnabled, readDouble for the coordinates and readString for the
        // other eight fields.
        parkingGuideCarPark.setAvailableSlots(SoapPropertyReader.readInteger(soapObject, "availableSlots"));
        parkingGuideCarPark.setCepasEnabled(SoapPropertyReader.readBoolean(soapObject, "cepasEnabled"));
        // Longitude is applied before latitude, so addProperty sees them in that order.
        parkingGuideCarPark.setLongitude(SoapPropertyReader.readDouble(soapObject, "longitude"));
        parkingGuideCarPark.setLatitude(SoapPropertyReader.readDouble(soapObject, "latitude"));
        parkingGuideCarPark.setWeekDayEarlyRates(SoapPropertyReader.readString(soapObject, "weekDayEarlyRates"));
        parkingGuideCarPark.setWeekDayLateRates(SoapPropertyReader.readString(soapObject, "weekDayLateRates"));
        parkingGuideCarPark.setSatRates(SoapPropertyReader.readString(soapObject, "satRates"));
        parkingGuideCarPark.setSunPhRates(SoapPropertyReader.readString(soapObject, "sunPhRates"));
        parkingGuideCarPark.setDistance(SoapPropertyReader.readInteger(soapObject, "distance"));
        parkingGuideCarPark.setExtraMessage(SoapPropertyReader.readString(soapObject, "extraMessage"));
        parkingGuideCarPark.setSource(SoapPropertyReader.readString(soapObject, "source"));

        // The declared return type is the interface, so a caller needs a cast to
        // ParkingGuideCarPark2_7 to reach the getters.
        return parkingGuideCarPark;
    }

    public Integer getAvailableSlots() {
        return availableSlots;
    }

    public String getCarParkId() {
        return carParkId;
    }

    public Boolean getCepasEnabled() {
        return cepasEnabled;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Overrides a getName declared by a supertype, returning the name read from the response.
     */
    @Override
    public String getName() {
        return name;
    }

    public String getSatRates() {
        return satRates;
    }

    public String getSource() {
        return source;
    }

    public String getSunPhRates() {
        return sunPhRates;
    }

    public String getWeekDayEarlyRates() {
        return weekDayEarlyRates;
    }

    public String getWeekDayLateRates() {
        return weekDayLateRates;
    }

    /**
     * Each setter writes the field and then calls addProperty with the same key; writing a field
     * any other way would skip the addProperty call.
     */
    public void setAvailableSlots(Integer availableSlots) {
        this.availableSlots = availableSlots;
        this.addProperty("availableSlots", availableSlots);
    }

    /**
     * Any String, including null, is stored and forwarded unchanged; no format check is made on
     * the id.
     */
    public void setCarParkId(String carParkId) {
        this.carParkId = carParkId;
        this.addProperty("carParkId", carParkId);
    }

    /**
     * Takes a Boolean, so null is kept as null rather than turned into false.
     */
    public void setCepasEnabled(Boolean cepasEnabled) {
        this.cepasEnabled = cepasEnabled;
        this.addProperty("cepasEnabled", cepasEnabled);
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
        this.addProperty("distance", distance);
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
        this.addProperty("extraMessage", extraMessage);
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
        this.addProperty("latitude", latitude);
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
        this.addProperty("longitude", longitude);
    }

    public void setName(String name) {
        this.name = name;
        this.addProperty("name", name);
    }

    public void setSatRates(String satRates) {
        this.satRates = satRates;
        this.addProperty("satRates", satRates);
    }

    public void setSource(String source) {
        this.source = source;
        this.addProperty("source", source);
    }

    public void setSunPhRates(String sunPhRates) {
        this.sunPhRates = sunPhRates;
        this.addProperty("sunPhRates", sunPhRates);
    }

    public void setWeekDayEarlyRates(String weekDayEarlyRates) {
        this.weekDayEarlyRates = weekDayEarlyRates;
        this.addProperty("weekDayEarlyRates", weekDayEarlyRates);
    }

    public void setWeekDayLateRates(String weekDayLateRates) {
        this.weekDayLateRates = weekDayLateRates;
        this.addProperty("weekDayLateRates", weekDayLateRates);
    }

}
