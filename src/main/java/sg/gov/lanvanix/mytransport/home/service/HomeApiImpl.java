/*
 * Serves HomeApi by downloading JSON through HttpFetcher and reading single values from it. The
 * four home getters each fetch the home document anew, map it onto HomeData through JsonHelper and
 * return one section. When parsing yields null or the section is absent, they substitute an empty
 * object or a zero-length array, so none of them returns null. getAutoRefreshInterval instead
 * reads one integer from the general document with org.json.
 */
package sg.gov.lanvanix.mytransport.home.service;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.home.HomeApi;
import sg.gov.lanvanix.mytransport.home.model.HappeningEventsData;
import sg.gov.lanvanix.mytransport.home.model.HomeData;
import sg.gov.lanvanix.mytransport.home.model.TextLibItem;
import sg.gov.lanvanix.mytransport.home.model.TickerMessageItem;
import sg.gov.lanvanix.mytransport.home.model.WeatherInfoItem;
import sg.gov.lanvanix.mytransport.network.HttpFetcher;
import sg.gov.lanvanix.mytransport.util.JsonHelper;
import sg.gov.lanvanix.mytransport.webservice.HappeningEventsCount;
import sg.gov.lanvanix.mytransport.webservice.TextLib;
import sg.gov.lanvanix.mytransport.webservice.TickerMessage;
import sg.gov.lanvanix.mytransport.webservice.WeatherInfo;

public class HomeApiImpl implements HomeApi {

    public static final String HOME_URL = "https://cdn.example/home_v2.json";
    private final String GENERAL_URL = "https://cdn.example/general_v2.9.json";

    private HttpFetcher httpFetcher;
    private JsonHelper jsonParser;

    public HomeApiImpl(){
        httpFetcher = new HttpFetcher();
        jsonParser = new JsonHelper();
    }

    @Override
    public HappeningEventsCount getHappeningEvents(Double longitude, Double latitude, Double radius) {
        // Nothing is cached, so a caller wanting several sections causes one download and one
        // parse per getter call.
        String result = httpFetcher.fetch(HOME_URL);
        HomeData jsonModel = (HomeData) jsonParser.fromJson(result, HomeData.class);
        HappeningEventsCount hennbyCount = jsonModel != null ? jsonModel.getHappeningEventsNearbyCount() : null;
        // If the parsed HomeData has no count, or parsing gave null, a fresh HappeningEventsData
        // is returned instead.
        return hennbyCount != null ? hennbyCount : new HappeningEventsData();
    }

    @Override
    public TextLib[] getTextLibs() {
        String result = httpFetcher.fetch(HOME_URL);
        HomeData jsonModel = (HomeData) jsonParser.fromJson(result, HomeData.class);
        TextLibItem[] textLibs = jsonModel != null ? jsonModel.getTextLib() : null;
        // A zero-length array rather than null lets callers loop over the result without a null
        // check.
        return textLibs != null ? textLibs : new TextLibItem[0];
    }

    @Override
    public WeatherInfo getWeatherInfo() {
        String result = httpFetcher.fetch(HOME_URL);
        HomeData jsonModel = (HomeData) jsonParser.fromJson(result, HomeData.class);
        WeatherInfoItem weatherInfoItem = jsonModel != null ? jsonModel.getWeatherInfo() : null;
        return weatherInfoItem != null ? weatherInfoItem : new WeatherInfoItem();
    }

    @Override
    public TickerMessage[] getTickerMessages() {
        String result = httpFetcher.fetch(HOME_URL);
        HomeData jsonModel = (HomeData) jsonParser.fromJson(result, HomeData.class);
        TickerMessageItem[] tickerMessages = jsonModel != null ? jsonModel.getTickerMessage() : null;
        return tickerMessages != null ? tickerMessages : new TickerMessageItem[0];
    }

    @Override
    public int getAutoRefreshInterval() {
        String result = httpFetcher.fetch(GENERAL_URL);
        // 1 is the fallback; it stays when the text is not a JSON object, or when bat_auto_refresh
        // is missing or not convertible to an int, because getInt then throws JSONException.
        int autoRefreshInterval = 1;
        try {
            JSONObject jsonObject = new JSONObject(result);
            autoRefreshInterval = jsonObject.getInt("bat_auto_refresh");
        } catch (JSONException e) {

        }
        return autoRefreshInterval;
    }
}
