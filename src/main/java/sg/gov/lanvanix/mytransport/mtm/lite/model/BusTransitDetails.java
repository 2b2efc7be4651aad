/*
 * Plain mutable bean holding departure and arrival stop names and coordinates, line and vehicle
 * text, two stop counts and two boolean flags. Unlike the other models it has no base class and no
 * response mapping, so every value has to be set explicitly through its setters. Nothing validates
 * the fields or links them to each other. Unset fields keep Java defaults: 0 or 0.0 for numbers,
 * false for the flags and null for strings.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

public class BusTransitDetails
{
    /**
     * Arrival and departure coordinates are primitive doubles, so a coordinate that was never set
     * reads 0.0 rather than null.
     */
    private double arrivalLatitude;
    private double arrivalLongitude;
    private String arrivalStopName;
    private String color;
    /**
     * Set independently of noStops; the class keeps neither count within a range or relative to
     * the other.
     */
    private int currentStopsCount;
    private double departureLatitude;
    private double departureLongitude;
    private String depatureStopName;
    /**
     * Because of the is-prefix, the accessors are isDestinationReached() and
     * setDestinationReached(...), following the JavaBeans boolean naming convention, not
     * getIsDestinationReached.
     */
    private boolean isDestinationReached;
    private boolean isProximityRegistered;
    /**
     * lineNo, nearByPlace, shortName, towards and vehicleType are free text; no set of allowed
     * values is enforced here.
     */
    private String lineNo;
    private String nearByPlace;
    private int noStops;
    private String shortName;
    private String towards;
    private String vehicleType;

    public double getArrivalLatitude()
    {
        return this.arrivalLatitude;
    }

    public double getArrivalLongitude()
    {
        return this.arrivalLongitude;
    }

    public String getArrivalStopName()
    {
        return this.arrivalStopName;
    }

    public String getColor()
    {
        return this.color;
    }

    public int getCurrentStopsCount()
    {
        return this.currentStopsCount;
    }

    public double getDepartureLatitude()
    {
        return this.departureLatitude;
    }

    public double getDepartureLongitude()
    {
        return this.departureLongitude;
    }

    public String getDepatureStopName()
    {
        return this.depatureStopName;
    }

    public String getLineNo()
    {
        return this.lineNo;
    }

    public String getNearByPlace()
    {
        return this.nearByPlace;
    }

    public int getNoStops()
    {
        return this.noStops;
    }

    public String getShortName()
    {
        return this.shortName;
    }

    public String getTowards()
    {
        return this.towards;
    }

    public String getVehicleType()
    {
        return this.vehicleType;
    }

    public boolean isDestinationReached()
    {
        return this.isDestinationReached;
    }

    public boolean isProximityRegistered()
    {
        return this.isProximityRegistered;
    }

    public void setArrivalLatitude(double arrivalLatitude)
    {
        this.arrivalLatitude = arrivalLatitude;
    }

    public void setArrivalLongitude(double arrivalLongitude)
    {
        this.arrivalLongitude = arrivalLongitude;
    }

    public void setArrivalStopName(String arrivalStopName)
    {
        this.arrivalStopName = arrivalStopName;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public void setCurrentStopsCount(int currentStopsCount)
    {
        this.currentStopsCount = currentStopsCount;
    }

    public void setDepartureLatitude(double departureLatitude)
    {
        this.departureLatitude = departureLatitude;
    }

    public void setDepartureLongitude(double departureLongitude)
    {
        this.departureLongitude = departureLongitude;
    }

    public void setDepatureStopName(String depatureStopName)
    {
        this.depatureStopName = depatureStopName;
    }

    public void setDestinationReached(boolean isDestinationReached)
    {
        this.isDestinationReached = isDestinationReached;
    }

    public void setLineNo(String lineNo)
    {
        this.lineNo = lineNo;
    }

    public void setNearByPlace(String nearByPlace)
    {
        this.nearByPlace = nearByPlace;
    }

    public void setNoStops(int noStops)
    {
        this.noStops = noStops;
    }

    public void setProximityRegistered(boolean isProximityRegistered)
    {
        this.isProximityRegistered = isProximityRegistered;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public void setTowards(String towards)
    {
        this.towards = towards;
    }

    public void setVehicleType(String vehicleType)
    {
        this.vehicleType = vehicleType;
    }
}
