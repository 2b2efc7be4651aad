/*
 * Supplies the home screen's data: nearby happening counts, text library entries, weather, ticker
 * messages and the auto-refresh interval. HomeApiFactory.create hands out HomeApiImpl as its
 * implementation.
 */
package sg.gov.lanvanix.mytransport.home;

import sg.gov.lanvanix.mytransport.webservice.HappeningEventsCount;
import sg.gov.lanvanix.mytransport.webservice.TextLib;
import sg.gov.lanvanix.mytransport.webservice.TickerMessage;
import sg.gov.lanvanix.mytransport.webservice.WeatherInfo;

public interface HomeApi {

    public HappeningEventsCount getHappeningEvents(Double longitude, Double latitude, Double radius);

    public TextLib[] getTextLibs();

    public WeatherInfo getWeatherInfo();

    public TickerMessage[] getTickerMessages();

    public int getAutoRefreshInterval();
    
}
