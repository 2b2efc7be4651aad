package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

/**
 * Gson and ORMLite model. Fields carrying both annotations are parsed from JSON and stored.
 * Unannotated fields are held only in memory.
 */
@DatabaseTable(tableName = "SubStation")
public class SubStation {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The JSON key "code" is stored in the column stationTo.
     */
    @SerializedName("code")
    @DatabaseField
    private String stationTo;

    /**
     * stationToName and stationToCode have no annotations, so they are not stored. After loading
     * from the database they are null until set.
     */
    private String stationToName;

    private String stationToCode;

    @SerializedName("type")
    @DatabaseField
    private String stationType;

    /**
     * Only the parent station's id is stored. On query it is refreshed, at most 3 foreign levels
     * deep.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private ContingencyTrainStation station;

    /**
     * Gson fills this from "bus_stops". ORMLite fills it from BusStop rows whose foreign field
     * points at this SubStation, so BusStop needs a foreign field of this type.
     */
    @SerializedName("bus_stops")
    @ForeignCollectionField
    private Collection<BusStop> stops;

    /**
     * Has no annotations, so ORMLite never persists it and it is null after a load.
     */
    private List<BusStop> exStops;

    /**
     * @return the exStops
     */
    public List<BusStop> getExStops() {
        return exStops;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the station
     */
    public ContingencyTrainStation getStation() {
        return station;
    }

    /**
     * @return the stationTo
     */
    public String getStationTo() {
        return stationTo;
    }

    /**
     * @return the stationToCode
     */
    public String getStationToCode() {
        return stationToCode;
    }

    /**
     * @return the stationToName
     */
    public String getStationToName() {
        return stationToName;
    }

    /**
     * @return the stationType
     */
    public String getStationType() {
        return stationType;
    }

    /**
     * @return the stops
     */
    public Collection<BusStop> getStops() {
        return stops;
    }

    /**
     * @param exStops
     *            the exStops to set
     */
    public void setExStops(List<BusStop> exStops) {
        this.exStops = exStops;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param station
     *            the station to set
     */
    public void setStation(ContingencyTrainStation station) {
        this.station = station;
    }

    /**
     * @param stationTo
     *            the stationTo to set
     */
    public void setStationTo(String stationTo) {
        this.stationTo = stationTo;
    }

    /**
     * @param stationToCode
     *            the stationToCode to set
     */
    public void setStationToCode(String stationToCode) {
        this.stationToCode = stationToCode;
    }

    /**
     * @param stationToName
     *            the stationToName to set
     */
    public void setStationToName(String stationToName) {
        this.stationToName = stationToName;
    }

    /**
     * @param stationType
     *            the stationType to set
     */
    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    /**
     * @param stops
     *            the stops to set
     */
    public void setStops(Collection<BusStop> stops) {
        this.stops = stops;
    }
}
