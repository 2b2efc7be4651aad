/*
 * Maps weather details from a response: low and high temperature, an icon name and a news text,
 * all as strings. fromSoapResponse reads the four keys into a new instance. Each setter stores its
 * value and passes it to the inherited addProperty under the same key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class WeatherInfo extends m implements SoapDeserializable {
	public WeatherInfo(String namespace) {
		super(namespace, "WeatherInfo");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		// The receiver is not filled; only the returned instance carries the values read.
		WeatherInfo entity = new WeatherInfo(namespace);

		// Map properties
		entity.setTempLow(SoapPropertyReader.readString(response, "tempLow"));
		// Temperatures stay strings as received, so a caller that compares them or does arithmetic
		// on them must parse them first.
		entity.setTempHigh(SoapPropertyReader.readString(response, "tempHigh"));
		entity.setIconName(SoapPropertyReader.readString(response, "iconName"));
		entity.setNeaNews(SoapPropertyReader.readString(response, "neaNews"));

		return entity;
	}
	
	public String getIconName() {
		return this.iconName;
	}

	public String getNeaNews() {
		return this.neaNews;
	}

	public String getTempHigh() {
		return this.tempHigh;
	}

	public String getTempLow() {
		return this.tempLow;
	}
	
	public void setIconName(String iconName) {
		this.iconName = iconName;
		this.addProperty("iconName", iconName);
	}

	public void setNeaNews(String neaNews) {
		this.neaNews = neaNews;
		this.addProperty("neaNews", neaNews);
	}

	public void setTempHigh(String tempHigh) {
		this.tempHigh = tempHigh;
		this.addProperty("tempHigh", tempHigh);
	}

	public void setTempLow(String tempLow) {
		this.tempLow = tempLow;
		this.addProperty("tempLow", tempLow);
	}

	private String tempLow;

	private String tempHigh;

	private String iconName;

	private String neaNews;
}
