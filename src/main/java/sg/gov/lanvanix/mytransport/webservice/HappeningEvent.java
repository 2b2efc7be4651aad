/*
 * Maps an event record of SOAP type "HappeningEvent". It holds text fields for the id, title,
 * date, image address, description and calendar links, plus an array of HappeningEventLocation
 * entries, an extra message and an Integer distance. fromSoapResponse reads each property from the
 * response into a new instance, and every setter both keeps the Java field and adds the value as a
 * ksoap2 property, so the object can also be serialised back. Locations are read by handing
 * readList a fresh HappeningEventLocation.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class HappeningEvent extends SoapObject implements SoapDeserializable {
    /**
     * Kept as a String, unlike the Integer ids of other records here, so no numeric conversion
     * happens.
     */
    private String happeningId;
    private String title;
    /**
     * Stored as received text; nothing in this class parses or validates it.
     */
    private String date;
    private String imageUrl;
    private String description;
    /**
     * These fields hold event-level link text, a link colour and one address per platform. Each
     * location also carries its own pair of platform links.
     */
    private String oneCalLinkText;
    private String oneCalLinkColor;
    private String oneCalIphoneUrl;
    private String oneCalAndroidUrl;
    private HappeningEventLocation[] locations;
    private String extraMessage;
    /**
     * Boxed Integer, null until set; this class fixes no unit for it.
     */
    private Integer distanceToNearestLocation;

    public HappeningEvent(String namespace) {
        super(namespace, "HappeningEvent");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        // Only the namespace comes from this instance and the response supplies every value. The
        // setter call order here becomes the property order of the result.
        HappeningEvent result = new HappeningEvent(namespace);
        result.setHappeningId(SoapPropertyReader.readString(response, "happeningId"));
        result.setTitle(SoapPropertyReader.readString(response, "title"));
        result.setDate(SoapPropertyReader.readString(response, "date"));
        result.setImageUrl(SoapPropertyReader.readString(response, "imageUrl"));
        result.setDescription(SoapPropertyReader.readString(response, "description"));
        result.setOneCalLinkText(SoapPropertyReader.readString(response, "oneCalLinkText"));
        result.setOneCalLinkColor(SoapPropertyReader.readString(response, "oneCalLinkColor"));
        result.setOneCalIphoneUrl(SoapPropertyReader.readString(response, "oneCalIphoneUrl"));
        result.setOneCalAndroidUrl(SoapPropertyReader.readString(response, "oneCalAndroidUrl"));
        // toArray(new HappeningEventLocation[0]) lets the list allocate a typed array at its own
        // size, so if readList returns an empty list the field is a zero-length array.
        result.setLocations(SoapPropertyReader.readList(response, new HappeningEventLocation(namespace),
                "locations").toArray(new HappeningEventLocation[0]));
        result.setExtraMessage(SoapPropertyReader.readString(response, "extraMessage"));
        result.setDistanceToNearestLocation(SoapPropertyReader.readInteger(response, "distanceToNearestLocation"));
        return result;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDistanceToNearestLocation() {
        return distanceToNearestLocation;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public String getHappeningId() {
        return happeningId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public HappeningEventLocation[] getLocations() {
        return locations;
    }

    public String getOneCalAndroidUrl() {
        return oneCalAndroidUrl;
    }

    public String getOneCalIphoneUrl() {
        return oneCalIphoneUrl;
    }

    public String getOneCalLinkColor() {
        return oneCalLinkColor;
    }

    public String getOneCalLinkText() {
        return oneCalLinkText;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
        addProperty("date", date);
    }

    public void setDescription(String description) {
        this.description = description;
        addProperty("description", description);
    }

    public void setDistanceToNearestLocation(Integer distanceToNearestLocation) {
        this.distanceToNearestLocation = distanceToNearestLocation;
        addProperty("distanceToNearestLocation", distanceToNearestLocation);
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
        addProperty("extraMessage", extraMessage);
    }

    public void setHappeningId(String happeningId) {
        this.happeningId = happeningId;
        addProperty("happeningId", happeningId);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        addProperty("imageUrl", imageUrl);
    }

    /**
     * getLocations returns the same array reference passed here, so a caller that changes its
     * elements changes what this object holds.
     */
    public void setLocations(HappeningEventLocation[] locations) {
        this.locations = locations;
        addProperty("locations", locations);
    }

    public void setOneCalAndroidUrl(String oneCalAndroidUrl) {
        this.oneCalAndroidUrl = oneCalAndroidUrl;
        addProperty("oneCalAndroidUrl", oneCalAndroidUrl);
    }

    public void setOneCalIphoneUrl(String oneCalIphoneUrl) {
        this.oneCalIphoneUrl = oneCalIphoneUrl;
        addProperty("oneCalIphoneUrl", oneCalIphoneUrl);
    }

    public void setOneCalLinkColor(String oneCalLinkColor) {
        this.oneCalLinkColor = oneCalLinkColor;
        addProperty("oneCalLinkColor", oneCalLinkColor);
    }

    public void setOneCalLinkText(String oneCalLinkText) {
        this.oneCalLinkText = oneCalLinkText;
        addProperty("oneCalLinkText", oneCalLinkText);
    }

    public void setTitle(String title) {
        this.title = title;
        addProperty("title", title);
    }
}
