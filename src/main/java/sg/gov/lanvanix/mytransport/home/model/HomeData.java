/*
 * Holds one parsed home document: JsonHelper.fromJson fills it from the text HomeApiImpl
 * downloads, and each HomeApiImpl getter then reads one section from it. Getters return the stored
 * reference as is, so a section never set stays null and callers must check.
 * getHappeningEventsNearbyCount hands the stored HappeningEventsData back typed as its
 * HappeningEventsCount parent.
 */
package sg.gov.lanvanix.mytransport.home.model;

import sg.gov.lanvanix.mytransport.webservice.HappeningEventsCount;

public class HomeData {

    // Field names match the keys of the JSON document
    private HappeningEventsData HappeningEventsNearbyCount;
    private TextLibItem[] TextLib;
    private TickerMessageItem[] TickerMessage;
    private WeatherInfoItem WeatherInfo;

    public HappeningEventsCount getHappeningEventsNearbyCount() {
        return this.HappeningEventsNearbyCount;
    }

    public TextLibItem[] getTextLib() {
        return this.TextLib;
    }

    public TickerMessageItem[] getTickerMessage() {
        return this.TickerMessage;
    }

    public WeatherInfoItem getWeatherInfo() {
        return this.WeatherInfo;
    }

    public void setHappeningEventsNearbyCount(HappeningEventsData happeningEventsNearbyCount) {
        this.HappeningEventsNearbyCount = happeningEventsNearbyCount;
    }

    public void setTextLib(TextLibItem[] textLib) {
        this.TextLib = textLib;
    }

    public void setTickerMessage(TickerMessageItem[] tickerMessage) {
        this.TickerMessage = tickerMessage;
    }

    public void setWeatherInfo(WeatherInfoItem weatherInfo) {
        this.WeatherInfo = weatherInfo;
    }

}
