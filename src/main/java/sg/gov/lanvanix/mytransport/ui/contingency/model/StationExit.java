package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Each annotated field serves both purposes: Gson reads it from JSON and ORMLite stores it as a
 * column named after the field.
 */
@DatabaseTable(tableName = "StationExit")
public class StationExit {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    @SerializedName("exit_point")
    private String exitPoint;

    /**
     * The JSON key "leading_tos" is stored in the column direction.
     */
    @DatabaseField
    @SerializedName("leading_tos")
    private String direction;

    /**
     * Boxed Double, so a missing coordinate stays null. Unboxing it to double throws
     * NullPointerException.
     */
    @DatabaseField
    @SerializedName("latitude")
    private Double latitude;

    @DatabaseField
    @SerializedName("longitude")
    private Double longitude;

    private List<String> roads;

    /**
     * Only the station's id is stored. On query, foreignAutoRefresh loads the station, going at
     * most 3 foreign levels deep.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private ContingencyTrainStation station;

    /**
     * @return the direction
     */
    public String getDirection() {
        return direction;
    }

    /**
     * @return the exitPoint
     */
    public String getExitPoint() {
        return exitPoint;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * @return the longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @return the roads
     */
    public List<String> getRoads() {
        return roads;
    }

    /**
     * @return the station
     */
    public ContingencyTrainStation getStation() {
        return station;
    }

    /**
     * @param direction
     *            the direction to set
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * @param exitPoint
     *            the exitPoint to set
     */
    public void setExitPoint(String exitPoint) {
        this.exitPoint = exitPoint;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * @param roads
     *            the roads to set
     */
    public void setRoads(List<String> roads) {
        this.roads = roads;
    }

    /**
     * @param station
     *            the station to set
     */
    public void setStation(ContingencyTrainStation station) {
        this.station = station;
    }
}
