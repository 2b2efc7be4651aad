/*
 * Builds a weather snapshot from an XML-like string by cutting out the text between fixed start
 * and end tags. The image name is mapped to a drawable, and the low and high degrees are joined
 * into a message with a localised suffix. Parsing happens only in the two-argument constructor,
 * and the no-argument one leaves the fields for the setters. A parse failure is swallowed, so
 * fields filled before it keep their values and the rest stay at their defaults.
 */
package sg.gov.lanvanix.mytransport.bean;

import android.content.Context;

import sg.gov.lanvanix.mytransport.R;

public class Weather {
	
	private final String weatherImgStartTag = "<weather_image>";
	private final String weatherImgEndTag = "</weather_image>";
	private final String weatherDegreeLowStartTag = "<degree_low>";
	private final String weatherDegreeLowEbdTag = "</degree_low>";
	private final String weatherDegreeHighStartTag = "<degree_high>";
	private final String weatherDegreeHighEndTag = "</degree_high>";
	private final String weatherFloodAlertStartTag = "<flood_text>";
	private final String weatherFloodAlertEndTag = "</flood_text>";
	
	/**
	 * A value of -1 means no image was resolved. A missing image tag gives substring(-1 + 15, -1),
	 * which throws and is caught, so the field stays -1.
	 */
	private int weatherImgResource = -1;
	private String degreeLow;
	private String degreeHigh;
	private String degreeMsg;
	private String floodMsg;
	
	/**
	 * Parsing never fills this; only setMessages assigns it.
	 */
	private Messages messages;

	public Weather (){
		
	}
	
	public Weather (String xml, Context ctx){
		parseXmlToWeather(xml, ctx);
	}
	
	/**
	 * Each field is taken with substring(indexOf(start) + start.length(), indexOf(end)). For
	 * "<degree_low>24</degree_low>" that is substring(12, 14), which gives "24". Only the first
	 * pair of each tag is used, and fields are filled in order, so a missing tag stops all later
	 * fields.
	 */
	private void parseXmlToWeather(String xml, Context ctx){
		try {
			String weatherImgName = xml.substring(xml.indexOf(weatherImgStartTag) + weatherImgStartTag.length(), xml
				    .indexOf(weatherImgEndTag));
			weatherImgResource = convertWeatherImgSource(weatherImgName);
			degreeLow = xml.substring(xml.indexOf(weatherDegreeLowStartTag) + weatherDegreeLowStartTag.length(), xml
					.indexOf(weatherDegreeLowEbdTag));
			degreeHigh = xml.substring(xml.indexOf(weatherDegreeHighStartTag) + weatherDegreeHighStartTag.length(), xml
							.indexOf(weatherDegreeHighEndTag));
			floodMsg = xml.substring(xml.indexOf(weatherFloodAlertStartTag) + weatherFloodAlertStartTag.length(), xml
					.indexOf(weatherFloodAlertEndTag));
			
			// This is set only when all four tags were parsed.
			degreeMsg = degreeLow + " - " + degreeHigh + ctx.getString(R.string.Degree);
		}
		catch (Exception e){
		}
	}
	
	/**
	 * Matching ignores case. A null or unlisted name falls back to the sunny drawable, so this
	 * never returns -1.
	 */
	public int convertWeatherImgSource(String WeatherImgIdName) {
		int weatherImgSource; 
		
		if ("Sunny".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_su;
		} else if ("cloudy".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_cd;
		} else if ("fair_day".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_fd;
		} else if ("fair_night".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_fn;
		} else if ("hazy".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_hz;
		} else if ("heavy_shower".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_hs;
		} else if ("heavy_shower_thunder".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_ht;
		} else if ("light_rain".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_lr;
		} else if ("partly_cloudy".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_pc;
		} else if ("passing_showers".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_ps;
		} else if ("rain".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_ra;
		} else if ("showers".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_sh;
		} else if ("showers_w_thunder".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_ts;
		} else if ("windy".equalsIgnoreCase(WeatherImgIdName)) {
			weatherImgSource = R.drawable.weather_wd;
		} else {
			weatherImgSource = R.drawable.weather_su;
		}

		return weatherImgSource;
	}
	
/**
 * Recomputes degreeMsg's text from the current low and high values, so it reflects the setters. If
 * nothing was parsed, it yields "null - null" followed by the Degree string.
 */
public String getDegree(Context con){
	return degreeLow + " - " + degreeHigh + con.getString(R.string.Degree);
}

	public String getDegreeHigh() {
		return degreeHigh;
	}

	public String getDegreeLow() {
		return degreeLow;
	}

	public String getDegreeMsg() {
		return degreeMsg;
	}

	public String getFloodMsg() {
		return floodMsg;
	}

	public Messages getMessages() {
		return messages;
	}

	public int getWeatherImgResource() {
		return weatherImgResource;
	}

	public void setDegreeHigh(String degreeHigh) {
		this.degreeHigh = degreeHigh;
	}

	public void setDegreeLow(String degreeLow) {
		this.degreeLow = degreeLow;
	}

	public void setDegreeMsg(String degreeMsg) {
		this.degreeMsg = degreeMsg;
	}

	public void setFloodMsg(String floodMsg) {
		this.floodMsg = floodMsg;
	}

	public void setMessages(Messages messages) {
		this.messages = messages;
	}

	public void setWeatherImgResource(int weatherImgResource) {
		this.weatherImgResource = weatherImgResource;
	}
}
