/*
 * Holds one upcoming bus's details as parsed by Gson, whose SerializedName annotations map the
 * capitalised JSON keys onto fields. Coordinates and load stay as the text received, so callers
 * parse them themselves.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.google.gson.annotations.SerializedName;

public class BusArrivalData {

    @SerializedName("EstimatedArrival")
    private String estimatedArrival;

    @SerializedName("Feature")
    private String feature;

    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Load")
    private String load;

    @SerializedName("Longitude")
    private String longitude;

    /**
     * The JSON key Monitored fills this field, which is read through isPredicted. The feed must
     * match the annotation, not the field name.
     */
    @SerializedName("Monitored")
    private boolean predicted;

    @SerializedName("VehicleRef")
    private String vehicleRef;

    @SerializedName("VisitNumber")
    private String visitNumber;
    /**
     * Without an annotation, Gson matches only a key spelled arrivalTime; otherwise the field
     * keeps -1 until setArrivalTime stores a value.
     */
    private int arrivalTime = -1;

    /**
     * Gson can build instances through this no-arg constructor, which lets the -1 initializer run.
     */
    public BusArrivalData() {
    }

    public int getArrivalTime() {
        return arrivalTime;
    }

    public String getEstimatedArrival() {
        return this.estimatedArrival;
    }

    public String getFeature() {
        return this.feature;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLoad() {
        return this.load;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getVehicleRef() {
        return this.vehicleRef;
    }

    public String getVisitNumber() {
        return this.visitNumber;
    }

    public boolean isPredicted() {
        return this.predicted;
    }

    public void setArrivalTime(int arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setEstimatedArrival(String estimatedArrival) {
        this.estimatedArrival = estimatedArrival;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPredicted(boolean predicted) {
        this.predicted = predicted;
    }

    public void setVehicleRef(String vehicleRef) {
        this.vehicleRef = vehicleRef;
    }

    public void setVisitNumber(String visitNumber) {
        this.visitNumber = visitNumber;
    }

}
