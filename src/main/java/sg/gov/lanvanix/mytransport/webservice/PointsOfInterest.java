/*
 * Holds a points-of-interest record with an integer exitId, a label and an array of
 * PointsOfInterestAttraction entries. fromSoapResponse reads the two scalar values by key, asks
 * SoapPropertyReader.readList for the attractions, turns that list into a typed array, and stores
 * all three through setters that also pass each value to addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class PointsOfInterest extends m implements SoapDeserializable {

    private Integer exitId;
    private String label;
    private PointsOfInterestAttraction[] attractions;

    public PointsOfInterest(final String namespace) {
        super(namespace, "PointsOfInterest");
    }

    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        final PointsOfInterest pointsOfInterestDetails = new PointsOfInterest(namespace);
        pointsOfInterestDetails.setExitId(SoapPropertyReader.readInteger(soapObject, "exitId"));
        pointsOfInterestDetails.setLabel(SoapPropertyReader.readString(soapObject, "label"));
        // readList gets a new PointsOfInterestAttraction in the same namespace plus the key; the
        // zero-length array handed to toArray only fixes the element type, so three list entries
        // give a length-3 array and an empty list a length-0 array.
        pointsOfInterestDetails.setAttractions(
            (PointsOfInterestAttraction[])SoapPropertyReader.readList(soapObject,
                new PointsOfInterestAttraction(namespace),
                "attractions")
                    .toArray(new PointsOfInterestAttraction[0]));
        return pointsOfInterestDetails;
    }

    public PointsOfInterestAttraction[] getAttractions() {
        return attractions;
    }

    public Integer getExitId() {
        return exitId;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to that array show
     * through getAttractions.
     */
    public void setAttractions(final PointsOfInterestAttraction[] attractions) {
        this.attractions = attractions;
        this.addProperty("attractions", attractions);
    }

    public void setExitId(final Integer exitId) {
        this.exitId = exitId;
        this.addProperty("exitId", exitId);
    }

    public void setLabel(final String label) {
        this.label = label;
        this.addProperty("label", label);
    }

}
