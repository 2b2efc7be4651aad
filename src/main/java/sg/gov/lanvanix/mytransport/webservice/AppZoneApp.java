/*
 * Models one app entry from a SOAP web service as a ksoap2 SoapObject of type "AppZoneApp", whose
 * fields mirror its SOAP properties. An existing instance acts as a prototype: fromSoapResponse
 * reads each named property from a response object and passes it to the matching setter on a fresh
 * instance with the same namespace. Every setter stores the value in its field and also appends a
 * property of the same name through addProperty. The fields and the SOAP property list therefore
 * match only while each setter is called once per instance.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

/**
 * Represents an app listed in the app zone.
 */
public class AppZoneApp extends SoapObject implements SoapDeserializable {
	private String androidDownloadUrl;
	private String appId;
	private String developer;
	private String iOsDownloadUrl;
	private String iconUrl;
	private String name;
	private String oviDownloadUrl;
	private String rimDownloadUrl;
	private String synopsis;
	private String webAppUrl;
	
	public AppZoneApp(String namespace) {
		super(namespace, "AppZoneApp");
	}

	/**
	 * Returns a new object and leaves the receiver unchanged, since the receiver only supplies the
	 * namespace. The setters run in a fixed order, and that order becomes the property order on
	 * the result: appId and name first, webAppUrl last.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(SoapObject soapResponse) {
		AppZoneApp result = new AppZoneApp(namespace);
		result.setAppId(SoapPropertyReader.readString(soapResponse, "appId"));
		result.setName(SoapPropertyReader.readString(soapResponse, "name"));
		result.setIconUrl(SoapPropertyReader.readString(soapResponse, "iconUrl"));
		result.setDeveloper(SoapPropertyReader.readString(soapResponse, "developer"));
		result.setSynopsis(SoapPropertyReader.readString(soapResponse, "synopsis"));
		
		result.setIOsDownloadUrl(SoapPropertyReader.readString(soapResponse, "iOsDownloadUrl"));
		result.setAndroidDownloadUrl(SoapPropertyReader.readString(soapResponse, "androidDownloadUrl"));
		result.setOviDownloadUrl(SoapPropertyReader.readString(soapResponse, "oviDownloadUrl"));
		result.setRimDownloadUrl(SoapPropertyReader.readString(soapResponse, "rimDownloadUrl"));
		result.setWebAppUrl(SoapPropertyReader.readString(soapResponse, "webAppUrl"));
		
		return result;
	}

    public String getAndroidDownloadUrl() {
		return androidDownloadUrl;
	}
    
	public String getAppId() {
		return appId;
	}

    public String getDeveloper() {
		return developer;
	}

    public String getIOsDownloadUrl() {
		return iOsDownloadUrl;
	}

    public String getIconUrl() {
		return iconUrl;
	}

    /**
     * Overrides SoapObject's getName, which would otherwise return the type name given to the
     * constructor ("AppZoneApp"). Here it returns the app's name property, and null until setName
     * has been called.
     */
    @Override
	public String getName() {
		return name;
	}

    public String getOviDownloadUrl() {
		return oviDownloadUrl;
	}

    public String getRimDownloadUrl() {
		return rimDownloadUrl;
	}

    public String getSynopsis() {
		return synopsis;
	}

    public String getWebAppUrl() {
		return webAppUrl;
	}

    /**
     * ksoap2 addProperty appends rather than replaces, so a second call adds another
     * "androidDownloadUrl" property while the field keeps only the latest value. Every other
     * setter here behaves the same way.
     */
    public void setAndroidDownloadUrl(String value) {
		this.androidDownloadUrl = value;
		addProperty("androidDownloadUrl", value);
	}

    public void setAppId(String value) {
		this.appId = value;
		addProperty("appId", value);
	}

    public void setDeveloper(String value) {
		this.developer = value;
		addProperty("developer", value);
	}

    public void setIOsDownloadUrl(String value) {
		this.iOsDownloadUrl = value;
		addProperty("iOsDownloadUrl", value);
	}

    public void setIconUrl(String value) {
		this.iconUrl = value;
		addProperty("iconUrl", value);
	}

    public void setName(String value) {
		this.name = value;
		addProperty("name", value);
	}

    public void setOviDownloadUrl(String value) {
		this.oviDownloadUrl = value;
		addProperty("oviDownloadUrl", value);
	}

    public void setRimDownloadUrl(String value) {
		this.rimDownloadUrl = value;
		addProperty("rimDownloadUrl", value);
	}

    public void setSynopsis(String value) {
		this.synopsis = value;
		addProperty("synopsis", value);
	}

    public void setWebAppUrl(String value) {
		this.webAppUrl = value;
		addProperty("webAppUrl", value);
	}
}
