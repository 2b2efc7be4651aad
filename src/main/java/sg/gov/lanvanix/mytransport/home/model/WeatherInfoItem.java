/*
 * Gives WeatherInfo a no-argument constructor, for HomeData parsing and fallback values.
 */
package sg.gov.lanvanix.mytransport.home.model;

import sg.gov.lanvanix.mytransport.webservice.WeatherInfo;

public class WeatherInfoItem extends WeatherInfo {
    public WeatherInfoItem() {
        super("");
    }
}
