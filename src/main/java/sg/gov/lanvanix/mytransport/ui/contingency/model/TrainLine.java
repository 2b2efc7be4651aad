package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TrainLine")
public class TrainLine {
    public static final String COLUMN_TRAIN_LINE_SHORT = "shortName";
    public static final String COLUMN_TRAIN_LINE_ROUTE = "route";
    public static final String COLUMN_TRAIN_LINE_STATUS = "trainStatus";
    public static final String COLUMN_TRAIN_LINE_LONG = "longName";

    /**
     * Assigned by the database on insert. Objects parsed by Gson keep 0 until they are created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @SerializedName("long_name")
    @DatabaseField
    private String longName;

    @SerializedName("route")
    @DatabaseField
    private String route;

    @SerializedName("short_name")
    @DatabaseField
    private String shortName;

    /**
     * The JSON key "status" is stored in the column trainStatus, which COLUMN_TRAIN_LINE_STATUS
     * names.
     */
    @SerializedName("status")
    @DatabaseField
    private String trainStatus;

    /**
     * displayCode and recovered are not stored. After a load, displayCode is null and recovered is
     * false.
     */
    private String displayCode;

    private boolean recovered;

    /**
     * @return the displayCode
     */
    public String getDisplayCode() {
        return displayCode;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the longName
     */
    public String getLongName() {
        return longName;
    }

    /**
     * @return the route
     */
    public String getRoute() {
        return route;
    }

    /**
     * @return the shortName
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * @return the trainStatus
     */
    public String getTrainStatus() {
        return trainStatus;
    }

    /**
     * @return the recovered
     */
    public boolean isRecovered() {
        return recovered;
    }

    /**
     * @param displayCode
     *            the displayCode to set
     */
    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param longName
     *            the longName to set
     */
    public void setLongName(String longName) {
        this.longName = longName;
    }

    /**
     * @param recovered
     *            the recovered to set
     */
    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }

    /**
     * @param route
     *            the route to set
     */
    public void setRoute(String route) {
        this.route = route;
    }

    /**
     * @param shortName
     *            the shortName to set
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * @param trainStatus
     *            the trainStatus to set
     */
    public void setTrainStatus(String trainStatus) {
        this.trainStatus = trainStatus;
    }
}
