/*
 * Builds search suggestion cursors for the app's search box from one of several sources: a remote
 * bus stop keyword lookup, local database queries for bus services, premium and city direct
 * services and MRT stations, or a place search. The static queryMode chosen elsewhere picks the
 * source on each query call. The typed text is first saved to AppPreferences, then handed to one
 * helper. Each helper fills a MatrixCursor through buildRow using the shared projection. The
 * database helpers keep the cursor for an empty query in SoapCaching so that later empty queries
 * skip the database.
 */
package sg.gov.lanvanix.mytransport.provider;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.bean.CityDirectBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.MRTStationSugg;
import sg.gov.lanvanix.mytransport.bean.PremiumBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.RegularBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.i.OneMapSearch;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.webservice.RegularBusStop2;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class MTCQueryProvider extends SearchRecentSuggestionsProvider {
    /**
     * Column order every suggestion row follows; buildRow returns its six values in exactly this
     * order, so adding or moving a column means changing both together.
     */
    private final static String[] projection = new String[]{
            "_id",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID
    };

    /**
     * Shared by all callers and read on every query call; -1 or any value outside 1 to 8 makes
     * query return null, so it must be set before suggestions are requested.
     */
    public static int queryMode = -1;

    public MTCQueryProvider() {
        // Registers recent-query storage under this authority with query and two-line modes; the
        // string must match the authority the provider is declared with.
        setupSuggestions("sg.gov.lanvanix.mytransport.provider.MTCQueryProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
    }

    /**
     * Returns null when the text is null or shorter than 3 characters, so the remote lookup is
     * never made for one or two letters. Otherwise it always returns a cursor, which is empty when
     * the lookup fails or finds nothing.
     */
    private Cursor queryBusStops(String[] selectionArgs) {
        String query = selectionArgs[0];
        MatrixCursor cursor = null;
        RegularBusStop2[] stops = null;
        if (query != null && query.length() >= 3) {
            try {
                TransportApiClient client = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443,
                        10000, 20000,
                        "http://ws.mobile.transit.example/", "W-Kiwi", "v2.0", true);
                // Any failure, network errors included, is swallowed and leaves stops null, which
                // produces an empty cursor rather than an error.
                stops = client.getBusStopsByKeywords(query);
            } catch (Throwable e) {
            }

            cursor = new MatrixCursor(projection);
            try {
                if (stops != null) {
                    String busStopName;
                    String busStopId;
                    String busStopDesc;
                    String intentData;

                    // The id grows for every returned stop, blank ones included, so _id matches
                    // the stop's array position: stops with ids "A", " ", "B" give rows with _id 0
                    // and 2.
                    int id = 0;
                    for (RegularBusStop2 stop : stops) {
                        if (!stop.getBusStopId().trim().equals("")) {
                            busStopName = stop.getDescription();
                            busStopId = stop.getBusStopId();
                            busStopDesc = stop.getStreetName();
                            // Five fields joined by "::" in the order id, description, street,
                            // latitude, longitude; whatever reads the selected suggestion's data
                            // must split it in this order.
                            intentData = stop.getBusStopId() + "::" + stop.getDescription() + "::" + stop.getStreetName() + "::" + stop.getLatitude() + "::" + stop.getLongitude();

                            // The second line shows street and id together, so a stop on "Main Rd"
                            // with id "01012" reads "Main Rd(01012)".
                            cursor.addRow(buildRow(id, busStopName, busStopDesc + "(" + busStopId + ")", intentData));
                        }
                        id++;
                    }
                }
            } catch (Exception e) {
            }
        }

        return cursor;
    }

    /**
     * Every row opens with ACTION_VIEW on intentData and is never turned into a shortcut; text2
     * may be null, which leaves the second line empty.
     */
    private Object[] buildRow(int id, String text1, String text2, String intentData) {
        return new Object[]{id, text1, text2, intentData,
                Intent.ACTION_VIEW, SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT};
    }

    private Cursor queryBusServices(String[] selectionArgs) {
        String query = selectionArgs[0];
        // A null or empty query becomes "%", so all later steps, the cache key check included, see
        // one value for "nothing typed".
        if (query == null || query.length() == 0 || TextUtils.isEmpty(query))
            query = "%";

        // Only the "%" case reads the cache; when the key is reported present, the stored cursor
        // object is returned as it is and the database is not opened.
        if (query.equals("%") && SoapCaching.getSoapCaching(getContext()).containsKeyIfNullRemove("queryBusServiceQuerySuggestion"))
            return (Cursor) SoapCaching.getSoapCaching(getContext()).getFromObjectCache("queryBusServiceQuerySuggestion");
        else {
            MatrixCursor cursor = new MatrixCursor(projection);
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            try {
                int id = 0;
                // If the lookup throws, the error is swallowed and the cursor keeps whatever rows
                // were added before it, possibly none.
                List<RegularBusServiceSugg> regularBusServices = DbUtil.getBusServiceQuerySuggestions(databaseHelper, query);
                for (RegularBusServiceSugg regularBusService : regularBusServices) {
                    String busServiceId = regularBusService.getBusServiceId();
                    String busServiceDesc = regularBusService.getDescription();

                    // Description is the first line and service id the second; the intent data
                    // joins them as "id::description".
                    cursor.addRow(buildRow(id, busServiceDesc, busServiceId, busServiceId + "::" + busServiceDesc));
                    id++;
                }
            } catch (Throwable e) {
            }

            // Only the result for "%" is cached, so typed queries always go to the database, and a
            // failed "%" lookup is cached as an empty cursor.
            if (query.equals("%"))
                SoapCaching.getSoapCaching(getContext()).saveToCache("queryBusServiceQuerySuggestion", cursor);
            return cursor;
        }
    }

    /**
     * Same flow and caching as queryBusServices with its own cache key and DbUtil query, but rows
     * carry no second line.
     */
    private Cursor queryPremiumBusServices(String[] selectionArgs) {
        String query = selectionArgs[0];
        if (query == null || query.length() == 0 || TextUtils.isEmpty(query))
            query = "%";
        System.out.println("===queryPremiumBusServiceQuerySuggestion===" + query);
        if (query.equals("%") && SoapCaching.getSoapCaching(getContext()).containsKeyIfNullRemove("queryPremiumBusServiceQuerySuggestion"))
            return (Cursor) SoapCaching.getSoapCaching(getContext()).getFromObjectCache("queryPremiumBusServiceQuerySuggestion");
        else {
            MatrixCursor cursor = new MatrixCursor(projection);
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            try {
                int id = 0;
                List<PremiumBusServiceSugg> premiumBusServices = DbUtil.getPremiumBusServiceQuerySuggestions(databaseHelper, query);
                for (PremiumBusServiceSugg regularBusService : premiumBusServices) {
                    String busServiceId = regularBusService.getBusServiceId();
                    String busServiceDesc = regularBusService.getDescription();

                    cursor.addRow(buildRow(id, busServiceDesc, null, busServiceId + "::" + busServiceDesc));
                    id++;
                }
            } catch (Throwable e) {
            }

            if (query.equals("%"))
                SoapCaching.getSoapCaching(getContext()).saveToCache("queryPremiumBusServiceQuerySuggestion", cursor);
            return cursor;
        }
    }

    /**
     * Same flow as queryPremiumBusServices, with its own cache key and DbUtil query for city
     * direct services.
     */
    private Cursor queryCityDirectBusServices(String[] selectionArgs) {
        String query = selectionArgs[0];
        if (query == null || query.length() == 0 || TextUtils.isEmpty(query))
            query = "%";
        System.out.println("===queryCityDirectBusServiceQuerySuggestion===" + query);
        if (query.equals("%") && SoapCaching.getSoapCaching(getContext()).containsKeyIfNullRemove("queryCityDirectBusServiceQuerySuggestion"))
            return (Cursor) SoapCaching.getSoapCaching(getContext()).getFromObjectCache("queryCityDirectBusServiceQuerySuggestion");
        else {
            MatrixCursor cursor = new MatrixCursor(projection);
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            try {
                int id = 0;
                List<CityDirectBusServiceSugg> cityDirectBusService = DbUtil.getCityDirectBusServiceQuerySuggestions(databaseHelper, query);
                for (CityDirectBusServiceSugg regularBusService : cityDirectBusService) {
                    String busServiceId = regularBusService.getBusServiceId();
                    String busServiceDesc = regularBusService.getDescription();

                    cursor.addRow(buildRow(id, busServiceDesc, null, busServiceId + "::" + busServiceDesc));
                    id++;
                }
            } catch (Throwable e) {
            }

            if (query.equals("%"))
                SoapCaching.getSoapCaching(getContext()).saveToCache("queryCityDirectBusServiceQuerySuggestion", cursor);
            return cursor;
        }
    }

    /**
     * Same caching flow as the bus service helpers; rows show the station name only and carry
     * "stationId::name" as intent data.
     */
    private Cursor queryMrtStations(String[] selectionArgs) {
        String query = selectionArgs[0];
        if (query == null || query.length() == 0 || TextUtils.isEmpty(query))
            query = "%";

        if (query.equals("%") && SoapCaching.getSoapCaching(getContext()).containsKeyIfNullRemove("queryMRTStationQuerySuggestion"))
            return (Cursor) SoapCaching.getSoapCaching(getContext()).getFromObjectCache("queryMRTStationQuerySuggestion");
        else {
            MatrixCursor cursor = new MatrixCursor(projection);
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            try {
                int id = 0;
                List<MRTStationSugg> mrtStations = DbUtil.getMRTStationQuerySuggestions(databaseHelper, query);
                for (MRTStationSugg mrtStation : mrtStations) {
                    String stationId = mrtStation.getTrainStationId();
                    String stationName = mrtStation.getName();

                    cursor.addRow(buildRow(id, stationName, null, stationId + "::" + stationName));
                    id++;
                }
            } catch (Throwable e) {
            }

            if (query.equals("%"))
                SoapCaching.getSoapCaching(getContext()).saveToCache("queryMRTStationQuerySuggestion", cursor);
            return cursor;
        }
    }

    /**
     * Sends the text to OneMapSearch and reads the JSON string it returns. Returns null for text
     * under 3 characters or when the response contains "found":0. Otherwise each entry of the
     * "results" array becomes one row, and a parse failure leaves the rows added so far.
     */
    private Cursor querySearchResults(String[] selectionArgs) {
        String query = selectionArgs[0];
        MatrixCursor cursor = null;
        if (query != null && query.length() >= 3) {
            OneMapSearch oneMapSearch = new OneMapSearch(getContext());
            String searchString = oneMapSearch.search(query);

            // A plain substring test on the raw response; no JSON is parsed to decide that nothing
            // was found.
            if (searchString.indexOf("\"found\":0") <= -1) {
                cursor = new MatrixCursor(projection);
                try {
                    if (searchString != null || searchString.isEmpty()) {
                        JSONObject jSearchResults = new JSONObject(searchString);
                        JSONArray results = jSearchResults.getJSONArray("results");

                        int id = 0;
                        for (int i = 0, len = results.length(); i < len; i++) {
                            JSONObject result = results.getJSONObject(i);
                            String address = result.optString("SEARCHVAL");

                            // The SEARCHVAL text is both the shown line and the intent data; a
                            // result missing that key gives an empty string through optString.
                            cursor.addRow(buildRow(id, address, null, address));
                            id++;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return cursor;
    }

    /**
     * Saves selectionArgs[0] to the preference slot for the current mode, then returns that mode's
     * cursor. Modes 6 and 7 reuse the bus stop and bus service lookups of modes 1 and 2 but store
     * the text as a bus service query. The projection, selection and sortOrder arguments are
     * ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppPreferences prefs = AppPreferences.getInstance(getContext());
        try {
            switch (queryMode) {
                case 1:
                    prefs.saveBusQuery(selectionArgs[0]);
                    return queryBusStops(selectionArgs);
                case 2:
                    prefs.saveBusQuery(selectionArgs[0]);
                    return queryBusServices(selectionArgs);
                case 3:
                    prefs.saveMrtQuery(selectionArgs[0]);
                    return queryMrtStations(selectionArgs);
                case 4:
                    prefs.savePremiumQuery(selectionArgs[0]);
                    return queryPremiumBusServices(selectionArgs);
                case 5:
                    prefs.saveSearchQuery(selectionArgs[0]);
                    return querySearchResults(selectionArgs);
                case 6:
                    prefs.saveBusServiceQuery(selectionArgs[0]);
                    return queryBusStops(selectionArgs);
                case 7:
                    prefs.saveBusServiceQuery(selectionArgs[0]);
                    return queryBusServices(selectionArgs);
                case 8:
                    prefs.saveCityDirectQuery(selectionArgs[0]);
                    return queryCityDirectBusServices(selectionArgs);
                default:
                    return null;
            }
        } catch (Throwable e) {
        }
        // Any Throwable from saving preferences or from a helper ends here, so the search box gets
        // null instead of a crash.
        return null;
    }
}
