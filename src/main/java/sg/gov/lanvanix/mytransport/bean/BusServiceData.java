/*
 * Gson target for one bus service at a stop. Annotations map the JSON keys onto fields, and the
 * keys NextBus, SubsequentBus and SubsequentBus3 each hold a nested BusArrivalData. A key missing
 * from the JSON leaves its field null, so callers must check the nested entries before reading
 * them.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.google.gson.annotations.SerializedName;

public class BusServiceData {

    /**
     * Unannotated, so Gson matches it only by the key directionRef.
     */
    private String directionRef;
    @SerializedName("DisplayedDestination")
    private String displayedDestination;

    @SerializedName("NextBus")
    private BusArrivalData nextBus;

    /**
     * The JSON key Status lands here and is read through getOperatingStatus.
     */
    @SerializedName("Status")
    private String operatingStatus;

    @SerializedName("Operator")
    private String operator;

    @SerializedName("OriginatingID")
    private String originatingId;
    @SerializedName("ServiceNo")
    private String serviceNo;

    @SerializedName("SubsequentBus")
    private BusArrivalData subsequentBus;

    @SerializedName("SubsequentBus3")
    private BusArrivalData subsequentBus3;

    @SerializedName("TerminatingID")
    private String terminatingId;

    /**
     * No-arg constructor through which Gson can create instances.
     */
    public BusServiceData() {
    }

    public String getDirectionRef() {
        return this.directionRef;
    }

    public String getDisplayedDestination() {
        return this.displayedDestination;
    }

    public BusArrivalData getNextBus() {
        return this.nextBus;
    }

    public String getOperatingStatus() {
        return this.operatingStatus;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getOriginatingId() {
        return this.originatingId;
    }

    public String getServiceNo() {
        return this.serviceNo;
    }

    public BusArrivalData getSubsequentBus() {
        return this.subsequentBus;
    }

    public BusArrivalData getSubsequentBus3() {
        return this.subsequentBus3;
    }

    public String getTerminatingId() {
        return this.terminatingId;
    }

    public void setDirectionRef(String directionRef) {
        this.directionRef = directionRef;
    }

    public void setDisplayedDestination(String displayedDestination) {
        this.displayedDestination = displayedDestination;
    }

    public void setNextBus(BusArrivalData nextBus) {
        this.nextBus = nextBus;
    }

    public void setOperatingStatus(String operatingStatus) {
        this.operatingStatus = operatingStatus;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOriginatingId(String originatingId) {
        this.originatingId = originatingId;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public void setSubsequentBus(BusArrivalData subsequentBus) {
        this.subsequentBus = subsequentBus;
    }

    public void setSubsequentBus3(BusArrivalData subsequentBus3) {
        this.subsequentBus3 = subsequentBus3;
    }

    public void setTerminatingId(String terminatingId) {
        this.terminatingId = terminatingId;
    }

}
