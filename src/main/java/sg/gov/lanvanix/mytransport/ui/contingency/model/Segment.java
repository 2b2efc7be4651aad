package sg.gov.lanvanix.mytransport.ui.contingency.model;

import com.google.gson.annotations.SerializedName;

public class Segment {
    /**
     * The JSON key "free_boarding_bus" fills a field named for stations, so look this field up by
     * its key.
     */
    @SerializedName("free_boarding_bus")
    private String freeBoardingStations;

    @SerializedName("shuttle_direction")
    private String shuttleDirection;

    @SerializedName("free_mrt_shuttle")
    private String freeMrtShuttle;

    @SerializedName("train_line")
    private String line;

    /**
     * The JSON key "direction" is read into towards, not into a field named direction.
     */
    @SerializedName("direction")
    private String towards;

    @SerializedName("affected_stations")
    private String affectedStations;

    /**
     * @return the freeBoardingStations
     */
    public String getFreeBoardingStations() {
        return freeBoardingStations;
    }

    /**
     * @return the shuttleDirection
     */
    public String getShuttleDirection() {
        return shuttleDirection;
    }

    /**
     * @return the freeMrtShuttle
     */
    public String getFreeMrtShuttle() {
        return freeMrtShuttle;
    }

    /**
     * @return the line
     */
    public String getLine() {
        return line;
    }

    /**
     * @return the towards
     */
    public String getTowards() {
        return towards;
    }

    /**
     * @return the affectedStations
     */
    public String getAffectedStations() {
        return affectedStations;
    }

    /**
     * @param freeBoardingStations
     *            the freeBoardingStations to set
     */
    public void setFreeBoardingStations(String freeBoardingStations) {
        this.freeBoardingStations = freeBoardingStations;
    }

    /**
     * @param shuttleDirection
     *            the shuttleDirection to set
     */
    public void setShuttleDirection(String shuttleDirection) {
        this.shuttleDirection = shuttleDirection;
    }

    /**
     * @param freeMrtShuttle
     *            the freeMrtShuttle to set
     */
    public void setFreeMrtShuttle(String freeMrtShuttle) {
        this.freeMrtShuttle = freeMrtShuttle;
    }

    /**
     * @param line
     *            the line to set
     */
    public void setLine(String line) {
        this.line = line;
    }

    /**
     * @param towards
     *            the towards to set
     */
    public void setTowards(String towards) {
        this.towards = towards;
    }

    /**
     * @param affectedStations
     *            the affectedStations to set
     */
    public void setAffectedStations(String affectedStations) {
        this.affectedStations = affectedStations;
    }
}
