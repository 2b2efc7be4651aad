/*
 * Holds a train station record: id, name, bicycle rack total, coordinates, distance, extra
 * message, isMrt and isLrt flags, colour and code, plus three nested arrays for parkNRideNearby,
 * exits and directions. fromSoapResponse reads each scalar through the SoapPropertyReader method
 * matching its type and each nested array through readList with a new element instance, converting
 * the list to a typed array. Every value reaches its field through a setter that also hands it to
 * addProperty under the field's name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TrainStation extends m implements SoapDeserializable {

    private Integer trainStationId;
    private String name;
    private Integer bicycleRacksTotal;
    /**
     * The three array fields hold the references built in fromSoapResponse or given to the
     * setters; no copies are made in this class.
     */
    private TrainStationParkNRide[] parkNRideNearby;
    private TrainStationExit[] exits;
    private TrainStationDirection[] directions;
    private Double longitude;
    private Double latitude;
    private String extraMessage;
    private Integer distance;
    /**
     * isMrt and isLrt are separate Boolean fields read independently; nothing here requires
     * exactly one of them to be true.
     */
    private Boolean isMrt;
    private Boolean isLrt;
    /**
     * Colour and code are kept as the strings read from the response, with no validation or
     * lookup.
     */
    private String stationColor;
    private String stationCode;

    public TrainStation(final String namespace) {
        super(namespace, "TrainStation");
    }

    /**
     * Builds a fresh TrainStation in the receiver's namespace; the receiver supplies nothing else
     * and is left unchanged.
     */
    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        final TrainStation trainStation = new TrainStation(namespace);
        trainStation.setTrainStationId(SoapPropertyReader.readInteger(soapObject, "trainStationId"));
        trainStation.setName(SoapPropertyReader.readString(soapObject, "name"));
        trainStation.setBicycleRacksTotal(SoapPropertyReader.readInteger(soapObject, "bicycleRacksTotal"));
        // Each nested list takes three steps: readList with a new element instance of that type,
        // toArray with a zero-length array, then the setter; if readList returns two exits, the
        // exits array has length 2, and for an empty list it has length 0.
        trainStation.setParkNRideNearby(
            (TrainStationParkNRide[])SoapPropertyReader.readList(soapObject,
                new TrainStationParkNRide(namespace),
                "parkNRideNearby")
                    .toArray(new TrainStationParkNRide[0]));
        // Exits and directions have different element types, so each readList call is given its
        // own new instance of the matching class.
        trainStation.setExits(
            (TrainStationExit[])SoapPropertyReader.readList(soapObject,
                new TrainStationExit(namespace),
                "exits")
                    .toArray(new TrainStationExit[0]));
        trainStation.setDirections(
            (TrainStationDirection[])SoapPropertyReader.readList(soapObject,
                new TrainStationDirection(namespace),
                "directions")
                    .toArray(new TrainStationDirection[0]));
        // Scalar reads resume after the arrays, with longitude applied before latitude.
        trainStation.setLongitude(SoapPropertyReader.readDouble(soapObject, "longitude"));
        trainStation.setLatitude(SoapPropertyReader.readDouble(soapObject, "latitude"));
        trainStation.setExtraMessage(SoapPropertyReader.readString(soapObject, "extraMessage"));
        trainStation.setDistance(SoapPropertyReader.readInteger(soapObject, "distance"));
        // Both flags are read with readBoolean and stored as returned, null included.
        trainStation.setIsMrt(SoapPropertyReader.readBoolean(soapObject, "isMrt"));
        trainStation.setIsLrt(SoapPropertyReader.readBoolean(soapObject, "isLrt"));
        trainStation.setStationColor(SoapPropertyReader.readString(soapObject, "stationColor"));
        trainStation.setStationCode(SoapPropertyReader.readString(soapObject, "stationCode"));
        return trainStation;
    }

    public Integer getBicycleRacksTotal() {
        return bicycleRacksTotal;
    }

    public TrainStationDirection[] getDirections() {
        return directions;
    }

    public Integer getDistance() {
        return distance;
    }

    public TrainStationExit[] getExits() {
        return exits;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public Boolean getIsLrt() {
        return isLrt;
    }

    public Boolean getIsMrt() {
        return isMrt;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Overrides a getName declared by a supertype, returning the station name read from the
     * response.
     */
    @Override
    public String getName() {
        return name;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationColor() {
        return stationColor;
    }

    public Integer getTrainStationId() {
        return trainStationId;
    }

    /**
     * Setters are the only writers of these fields, so each call after deserialization updates the
     * field and repeats the addProperty call for that key.
     */
    public void setBicycleRacksTotal(final Integer bicycleRacksTotal) {
        this.bicycleRacksTotal = bicycleRacksTotal;
        this.addProperty("bicycleRacksTotal", bicycleRacksTotal);
    }

    /**
     * The whole directions array goes to addProperty as one value under directions, not element by
     * element.
     */
    public void setDirections(final TrainStationDirection[] directions) {
        this.directions = directions;
        this.addProperty("directions", directions);
    }

    public void setDistance(final Integer distance) {
        this.distance = distance;
        this.addProperty("distance", distance);
    }

    public void setExits(final TrainStationExit[] exits) {
        this.exits = exits;
        this.addProperty("exits", exits);
    }

    public void setExtraMessage(final String extraMessage) {
        this.extraMessage = extraMessage;
        this.addProperty("extraMessage", extraMessage);
    }

    public void setIsLrt(final Boolean isLrt) {
        this.isLrt = isLrt;
        this.addProperty("isLrt", isLrt);
    }

    public void setIsMrt(final Boolean isMrt) {
        this.isMrt = isMrt;
        this.addProperty("isMrt", isMrt);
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

    /**
     * Like the other array setters, the same reference is both stored and passed to addProperty.
     */
    public void setParkNRideNearby(final TrainStationParkNRide[] parkNRideNearby) {
        this.parkNRideNearby = parkNRideNearby;
        this.addProperty("parkNRideNearby", parkNRideNearby);
    }

    public void setStationCode(final String stationCode) {
        this.stationCode = stationCode;
        this.addProperty("stationCode", stationCode);
    }

    public void setStationColor(final String stationColor) {
        this.stationColor = stationColor;
        this.addProperty("stationColor", stationColor);
    }

    /**
     * The id is an Integer here, read with readInteger in fromSoapResponse.
     */
    public void setTrainStationId(final Integer trainStationId) {
        this.trainStationId = trainStationId;
        this.addProperty("trainStationId", trainStationId);
    }
}
