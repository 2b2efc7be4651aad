/*
 * Holds one venue of a happening event as SOAP type "HappeningEventLocation". It stores two
 * platform calendar links, venue and directions text, coordinates, and a custom header and body.
 * HappeningEvent decodes an array of these. fromSoapResponse fills a new instance from the
 * response's named properties, and each setter stores its field and adds a matching ksoap2
 * property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class HappeningEventLocation extends SoapObject implements SoapDeserializable {
    /**
     * These per-location calendar links are separate from the event-level oneCal addresses held by
     * HappeningEvent.
     */
    private String iphoneOneCalLink;
    private String androidOneCalLink;
    private String venue;
    private String gettingThere;
    /**
     * Longitude and latitude are boxed Doubles read with readDouble and are not range-checked
     * here. They are null until set.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Header and body are set independently; nothing here requires both or neither to be present.
     */
    private String customHeader1;
    private String customBody1;

    public HappeningEventLocation(String namespace) {
        super(namespace, "HappeningEventLocation");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        // This instance contributes only its namespace. The order of the setter calls below sets
        // the order of properties on the result.
        HappeningEventLocation result = new HappeningEventLocation(namespace);
        result.setIphoneOneCalLink(SoapPropertyReader.readString(response, "iphoneOneCalLink"));
        result.setAndroidOneCalLink(SoapPropertyReader.readString(response, "androidOneCalLink"));
        result.setVenue(SoapPropertyReader.readString(response, "venue"));
        result.setGettingThere(SoapPropertyReader.readString(response, "gettingThere"));
        result.setLongitude(SoapPropertyReader.readDouble(response, "longitude"));
        result.setLatitude(SoapPropertyReader.readDouble(response, "latitude"));
        result.setCustomHeader1(SoapPropertyReader.readString(response, "customHeader1"));
        result.setCustomBody1(SoapPropertyReader.readString(response, "customBody1"));
        return result;
    }

    public String getAndroidOneCalLink() {
        return androidOneCalLink;
    }

    public String getCustomBody1() {
        return customBody1;
    }

    public String getCustomHeader1() {
        return customHeader1;
    }

    public String getGettingThere() {
        return gettingThere;
    }

    public String getIphoneOneCalLink() {
        return iphoneOneCalLink;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getVenue() {
        return venue;
    }

    public void setAndroidOneCalLink(String androidOneCalLink) {
        this.androidOneCalLink = androidOneCalLink;
        addProperty("androidOneCalLink", androidOneCalLink);
    }

    public void setCustomBody1(String customBody1) {
        this.customBody1 = customBody1;
        addProperty("customBody1", customBody1);
    }

    /**
     * The property name here must match the name readString uses in fromSoapResponse, because
     * reading and writing both key on "customHeader1".
     */
    public void setCustomHeader1(String customHeader1) {
        this.customHeader1 = customHeader1;
        addProperty("customHeader1",customHeader1);
    }

    public void setGettingThere(String gettingThere) {
        this.gettingThere = gettingThere;
        addProperty("gettingThere", gettingThere);
    }

    public void setIphoneOneCalLink(String iphoneOneCalLink) {
        this.iphoneOneCalLink = iphoneOneCalLink;
        addProperty("iphoneOneCalLink", iphoneOneCalLink);
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
        addProperty("latitude", latitude);
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
        addProperty("longitude", longitude);
    }

    public void setVenue(String venue) {
        this.venue = venue;
        addProperty("venue", venue);
    }
}
