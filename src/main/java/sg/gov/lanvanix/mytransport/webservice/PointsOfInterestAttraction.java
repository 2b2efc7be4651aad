/*
 * Holds a single attraction description, rebuilt from a SOAP object by reading the description key
 * with SoapPropertyReader.readString and applying it through setDescription, which also calls
 * addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class PointsOfInterestAttraction extends m implements SoapDeserializable {

    private String description;

    public PointsOfInterestAttraction(final String namespace) {
        super(namespace, "PointsOfInterestAttraction");
    }

    /**
     * Uses only the receiver's namespace; PointsOfInterest creates an instance of this class to
     * pass to readList for its attractions.
     */
    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        final PointsOfInterestAttraction attraction = new PointsOfInterestAttraction(namespace);
        attraction.setDescription(SoapPropertyReader.readString(soapObject, "description"));
        return attraction;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
        this.addProperty("description", description);
    }

}
