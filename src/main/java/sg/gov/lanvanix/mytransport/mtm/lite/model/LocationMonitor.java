package sg.gov.lanvanix.mytransport.mtm.lite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the "LocationMonitor" table: one stop of a registered route that the trip alert
 * watches. count is the number of stops still left once the rider reaches this stop, type is the
 * view mode that stored it and routeId the step of the route it belongs to.
 */
@DatabaseTable(tableName = "LocationMonitor")
public class LocationMonitor {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String locationName;
    @DatabaseField
    private int type;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private String count;
    @DatabaseField
    private int routeId;

    public LocationMonitor() {
        // needed by ormlite
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }
}
