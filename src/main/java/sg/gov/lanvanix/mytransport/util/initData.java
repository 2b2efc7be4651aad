/*
 * Fills four local suggestion tables (regular, premium and city-direct bus services, and train
 * stations) when the service handles an intent. onCreate stores the service as context and gets
 * the database helper before onHandleIntent runs the four loaders in order on the service's worker
 * thread. Each loader checks connectivity on its own. Online, it fetches records from the SOAP
 * client and copies the id and description (or name) into new suggestion beans. Offline, it parses
 * a bundled XML asset into ready-made beans. Inserts go through the DAO's batch call, and every
 * loader swallows any Throwable.
 */
package sg.gov.lanvanix.mytransport.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.j256.ormlite.dao.Dao;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import sg.gov.lanvanix.mytransport.bean.CityDirectBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.MRTStationSugg;
import sg.gov.lanvanix.mytransport.bean.PremiumBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.RegularBusServiceSugg;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.provider.suggestion.CityDirectBusParser;
import sg.gov.lanvanix.mytransport.provider.suggestion.MRTStationParser;
import sg.gov.lanvanix.mytransport.provider.suggestion.PremiumBusParser;
import sg.gov.lanvanix.mytransport.provider.suggestion.RegularBusParser;
import sg.gov.lanvanix.mytransport.webservice.PremiumBusService;
import sg.gov.lanvanix.mytransport.webservice.RegularBusService2;
import sg.gov.lanvanix.mytransport.webservice.SpecialBusService;
import sg.gov.lanvanix.mytransport.webservice.TrainStation;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class initData extends IntentService {
    /**
     * Set to the service itself in onCreate; the loaders need it for the connectivity check and
     * for asset access.
     */
    private Context context;
    /**
     * Obtained from DbUtil in onCreate and shared by all four loaders to get their DAOs.
     */
    private DatabaseHelper dbHelper;

    /**
     * An Android service needs a no-argument constructor; the name passed to IntentService names
     * its worker thread.
     */
    public initData() {
        super("initData");
    }

    // Loads suggestions from the web service when online, otherwise from the bundled asset file
    private void loadRegularBusServices() {
        try {
            // Connectivity is checked separately in each loader, so if the network changes between
            // calls some tables may be filled from the web service and others from assets.
            if(NetworkUtils.isNetworkAvailable(context)) {
                TransportApiClient apiClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10 * 1000, 20 * 1000, "http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);
                final RegularBusService2[] services = apiClient.getBusServices();
                final Dao dao = dbHelper.getRegularBusSvcSuggDao();

                // All create calls run inside one callable; if one throws, the SQLException leaves
                // callBatchTasks and is absorbed by the catch at the end of this method.
                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for(RegularBusService2 service : services) {
                            RegularBusServiceSugg sugg = new RegularBusServiceSugg();
                            sugg.setBusServiceId(service.getBusServiceId());
                            sugg.setDescription(service.getDescription());

                            dao.create(sugg);
                        }

                        return null;
                    }
                });
            }
            else {
                AssetManager am = context.getAssets();
                // The asset name must match a file bundled with the app; if open throws, nothing
                // has been inserted yet and the catch leaves this table as it was.
                InputStream stream = am.open("busSvcs.xml");
                RegularBusParser sParser = new RegularBusParser();
                // The parser already yields RegularBusServiceSugg beans, so the offline path
                // inserts them as they are, without copying fields.
                final List<RegularBusServiceSugg> suggestions = sParser.parse(stream);
                final Dao dao = dbHelper.getRegularBusSvcSuggDao();

                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for(RegularBusServiceSugg sugg : suggestions) {
                            dao.create(sugg);
                        }

                        return null;
                    }
                });
            }
        }
        catch(Throwable t) {}
    }

    /**
     * Same online/offline pattern as the regular loader, applied to premium services; the web call
     * passes null as its only argument.
     */
    private void loadPremiumBusServices() {
        try {
            if(NetworkUtils.isNetworkAvailable(context)) {
                TransportApiClient apiClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10 * 1000, 20 * 1000, "http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);
                final PremiumBusService[] premiumBusServices = apiClient.getPremiumBusServices(null);
                final Dao premBusSuggDao = dbHelper.getPremBusSuggDao();

                premBusSuggDao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for (PremiumBusService service : premiumBusServices) {
                            PremiumBusServiceSugg sugg = new PremiumBusServiceSugg();

                            sugg.setBusServiceId(service.getBusServiceId());
                            sugg.setDescription(service.getDescription());

                            premBusSuggDao.create(sugg);
                        }

                        return null;
                    }
                });
            }
            else {
                AssetManager am = context.getAssets();
                InputStream stream = am.open("premiumBuses.xml");
                PremiumBusParser sParser = new PremiumBusParser();
                final List<PremiumBusServiceSugg> suggestions = sParser.parse(stream);
                final Dao dao = dbHelper.getPremBusSuggDao();

                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for(PremiumBusServiceSugg sugg : suggestions) {
                            dao.create(sugg);
                        }

                        return null;
                    }
                });
            }
        }
        catch(Throwable t) {}
    }

    /**
     * Same pattern; online it requests special bus services of type "CITY_LINK" and passes null
     * for the six remaining parameters.
     */
    private void loadCityDirectBusServices() {
        try {
            if(NetworkUtils.isNetworkAvailable(context)) {
                TransportApiClient apiClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10 * 1000, 20 * 1000, "http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);
                final SpecialBusService[] services = apiClient.getSpecialBusServices("CITY_LINK", null, null, null, null, null, null);
                final Dao dao = dbHelper.getCityDirectBusSuggDao();

                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for(SpecialBusService service : services) {
                            CityDirectBusServiceSugg sugg = new CityDirectBusServiceSugg();

                            sugg.setBusServiceId(service.getBusServiceId());
                            sugg.setDescription(service.getDescription());

                            dao.create(sugg);
                        }

                        return null;
                    }
                });
            }
            else {
                AssetManager am = context.getAssets();
                InputStream stream = am.open("cityDirectBuses.xml");
                CityDirectBusParser sParser = new CityDirectBusParser();
                final List<CityDirectBusServiceSugg> suggestions = sParser.parse(stream);
                final Dao dao = dbHelper.getCityDirectBusSuggDao();

                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for(CityDirectBusServiceSugg sugg : suggestions) {
                            dao.create(sugg);
                        }

                        return null;
                    }
                });
            }
        }
        catch(Throwable t) {}
    }

    /**
     * Same pattern for train stations; each station's name goes to setName and its id is stored as
     * a string.
     */
    private void loadTrainStations() {
        try {
            if(NetworkUtils.isNetworkAvailable(context)) {
                TransportApiClient apiClient = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10 * 1000, 20 * 1000, "http://ws.mobile.mytransport.sg/", "W-Kiwi", "v2.0", true);
                final TrainStation[] stations = apiClient.getOpTrainStations();
                final Dao dao = dbHelper.getTrainStnSuggDao();

                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for (TrainStation station : stations) {
                            MRTStationSugg sugg = new MRTStationSugg();

                            sugg.setName(station.getName());
                            // The id is converted with toString, so a null id throws inside the
                            // batch, which ends the batch and this loader through the catch.
                            sugg.setTrainStationId(station.getTrainStationId().toString());

                            dao.create(sugg);
                        }

                        return null;
                    }
                });
            }
            else {
                AssetManager am = context.getAssets();
                InputStream stream = am.open("trainStations.xml");
                MRTStationParser sParser = new MRTStationParser();
                final List<MRTStationSugg> suggestions = sParser.parse(stream);
                final Dao dao = dbHelper.getTrainStnSuggDao();

                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws SQLException {
                        for(MRTStationSugg sugg : suggestions) {
                            dao.create(sugg);
                        }

                        return null;
                    }
                });
            }
        }
        catch(Throwable t) {}
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so the IntentService sets up its worker thread before
        // onHandleIntent can run.
        super.onCreate();

        context = this;
        // The loaders use dbHelper without checking it, so it must be assigned here before any
        // intent is handled.
        dbHelper = DbUtil.getHelper(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, and the service stops itself once this returns.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        try {
            // Each loader catches its own errors, so a failure in one does not skip the loaders
            // after it.
            loadRegularBusServices();
            loadPremiumBusServices();
            loadCityDirectBusServices();
            loadTrainStations();
        }
        catch(Throwable t) {}
    }
}
