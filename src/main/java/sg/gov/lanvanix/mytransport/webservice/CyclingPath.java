/*
 * Maps a SOAP record of type "CyclingPath" into typed fields: an Integer id, a name, two colour
 * strings and five arrays of nested records. fromSoapResponse reads each property from the
 * response through SoapPropertyReader and passes it to the matching setter. Each setter keeps the
 * Java field and also adds the value as a ksoap2 property, so the same object can be read and
 * sent. Nested arrays are read with readList, which is handed a fresh element object of the nested
 * type.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CyclingPath extends SoapObject implements SoapDeserializable {
    private Integer cyclingPathId;
    private String name;
    private String pathOverlayColor;
    /**
     * pathOverlays and parkConnectorOverlays share the PolyLine element type, but each is read
     * from its own property and paired with its own colour string.
     */
    private PolyLine[] pathOverlays;
    private String parkConnectorOverlayColor;
    private PolyLine[] parkConnectorOverlays;
    private PathLength[] pathLength;
    private BicycleRacksNearby[] bicycleRacksNearby;
    private ParkLinkage[] parkLinkage;

    public CyclingPath(String namespace) {
        super(namespace, "CyclingPath");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        // Builds a new object in this object's namespace rather than filling this one, so this
        // instance supplies only the namespace. The order of the setter calls below fixes the
        // order of properties in the result's ksoap2 property list.
        CyclingPath result = new CyclingPath(namespace);
        result.setCyclingPathId(SoapPropertyReader.readInteger(response, "cyclingPathId"));
        result.setName(SoapPropertyReader.readString(response, "name"));
        result.setPathOverlayColor(SoapPropertyReader.readString(response, "pathOverlayColor"));
        // A new PolyLine in the same namespace goes to readList as the element object. toArray(new
        // PolyLine[0]) lets the list allocate a typed array of its own size, so if readList
        // returns an empty list the field becomes a zero-length array.
        result.setPathOverlays(SoapPropertyReader.readList(response, new PolyLine(namespace),
                "pathOverlays").toArray(new PolyLine[0]));
        result.setParkConnectorOverlayColor(SoapPropertyReader.readString(response, "parkConnectorOverlayColor"));
        result.setParkConnectorOverlays(SoapPropertyReader.readList(response, new PolyLine(namespace),
                "parkConnectorOverlays").toArray(new PolyLine[0]));
        result.setPathLength(SoapPropertyReader.readList(response, new PathLength(namespace),
                "pathLength").toArray(new PathLength[0]));
        result.setBicycleRacksNearby(SoapPropertyReader.readList(response, new BicycleRacksNearby(namespace),
                "bicycleRacksNearby").toArray(new BicycleRacksNearby[0]));
        result.setParkLinkage(SoapPropertyReader.readList(response, new ParkLinkage(namespace),
                "parkLinkage").toArray(new ParkLinkage[0]));
        return result;
    }

    public BicycleRacksNearby[] getBicycleRacksNearby() {
        return bicycleRacksNearby;
    }

    public Integer getCyclingPathId() {
        return cyclingPathId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getParkConnectorOverlayColor() {
        return parkConnectorOverlayColor;
    }

    public PolyLine[] getParkConnectorOverlays() {
        return parkConnectorOverlays;
    }

    public ParkLinkage[] getParkLinkage() {
        return parkLinkage;
    }

    public PathLength[] getPathLength() {
        return pathLength;
    }

    public String getPathOverlayColor() {
        return pathOverlayColor;
    }

    public PolyLine[] getPathOverlays() {
        return pathOverlays;
    }

    /**
     * Like every setter here, this stores the field and calls addProperty. The getters read only
     * the fields, so the field and the property list stay in step only when values are set through
     * these setters.
     */
    public void setBicycleRacksNearby(BicycleRacksNearby[] bicycleRacksNearby) {
        this.bicycleRacksNearby = bicycleRacksNearby;
        addProperty("bicycleRacksNearby", bicycleRacksNearby);
    }

    public void setCyclingPathId(Integer cyclingPathId) {
        this.cyclingPathId = cyclingPathId;
        addProperty("cyclingPathId", cyclingPathId);
    }

    public void setName(String name) {
        this.name = name;
        addProperty("name", name);
    }

    public void setParkConnectorOverlayColor(String parkConnectorOverlayColor) {
        this.parkConnectorOverlayColor = parkConnectorOverlayColor;
        addProperty("parkConnectorOverlayColor", parkConnectorOverlayColor);
    }

    public void setParkConnectorOverlays(PolyLine[] parkConnectorOverlays) {
        this.parkConnectorOverlays = parkConnectorOverlays;
        addProperty("parkConnectorOverlays", parkConnectorOverlays);
    }

    public void setParkLinkage(ParkLinkage[] parkLinkage) {
        this.parkLinkage = parkLinkage;
        addProperty("parkLinkage", parkLinkage);
    }

    public void setPathLength(PathLength[] pathLength) {
        this.pathLength = pathLength;
        addProperty("pathLength", pathLength);
    }

    public void setPathOverlayColor(String pathOverlayColor) {
        this.pathOverlayColor = pathOverlayColor;
        addProperty("pathOverlayColor", pathOverlayColor);
    }

    public void setPathOverlays(PolyLine[] pathOverlays) {
        this.pathOverlays = pathOverlays;
        addProperty("pathOverlays", pathOverlays);
    }
}
