package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A school near a train station (JSON "seab_school" of a station), shown on exam days. The values
 * are kept as text as they come in the data: distance in km from the station, school type "S"
 * (secondary) or "J" (junior college), the school's position and the street view position.
 */
@DatabaseTable(tableName = "SeabSchool")
public class SeabSchool {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    @SerializedName("name")
    private String name;

    @DatabaseField
    @SerializedName("address")
    private String address;

    @DatabaseField
    @SerializedName("postal_code")
    private String postal;

    @DatabaseField
    @SerializedName("distance")
    private String distance;

    @DatabaseField
    @SerializedName("school_type")
    private String schoolType;

    @DatabaseField
    @SerializedName("latitude")
    private String latitude;

    @DatabaseField
    @SerializedName("longitude")
    private String longitude;

    @DatabaseField
    @SerializedName("street_lat")
    private String streetLat;

    @DatabaseField
    @SerializedName("street_long")
    private String streetLong;

    /**
     * The owning station (its seabSchool collection); only its id is stored.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private ContingencyTrainStation station;

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPostal() {
        return postal;
    }

    public String getSchoolType() {
        return schoolType;
    }

    public String getStreetLat() {
        return streetLat;
    }

    public String getStreetLong() {
        return streetLong;
    }

    public void setStation(ContingencyTrainStation station) {
        this.station = station;
    }
}
