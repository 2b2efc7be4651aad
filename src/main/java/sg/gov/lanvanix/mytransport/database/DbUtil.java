/*
 * Provides static read and write access to the app's local tables through ORMLite DAOs from a
 * DatabaseHelper. Most methods take the helper as a parameter, get one DAO from it, and run a
 * single query, insert, update, delete or count. List writes and several queries run inside
 * callBatchTasks, so each list is handled as one batch. The contingency import is the longest
 * path: each train station row is created first, then its sub-stations (each followed by its bus
 * stops), exits, free MRT shuttles, free buses and schools are stored pointing back at it. A
 * single static helper is kept by getHelper, used by clearCache and dropped by releaseHelper.
 * Failure handling varies by method: some throw, while others swallow errors and return false,
 * null or an empty list.
 */
package sg.gov.lanvanix.mytransport.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.bean.CityDirectBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.MRTStationSugg;
import sg.gov.lanvanix.mytransport.bean.Module;
import sg.gov.lanvanix.mytransport.bean.MyBusArrivalBusStop;
import sg.gov.lanvanix.mytransport.bean.MyConciergeLastView;
import sg.gov.lanvanix.mytransport.bean.MyERPGantries;
import sg.gov.lanvanix.mytransport.bean.MyParkingGuide;
import sg.gov.lanvanix.mytransport.bean.MyTrafficCamera;
import sg.gov.lanvanix.mytransport.bean.PremiumBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.RegularBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.RegularBusStopSugg;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Buses;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Train;
import sg.gov.lanvanix.mytransport.mtm.lite.model.LocationMonitor;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.BusStop;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTextLib;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.FreeBus;
import sg.gov.lanvanix.mytransport.ui.contingency.model.FreeMrtShuttle;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SeabSchedule;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SeabSchool;
import sg.gov.lanvanix.mytransport.ui.contingency.model.StationExit;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SubStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.TrainLine;
import sg.gov.lanvanix.mytransport.webservice.NearbyBusStop;

public class DbUtil {

	/**
	 * Shared helper read only by getHelper, clearCache and releaseHelper. The other methods take a
	 * parameter of the same name, which hides this field inside them. It is null until getHelper
	 * first runs and again after releaseHelper.
	 */
	private static DatabaseHelper helper = null;
	static String TAG = "DBUtil";

	/**
	 * Returns every Buses row with the highest id first. An empty table gives an empty list, and
	 * query errors propagate as SQLException.
	 */
	public static List<Buses> GetBuses(DatabaseHelper helper) throws SQLException {
		List<Buses> result = null;
		result = helper.getBusesDao().queryBuilder().orderBy("id", false).query();
		return result;
	}

	/**
	 * Same pattern as GetBuses for Train rows: all rows, ordered by "id" descending.
	 */
	public static List<Train> GetTrain(DatabaseHelper helper) throws SQLException {
		List<Train> result = null;
		result = helper.getTrainDao().queryBuilder().orderBy("id", false).query();
		return result;
	}

	/**
	 * Returns all OpTrainStation rows sorted alphabetically by the "_name" column, ascending.
	 */
	public static List<OpTrainStation> GetTrainsList(DatabaseHelper helper) throws SQLException {
		List<OpTrainStation> result = null;
		result = helper.getOpTrainDao().queryBuilder().orderBy("_name", true).query();
		return result;
	}

	/**
	 * Creates the given regular bus stop suggestions in one batch.
	 * @param helper
	 * @param busStops
	 * @throws SQLException
	 */
	public static void bachCreateRegularBusStopSuggestion(DatabaseHelper helper, final List<RegularBusStopSugg> busStops) throws Exception {
		// Every create runs inside one callBatchTasks call, so the whole list is written as a
		// single batch. An exception from any create stops the loop and propagates to the caller.
		// The list must be non-null because it is iterated without a check.
		final Dao<RegularBusStopSugg, Integer> dao = helper.getRegularBusStopSuggDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for(RegularBusStopSugg bs : busStops) {
					dao.create(bs);
				}
				return null;
			}          
		});


	}

	/**
	 * Clears the object caches of the shared helper's DAOs.
	 */
	public static void clearCache() throws SQLException {
		// Acts only on the static helper stored by getHelper, not on any helper a caller holds, so
		// before getHelper or after releaseHelper nothing happens. The ten DAOs below are the ones
		// cleared here; the suggestion, contingency and arrival-time DAOs are not touched by this
		// method.
		if (helper != null){
			helper.getMyTrafficCameraDao().clearObjectCache();
			helper.getMyERPGantriesDao().clearObjectCache();
			helper.getMyParkingGuideDao().clearObjectCache();
			helper.getMyConciergeLastViewDao().clearObjectCache();
			helper.getModuleDao().clearObjectCache();
			helper.getBusesDao().clearObjectCache();
			helper.getTrainDao().clearObjectCache();
			helper.getOpTrainDao().clearObjectCache();
			helper.getLocationDao().clearObjectCache();
			helper.getBusStopsDao().clearObjectCache();
		}
	}

	public static void createMyConciergeLastView(DatabaseHelper helper, String lastViewId) {
		try {
			MyConciergeLastView clv = new MyConciergeLastView();
			clv.setLastViewId(lastViewId);
			Dao<MyConciergeLastView,Integer> dao = helper.getMyConciergeLastViewDao();
			// Deleting every existing row before creating the new one keeps the table at a single
			// last-viewed entry. SQLException is swallowed, so if the delete succeeds and the
			// create then fails, the table is left empty with no signal to the caller.
			dao.delete(dao.queryForAll());
			dao.create(clv);

		} catch (SQLException e) {
		}
	}

	public static void createNewBusArrivalTime(DatabaseHelper helper, final NearbyBusStop busStop, final String bus, final String to) throws Exception {
		final Dao<MyBusArrivalBusStop, Integer> dao = helper.getMyBusArrivalTimeBusStopDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				// The row is filled from the NearbyBusStop fields plus the chosen service and
				// destination. createOrUpdate inserts it or updates an existing row, depending on
				// whether a row with this object's id is already stored.
				MyBusArrivalBusStop bs = new MyBusArrivalBusStop();

				bs.setBusStopId(busStop.stopId);
				bs.setLat(busStop.latitude);
				bs.setLng(busStop.longitude);
				bs.setDesc(busStop.stopName);
				bs.setStreetName(busStop.stopStreetName);
				bs.setBusSvcId(bus);
				bs.setTo(to);

				dao.createOrUpdate(bs);
				return null;
			}          
		});


	}

	public static boolean deleteAllBusStopDetails(DatabaseHelper helper){

		// Delegates to the helper's table clear and returns its boolean unchanged.
		// deleteAllOpTrains and deleteContingecyData follow the same pattern for their own tables.
		return helper.clearBusStopDetails();
	}

	public static boolean deleteAllOpTrains(DatabaseHelper helper){
		return helper.clearOpTrainStations();
	}

	public static boolean deleteBuses(final List<Buses> buses, DatabaseHelper helper) {
		boolean success = false;
		try {
			final Dao<Buses, Integer> busesDao = helper.getBusesDao();
			busesDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// A null list is tolerated, and the batch then deletes nothing. Each delete
					// matches on the entity's id. Any exception, including one from a single
					// delete, is swallowed and reported as false.
					if (buses != null) {
						for (Buses b : buses) {
							busesDao.delete(b);
						}
					}
					return null;
				}
			});
			// Reached only when the whole batch returned without throwing.
			success = true;
		} catch (Exception ex) {}

		return success;
	}

	public static boolean deleteContingecyData(DatabaseHelper helper){
		return helper.clearContingencyData();
	}

	public static boolean deleteLocation(LocationMonitor location, DatabaseHelper helper) {
		boolean success = false;
		try {
			Dao<LocationMonitor, Integer> locationDao = helper.getLocationDao();
			// Deletes by the entity's id. Returns false instead of throwing on any failure.
			locationDao.delete(location);

			success = true;
		} catch (Exception ex) {}

		return success;

	}

	public static void deleteMyErpGantries(DatabaseHelper helper, final List<MyERPGantries> MyErpGantrieslist) throws Exception {
		final Dao<MyERPGantries, Integer> dao = helper.getMyERPGantriesDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				// Rows are matched on ErpGantryID, VehicleType and DayType together rather than on
				// id, so a list item built without a stored id still removes the saved copy. A
				// fresh DeleteBuilder per item keeps each delete limited to that item's three
				// conditions.
				for (MyERPGantries me : MyErpGantrieslist) {
					DeleteBuilder<MyERPGantries, Integer> deletebuilder = dao.deleteBuilder();

					deletebuilder.where().eq("ErpGantryID", me.getErpgantryid()).and().eq("VehicleType", me.getVehicletype()).and().eq("DayType", me.getDaytype());
					PreparedDelete<MyERPGantries> preparedDelete = deletebuilder.prepare();
					dao.delete(preparedDelete);
				}
				return null;
			}          
		});
	}

	public static void deleteMyNewBusArrivalBusStops(DatabaseHelper helper, final String busStopId, final String bus, final String to) throws Exception {
		final Dao<MyBusArrivalBusStop, Integer> dao = helper.getMyBusArrivalTimeBusStopDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				// first delete with arrival info
				DeleteBuilder<MyBusArrivalBusStop, Integer> deletebuilder = dao.deleteBuilder();
				// Works with isBusServiceAlreadySaved: a saved service may be stored with its real
				// destination or with busSvcTo "0". The exact destination is tried first, and the
				// "0" row is removed only when that delete matched nothing. Example: stop S, bus
				// B, to "X" with no row whose busSvcTo is "X" deletes the row for S and B whose
				// busSvcTo is "0".
				deletebuilder.where().eq("busStopId", busStopId).and().eq("busSvcId", bus).and().eq("busSvcTo", to);
				PreparedDelete<MyBusArrivalBusStop> preparedDelete = deletebuilder.prepare();
				int deletedCount = dao.delete(preparedDelete);
				if (deletedCount == 0) {
					// when nothing got deleted means there were no arrival info

					// second delete with no any arrival info
					deletebuilder = dao.deleteBuilder();
					deletebuilder.where().eq("busStopId", busStopId).and().eq("busSvcId", bus).and().eq("busSvcTo", "0");
					preparedDelete = deletebuilder.prepare();
					dao.delete(preparedDelete);
				}
				return null;
			}          
		});
	}

	public static void deleteMyParkingGuide(DatabaseHelper helper, final List<MyParkingGuide> MyParkingGuidelist) throws Exception {
		final Dao<MyParkingGuide, Integer> dao = helper.getMyParkingGuideDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for (MyParkingGuide me : MyParkingGuidelist) {
					DeleteBuilder<MyParkingGuide, Integer> deletebuilder = dao.deleteBuilder();
					// Only CarParkID decides which rows go, so every stored row with that car park
					// id is removed.
					deletebuilder.where().eq("CarParkID", me.getCarparkid());
					PreparedDelete<MyParkingGuide> preparedDelete = deletebuilder.prepare();
					dao.delete(preparedDelete);
				}
				return null;
			}          
		});
	}

	public static void deleteMyTrafficCamera(DatabaseHelper helper, final List<MyTrafficCamera> MyTrafficCameralist) throws Exception {
		final Dao<MyTrafficCamera, Integer> dao = helper.getMyTrafficCameraDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for (MyTrafficCamera me : MyTrafficCameralist) {
					DeleteBuilder<MyTrafficCamera, Integer> deletebuilder = dao.deleteBuilder();
					// Only TrafficCameraID decides which rows go, so every stored row with that
					// camera id is removed.
					deletebuilder.where().eq("TrafficCameraID", me.getTrafficcameraid());
					PreparedDelete<MyTrafficCamera> preparedDelete = deletebuilder.prepare();
					dao.delete(preparedDelete);
				}
				return null;
			}          
		});
	}

	public static boolean deleteTrains(final List<Train> trains, DatabaseHelper helper) {
		boolean success = false;
		try {
			final Dao<Train, Integer> trainsDao = helper.getTrainDao();
			trainsDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// Same contract as deleteBuses: a null list deletes nothing, deletes match by
					// id, and any exception becomes false.
					if (trains != null) {
						for (Train t : trains) {
							trainsDao.delete(t);
						}
					}
					return null;
				}
			});
			success = true;
		} catch (Exception ex) {}

		return success;
	}

	public static List<BusStopDetails> getAllBusStopsDetails(DatabaseHelper helper) throws SQLException {
		List<BusStopDetails> result = null;

		// All stored bus stop details, ordered by id ascending.
		result = helper.getBusStopsDao().queryBuilder().orderBy("id", true).query();

		return result;

	}

	public static List<LocationMonitor> getAllLocation(DatabaseHelper helper) throws SQLException {
		List<LocationMonitor> result = null;
		// All LocationMonitor rows with the highest id first.
		result = helper.getLocationDao().queryBuilder().orderBy("id", false).query();
		return result;
	}

	public static List<LocationMonitor> getAllLocationByType(DatabaseHelper helper, int type) throws SQLException {
		List<LocationMonitor> result = null;
		// Rows whose "type" column equals the given value, ordered by id ascending.
		result = helper.getLocationDao().queryBuilder().orderBy("id", true).where().eq("type", type).query();
		return result;
	}

	/**
	 * Orders modules by onScreenIndex ascending. Example: for indexes 3 and 1, compare returns 1,
	 * so the module at index 1 sorts first. Equal indexes return 0, and because Collections.sort
	 * is stable, those modules keep their queried order.
	 */
	private static final Comparator<Module> comparator = new Comparator<Module>() {
		@Override
		public int compare(Module module1, Module module2) {
			// Notice that the return value of compare functions cannot be boolean!
			return module1.getOnScreenIndex() > module2.getOnScreenIndex() ? 1
					: (module1.getOnScreenIndex() < module2.getOnScreenIndex() ? -1 : 0);
		}
	};


	public static ArrayList<Module> getAllModules(DatabaseHelper helper) {
		ArrayList<Module> values = null;
		try {

			// The cast expects the DAO to return an ArrayList. Only SQLException is caught, and it
			// turns into a null result that callers must handle.
			values = (ArrayList<Module>) helper.getModuleDao().queryForAll();

			Collections.sort(values, comparator);

		} catch (SQLException e) {
			values = null;
		}
		return values;

	}

	public static List<SubStation> getAlternateBuses(DatabaseHelper helper){
		List<SubStation> alternateBuses = null;
		try {

			Dao<SubStation, Integer> subStation = helper.getAlternateBusDao();

			// Any failure leaves the list null rather than empty.
			alternateBuses = subStation.queryForAll();

		} catch (Exception e) {
		}
		return alternateBuses;
	}

	public static List<LocationMonitor> getBusLocationByRoute(DatabaseHelper helper, int routeId) throws SQLException{
		List<LocationMonitor> result = null;
		// Filters on the "type" column using the routeId argument, with no ordering applied.
		result = helper.getLocationDao().queryBuilder().where().eq("type", routeId).query();
		return result;
	}


	/**
	 * Returns regular bus services whose id or description contains the query.
	 * @param helper
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public static List<RegularBusServiceSugg> getBusServiceQuerySuggestions(DatabaseHelper helper, String query) throws SQLException {
		final Dao<RegularBusServiceSugg, Integer> dao = helper.getRegularBusSvcSuggDao();

		// Both patterns wrap the query in %, so it matches anywhere in busServiceId or
		// description, and any % or _ the caller passes act as LIKE wildcards. Example: "12"
		// matches "12", "120" and "912". Results are sorted by description ascending.
		QueryBuilder<RegularBusServiceSugg, Integer> queryBuilder = dao.queryBuilder();
		Where<RegularBusServiceSugg, Integer> where = queryBuilder.where();

		where.like("busServiceId", "%"+query+"%").or().like("description","%"+query+"%");
		queryBuilder.orderBy("description", true);
		return dao.query(queryBuilder.prepare());
	}

	public static ArrayList<BusStopDetails> getBusStopNearByDetails(DatabaseHelper helper,double latitude,double longitude) throws SQLException {
		// Approximates the distance as the sum of the absolute coordinate differences
		// instead of computing the exact great-circle distance.

		final String query = "SELECT *, " +
				"(ABS(ABS(LATITUDE-("+latitude+")) + " +
				"ABS(LONGITUDE-("+longitude+")))) AS DISTANCE " +
				"FROM BusStopDetails " +
				"WHERE DISTANCE < 0.020 " +
				"ORDER BY DISTANCE ASC;";
		
		// The SQL text embeds latitude and longitude as Java double strings inside parentheses, so
		// a negative value renders as LATITUDE-(-1.3) and still parses. DISTANCE is measured in
		// degrees. Example: offsets of 0.010 and -0.005 sum to 0.015 and are kept; offsets of
		// 0.015 and 0.008 sum to 0.023 and are dropped. Matches come nearest first.
		Dao<BusStopDetails, Integer> dao = helper.getBusStopsDao();
		GenericRawResults<BusStopDetails> rawResult = dao.queryRaw(query,new RawRowMapper<BusStopDetails>() {
			@Override
			public BusStopDetails mapRow(String[] columnNames, String[] resultColumns) {
				String busStopId = "";
				String description = "";
				String streetName = "";
				double latitude = 0;
				double longitude = 0;
				String buses = "";
				// Columns are picked by exact name, so the computed DISTANCE column and any other
				// unlisted column are ignored. A listed column missing from the row keeps its
				// default of "" or 0. Latitude and longitude arrive as strings and go through
				// Double.parseDouble.
				for (int colC = 0; colC < columnNames.length; colC++) {
					String colName = columnNames[colC];
					if (colName.equals("buses")) {
						buses = resultColumns[colC];
					} else if(colName.equals("description")){
						description = resultColumns[colC];
					} else if(colName.equals("busStopId")){
						busStopId = resultColumns[colC];
					} else if(colName.equals("latitude")){
						latitude = Double.parseDouble(resultColumns[colC]);
					} else if(colName.equals("longitude")){
						longitude = Double.parseDouble(resultColumns[colC]);
					} else if(colName.equals("streetName")){
						streetName = resultColumns[colC];
					}
				}
				return new BusStopDetails(busStopId, description, streetName, latitude, longitude, buses);

			}
		});
		// The cast expects getResults to hand back an ArrayList.
		return (ArrayList<BusStopDetails>) rawResult.getResults();

	}

	/**
	 * Returns regular bus stops whose id, description or street name contains the query.
	 * @param helper
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public static List<RegularBusStopSugg> getBusStopQuerySuggestions(DatabaseHelper helper, String query) throws SQLException {
		final Dao<RegularBusStopSugg, Integer> dao = helper.getRegularBusStopSuggDao();

		// Same substring matching as the service suggestions, but across three columns: busStopId,
		// description and streetName. Results are sorted by description.
		QueryBuilder<RegularBusStopSugg, Integer> queryBuilder = dao.queryBuilder();
		Where<RegularBusStopSugg, Integer> where = queryBuilder.where();

		where.like("busStopId", "%"+query+"%").or().like("description","%"+query+"%").or().like("streetName", "%"+query+"%");
		queryBuilder.orderBy("description", true);
		return dao.query(queryBuilder.prepare());
	}

	public static List<BusStopDetails> getBusStopsDetailsByStopId(DatabaseHelper helper, String busStopId) throws SQLException {

		List<BusStopDetails> result = null;

		// Every detail row for one stop id, ordered by id ascending; an unknown id gives an empty
		// list.
		result = helper.getBusStopsDao().queryBuilder().orderBy("id", true).where().eq("busStopId", busStopId).query();

		return result;
	}

	/**
	 * Returns city direct bus services whose id or description contains the query.
	 * @param helper
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public static List<CityDirectBusServiceSugg> getCityDirectBusServiceQuerySuggestions(DatabaseHelper helper, String query) throws SQLException {
		// Same %query% matching on busServiceId or description as the regular service suggestions,
		// but read through the city direct DAO.
		final Dao<CityDirectBusServiceSugg, Integer> dao = helper.getCityDirectBusSuggDao();

		QueryBuilder<CityDirectBusServiceSugg, Integer> queryBuilder = dao.queryBuilder();
		Where<CityDirectBusServiceSugg, Integer> where = queryBuilder.where();

		where.like("busServiceId", "%"+query+"%").or().like("description","%"+query+"%");
		queryBuilder.orderBy("description", true);
		return dao.query(queryBuilder.prepare());
	}

	public static ContingencyTrainStation getContingencyStationForCode(final String id, DatabaseHelper helper){
		ContingencyTrainStation station = null;
		try {
			final Dao<ContingencyTrainStation, Integer> stationDao = helper.getContingencyTrainStationDao();

			// The query runs inside callBatchTasks, and its list is returned through the callable.
			// No columns are selected, so distinct applies to whole rows. An empty result makes
			// get(0) throw, and the catch turns that into a null return, the same as any other
			// failure.
			List<ContingencyTrainStation> result = stationDao.callBatchTasks(new Callable<List<ContingencyTrainStation>>() {
				@Override
				public List<ContingencyTrainStation> call() throws SQLException {
					QueryBuilder<ContingencyTrainStation, Integer> queryBuilder = stationDao.queryBuilder();
					queryBuilder.orderBy("stationName", true).distinct();
					queryBuilder.where().eq("stationCode", id);

					PreparedQuery<ContingencyTrainStation> query = queryBuilder.prepare();
					return stationDao.query(query);
				}          
			});

			station = result.get(0);
		} catch (Exception e) { }

		return station;
	}

	public static ContingencyTextLib getContingencyTextForKey(String key, DatabaseHelper helper){
		try {
			List<ContingencyTextLib> ctlList = helper.getContingencyTextLibDao().queryBuilder().where().eq("key", key).query();

			// Returns the first row with this key, or null when there is none or the query fails.
			if(ctlList!=null && !ctlList.isEmpty()){
				return ctlList.get(0);
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static List<ContingencyTextLib> getContingencyTextLib(DatabaseHelper helper){
		try {
			List<ContingencyTextLib> ctlList = helper.getContingencyTextLibDao().queryForAll();

			// An empty table and a failed query both give null, never an empty list.
			if(ctlList!=null && !ctlList.isEmpty()){
				return ctlList;
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static TrainLine getDisplayTrainLineForCode(String code, DatabaseHelper databaseHelper){
		try {
			// Prefix match: the code "EW" matches any shortName beginning with EW, and the first
			// row returned wins because no ordering is applied. Only shortName, longName and
			// trainStatus are loaded, so the other fields of the returned object stay unset.
			List<TrainLine> trainLine = databaseHelper.getTrainLineDao().queryBuilder().selectColumns("shortName", "longName", "trainStatus").where().like("shortName", code+"%").query();
			if(trainLine!=null && !trainLine.isEmpty()){
				return trainLine.get(0);
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static List<MyBusArrivalBusStop> getDistinctStopId(DatabaseHelper helper) throws SQLException {
		Dao<MyBusArrivalBusStop, Integer> dao = helper.getMyBusArrivalTimeBusStopDao();
		// Each raw row is a String[] holding one element, the distinct stop id.
		GenericRawResults<String[]> raw = dao.queryRaw("SELECT DISTINCT busStopId FROM MyBusArrivalBusStop");

		List<MyBusArrivalBusStop> listDistinctStopId = new ArrayList<MyBusArrivalBusStop>();
		for (String[] sArr : raw) {
			// The objects carry only the stop id; every other field keeps its default.
			MyBusArrivalBusStop myNewBusArrivalBusStop = new MyBusArrivalBusStop();
			myNewBusArrivalBusStop.setBusStopId(sArr[0]);
			listDistinctStopId.add(myNewBusArrivalBusStop);
		}
		return listDistinctStopId;
	}

	/**
	 * Returns the shared helper, creating it on first use so that only one
	 * instance of the database connection exists.
	 *
	 * @return
	 */
	public static DatabaseHelper getHelper(Context context) {
		// The context matters only on the call that acquires the helper. Later calls return the
		// stored instance without using their context until releaseHelper clears the field.
		if (helper == null) {
			helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			return helper;
		} else {
			return helper;
		}
	}

	public static List<MyBusArrivalBusStop> getListOfBusServices(DatabaseHelper helper,String busStopId) throws SQLException {
		List<MyBusArrivalBusStop> result = null;

		// All saved services for one stop, with the highest id first.
		result = helper.getMyBusArrivalTimeBusStopDao().queryBuilder().orderBy("id", false).where().eq("busStopId", busStopId).query();

		return result;
	}

	/**
	 * Returns MRT stations whose id or name contains the query.
	 * @param helper
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public static List<MRTStationSugg> getMRTStationQuerySuggestions(DatabaseHelper helper, String query) throws SQLException {
		final Dao<MRTStationSugg, Integer> dao = helper.getTrainStnSuggDao();

		// Matches the query anywhere in trainStationId or name, and sorts by name ascending.
		QueryBuilder<MRTStationSugg, Integer> queryBuilder = dao.queryBuilder();
		Where<MRTStationSugg, Integer> where = queryBuilder.where();

		where.like("trainStationId", "%"+query+"%").or().like("name", "%"+query+"%");
		queryBuilder.orderBy("name", true);
		return dao.query(queryBuilder.prepare());
	}

	public static List<TrainLine> getMainTrainLines(DatabaseHelper databaseHelper) {
		try {
			final Dao<TrainLine, Integer> trainLineDao = databaseHelper.getTrainLineDao();

			List<TrainLine> result = trainLineDao.callBatchTasks(new Callable<List<TrainLine>>() {
				@Override
				public List<TrainLine> call() throws SQLException {
					// Selects distinct shortName and longName pairs whose shortName contains any
					// of the seven codes. Because this is a contains match rather than a prefix
					// match, a code anywhere in the name counts. The list is wrapped with
					// Collections.synchronizedList before return, and any failure returns null.
					QueryBuilder<TrainLine, Integer> queryBuilder = trainLineDao.queryBuilder();

					queryBuilder.distinct().selectColumns("shortName", "longName").where().like("shortName", "%EW%")
					.or().like("shortName", "%NS%")
					.or().like("shortName", "%CG%")
					.or().like("shortName", "%DT%")
					.or().like("shortName", "%CC%")
					.or().like("shortName", "%CE%")
					.or().like("shortName", "%NE%");

					PreparedQuery<TrainLine> query = queryBuilder.prepare();
					return trainLineDao.query(query);
				}
			});

			return Collections.synchronizedList(result);
		} catch (Exception e) { }

		return null;
	}

	public static List<ContingencyTrainStation> getMainTrainStations(DatabaseHelper databaseHelper) {

		try {
			final Dao<ContingencyTrainStation, Integer> stationDao = databaseHelper.getContingencyTrainStationDao();

			List<ContingencyTrainStation> result = stationDao.callBatchTasks(new Callable<List<ContingencyTrainStation>>() {
				@Override
				public List<ContingencyTrainStation> call() throws SQLException {
					QueryBuilder<ContingencyTrainStation, Integer> queryBuilder = stationDao.queryBuilder();
					// Uses the same seven codes as getMainTrainLines, matched on stationCode. Only
					// four columns are loaded, distinct over those four, and the rows are sorted
					// by stationName.
					queryBuilder.orderBy("stationName", true).distinct().selectColumns("stationCode", "stationName", "latitude", "longitude").where()
					.like("stationCode", "%EW%")
					.or().like("stationCode", "%NS%")
					.or().like("stationCode", "%CG%")
					.or().like("stationCode", "%DT%")
					.or().like("stationCode", "%CC%")
					.or().like("stationCode", "%CE%")
					.or().like("stationCode", "%NE%");

					PreparedQuery<ContingencyTrainStation> query = queryBuilder.prepare();
					return stationDao.query(query);
				}
			});

			return Collections.synchronizedList(result);
		} catch (Exception e) { }

		// Unlike getMainTrainLines, a failure here yields an empty list rather than null.
		return new ArrayList<ContingencyTrainStation>();
	}

	public static LocationMonitor getMaximumRouteId(DatabaseHelper helper,int routeType) throws SQLException {
	    // Raw SQL takes MAX(routeId) among rows of the given type, with routeType written into the
	    // text as an int.
	    String query = "select "+"max(routeId)"+" from "+"LocationMonitor"+" "+" where type = "+routeType; 
	    long longValue = helper.getLocationDao().queryRawValue(query);
        // The max value then loads the first row with that routeId. This second query filters on
        // routeId only, not on type.
        LocationMonitor location = helper.getLocationDao().queryBuilder().where().eq("routeId", longValue).queryForFirst();
        return location;
	}

	public static Module getModuleByPageIndexAndOnScreenIndex(DatabaseHelper helper, int pageIndex, int onScreenIndex) {
		try {

			Dao<Module, Integer> moduleDao = helper.getModuleDao();

			// queryForFieldValues combines both conditions with AND. The first match is returned;
			// no match or a SQLException gives null.
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("pageIndex", pageIndex);
			conditions.put("onScreenIndex", onScreenIndex);

			List<Module> values = moduleDao.queryForFieldValues(conditions);
			if (values != null && values.size() > 0) {
				return values.get(0);
			}

			return null;

		} catch (SQLException e) {
			return null;
		}
	}

	public static ArrayList<Module> getModulesByPageIndex(DatabaseHelper helper, int pageIndex) {
		ArrayList<Module> values = null;
		try {

			Dao<Module, Integer> moduleDao = helper.getModuleDao();

			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("pageIndex", pageIndex);

			// The same ArrayList cast as getAllModules applies. The page's modules are sorted by
			// onScreenIndex, and a SQLException gives null.
			values = (ArrayList<Module>) moduleDao.queryForFieldValues(conditions);

			Collections.sort(values, comparator);

			return values;

		} catch (SQLException e) {

		}

		return null;
	}

	public static List<MyConciergeLastView> getMyConciergeLastView(DatabaseHelper helper)  {
		List<MyConciergeLastView> result = null;
		try {
			Dao<MyConciergeLastView,Integer> mycondcc = helper.getMyConciergeLastViewDao();
			// All last-view rows, or null on failure. createMyConciergeLastView keeps this to at
			// most one row.
			result = mycondcc.queryForAll();

		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Returns premium bus services whose id or description contains the query.
	 * @param helper
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public static List<PremiumBusServiceSugg> getPremiumBusServiceQuerySuggestions(DatabaseHelper helper, String query) throws SQLException {
		final Dao<PremiumBusServiceSugg, Integer> dao = helper.getPremBusSuggDao();

		// Same %query% matching on busServiceId or description, read through the premium DAO.
		QueryBuilder<PremiumBusServiceSugg, Integer> queryBuilder = dao.queryBuilder();
		Where<PremiumBusServiceSugg, Integer> where = queryBuilder.where();

		where.like("busServiceId", "%"+query+"%").or().like("description","%"+query+"%");
		queryBuilder.orderBy("description", true);
		return dao.query(queryBuilder.prepare());
	}

	public static List<SeabSchedule> getSeabSchedule(DatabaseHelper databaseHelper) {
		try {
			final Dao<SeabSchedule, Integer> seabScheduleDao = databaseHelper.getSeabScheduleDao();

			List<SeabSchedule> result = seabScheduleDao.callBatchTasks(new Callable<List<SeabSchedule>>() {
				@Override
				public List<SeabSchedule> call() throws SQLException {
					QueryBuilder<SeabSchedule, Integer> queryBuilder = seabScheduleDao.queryBuilder();

					// Distinct over examDate, schoolType and examType, so rows repeating the same
					// combination collapse to one. Other fields are not loaded. Failure returns
					// null.
					queryBuilder.distinct().selectColumns("examDate", "schoolType", "examType");

					PreparedQuery<SeabSchedule> query = queryBuilder.prepare();
					return seabScheduleDao.query(query);
				}
			});

			return Collections.synchronizedList(result);
		} catch (Exception e) { }

		return null;
	}

	public static List<SeabSchedule> getSeabScheduleByDate(final String dateStr, DatabaseHelper databaseHelper) {
		try {
			final Dao<SeabSchedule, Integer> seabScheduleDao = databaseHelper.getSeabScheduleDao();

			List<SeabSchedule> result = seabScheduleDao.callBatchTasks(new Callable<List<SeabSchedule>>() {
				@Override
				public List<SeabSchedule> call() throws SQLException {
					QueryBuilder<SeabSchedule, Integer> queryBuilder = seabScheduleDao.queryBuilder();

					// in() with the single dateStr behaves as an equality test on examDate. The
					// three selected columns are deduplicated the same way as in getSeabSchedule.
					queryBuilder.distinct().selectColumns("examDate", "schoolType", "examType").where().in("examDate", dateStr);

					PreparedQuery<SeabSchedule> query = queryBuilder.prepare();
					return seabScheduleDao.query(query);
				}
			});

			return Collections.synchronizedList(result);
		} catch (Exception e) { }

		return null;
	}

	public static OpTrainStation getTrainForCode(String code, DatabaseHelper databaseHelper) {
		try {
			// Exact trainStationCode match; returns the first row found, or null.
			List<OpTrainStation> train = databaseHelper.getOpTrainDao().queryBuilder().where().eq("trainStationCode", code).query();

			if(train!=null && !train.isEmpty()){
				return train.get(0);
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static TrainLine getTrainLineForCode(String code, DatabaseHelper databaseHelper){
		try {
			// Same prefix match as getDisplayTrainLineForCode, but loads every column of the row.
			List<TrainLine> trainLine = databaseHelper.getTrainLineDao().queryBuilder().where().like("shortName", code+"%").query();
			if(trainLine!=null && !trainLine.isEmpty()){
				return trainLine.get(0);
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static ContingencyTrainStation getTrainStationForCode(final String code, DatabaseHelper databaseHelper){
		ContingencyTrainStation station = null;
		try {
			final Dao<ContingencyTrainStation, Integer> stationDao = databaseHelper.getContingencyTrainStationDao();

			List<ContingencyTrainStation> result = stationDao.callBatchTasks(new Callable<List<ContingencyTrainStation>>() {
				@Override
				public List<ContingencyTrainStation> call() throws SQLException {
					QueryBuilder<ContingencyTrainStation, Integer> queryBuilder = stationDao.queryBuilder();
					// Like getContingencyStationForCode, but loads only four columns. No match or
					// a failure returns null.
					queryBuilder.orderBy("stationName", true).distinct().selectColumns("stationCode", "stationName", "latitude", "longitude");
					queryBuilder.where().eq("stationCode", code);

					PreparedQuery<ContingencyTrainStation> query = queryBuilder.prepare();
					return stationDao.query(query);
				}
			});

			station = result.get(0);
		} catch (Exception e) { }

		return station;
	}

	public static List<TrainLine> getValidTrainLines(DatabaseHelper databaseHelper){
		try {
			final Dao<TrainLine, Integer> trainLineDao = databaseHelper.getTrainLineDao();

			List<TrainLine> result = trainLineDao.callBatchTasks(new Callable<List<TrainLine>>() {
				@Override
				public List<TrainLine> call() throws SQLException {
					QueryBuilder<TrainLine, Integer> queryBuilder = trainLineDao.queryBuilder();

					// Only lines whose trainStatus is exactly "E", distinct by shortName and
					// longName. Failure returns null, which getValidTrainStations treats the same
					// as having no valid lines.
					queryBuilder.distinct().selectColumns("shortName", "longName").where().eq("trainStatus", "E");

					PreparedQuery<TrainLine> query = queryBuilder.prepare();
					return trainLineDao.query(query);
				}
			});

			return Collections.synchronizedList(result);
		} catch (Exception e) { }

		return null;
	}

	public static List<ContingencyTrainStation> getValidTrainStations(DatabaseHelper databaseHelper) {
		try {
			final Dao<ContingencyTrainStation, Integer> stationDao = databaseHelper.getContingencyTrainStationDao();

			// A null or empty result here skips the query and falls through to the empty list at
			// the end.
			final List<TrainLine> validLines = getValidTrainLines(databaseHelper);
			if(validLines!=null && !validLines.isEmpty()){
				List<ContingencyTrainStation> result = stationDao.callBatchTasks(new Callable<List<ContingencyTrainStation>>() {
					@Override
					public List<ContingencyTrainStation> call() throws SQLException {
						QueryBuilder<ContingencyTrainStation, Integer> queryBuilder = stationDao.queryBuilder();
						queryBuilder.orderBy("stationName", true).distinct().selectColumns("stationCode", "stationName", "latitude", "longitude");

						// Builds stationCode LIKE %xx% from the first two characters of each valid
						// line's shortName. The where clause is seeded with the first line and the
						// rest are OR-ed on, so no leading or() appears. Example: lines "EWL" and
						// "NSL" give %EW% OR %NS%. A shortName shorter than two characters makes
						// substring throw, which ends in the empty-list return.
						Where<ContingencyTrainStation, Integer> where = queryBuilder.where().like("stationCode", "%"+validLines.get(0).getShortName().substring(0, 2)+"%");

						for(int i=1; i<validLines.size(); i++){
							where.or().like("stationCode", "%"+validLines.get(i).getShortName().substring(0, 2)+"%");
						}

						PreparedQuery<ContingencyTrainStation> query = queryBuilder.prepare();
						return stationDao.query(query);
					}
				});

				return Collections.synchronizedList(result);
			}
		} catch (Exception e) { }

		// Reached when there are no valid lines or when anything above failed.
		return new ArrayList<ContingencyTrainStation>();
	}

	/**
	 * Insert list of alternate buses
	 * @param busList
	 * @param station
	 * @param databaseHelper
	 * @return
	 */
	private static boolean insertAlternateBuses(final List<SubStation> busList, final ContingencyTrainStation station, final DatabaseHelper databaseHelper) {
		boolean success = false;
		try {
			final Dao<SubStation, Integer> busDao = databaseHelper.getAlternateBusDao();


			busDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// Each sub-station is linked to the station and created before its stops, so
					// the stops point at a stored row. insertContBusStop runs its own
					// callBatchTasks nested inside this one, and its boolean result is not
					// checked. bus.getStops() must be non-null, because copying a null collection
					// throws and ends the whole batch with false.
					if (busList != null) {
						for (SubStation bus : busList) {
							bus.setStation(station);
							busDao.create(bus);

							insertContBusStop(new ArrayList<BusStop>(bus.getStops()), bus, databaseHelper);
						}
					}
					return null;
				}
			});

			// True only if the batch completed. Throwable is caught here, not just Exception.
			success = true;
		} catch (Throwable ex) {}

		return success;
	}

	public static boolean insertBus(Buses bus, DatabaseHelper helper) {
		boolean success = false;
		try {
			Dao<Buses, Integer> busesDao = helper.getBusesDao();
			// Single insert; any exception returns false instead of propagating.
			busesDao.create(bus);

			success = true;
		} catch (Exception ex) {}

		return success;

	}

	public static boolean insertBusStopsList(final List<BusStopDetails> busStopsList, DatabaseHelper helper) {
		boolean success = false;
		try {
			final Dao<BusStopDetails, Integer> busStopsDao = helper.getBusStopsDao();

			busStopsDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// This checks the DAO, which is always non-null here because callBatchTasks
					// was just called on it. A null busStopsList makes the for loop throw, which
					// ends in a false return.
					if (busStopsDao != null) {
						for (BusStopDetails bs : busStopsList) {
							busStopsDao.create(bs);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception ex) {}

		return success;
	}

	private static boolean insertContBusStop(final List<BusStop> busStops, final SubStation altBus, final DatabaseHelper databaseHelper) {
		boolean success = false;
		try {
			final Dao<BusStop, Integer> busDao = databaseHelper.getContBusStopDao();

			busDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (busStops != null) {
						for (BusStop busS : busStops) {
							// Each stop is linked to altBus, which insertAlternateBuses has
							// already created.
							busS.setSubStation(altBus);
							busDao.create(busS);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Throwable ex) {}

		return success;
	}

	public static boolean insertContingencyTextLib(final List<ContingencyTextLib> library, DatabaseHelper databaseHelper){
		boolean success = false;
		try {
			final Dao<ContingencyTextLib, Integer> textLibDao = databaseHelper.getContingencyTextLibDao();

			textLibDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws SQLException {
					// A null library creates nothing, and the method still returns true.
					if (library != null) {
						for(ContingencyTextLib ctl : library){
							textLibDao.create(ctl);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception ex) {}

		return success;
	}

	public static boolean insertContingencyTrainStations(final List<ContingencyTrainStation> stationList, final DatabaseHelper databaseHelper) {
		boolean success = false;
		try {
			final Dao<ContingencyTrainStation, Integer> trainStationDao = databaseHelper.getContingencyTrainStationDao();

			trainStationDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (stationList != null) {
						for (ContingencyTrainStation station : stationList) {

							//When a collection is null or empty, assign an empty foreign collection
							//to avoid a NullPointerException

							if(station.getSubStations()==null || station.getSubStations().isEmpty()){
								trainStationDao.assignEmptyForeignCollection(station, "subStations");
							}

							if(station.getFreeMrtShuttle()==null || station.getFreeMrtShuttle().isEmpty()){
								trainStationDao.assignEmptyForeignCollection(station, "freeMrtShuttle");
							}

							if(station.getExits()==null || station.getExits().isEmpty()){
								trainStationDao.assignEmptyForeignCollection(station, "exits");
							}

							if(station.getFreeBuses()==null || station.getFreeBuses().isEmpty()){
								trainStationDao.assignEmptyForeignCollection(station, "freeBuses");
							}

							if(station.getSeabSchool()==null || station.getSeabSchool().isEmpty()){
								trainStationDao.assignEmptyForeignCollection(station, "seabSchool");
							}

							// The station row is created before its children, so each child's
							// station reference points at a stored row.
							trainStationDao.create(station);

							// Each child list is copied into an ArrayList and inserted by a helper
							// running its own nested batch; sub-stations also insert their bus
							// stops. The helpers' boolean results are ignored, so success reflects
							// only the station inserts.
							insertAlternateBuses(new ArrayList<SubStation>(station.getSubStations()), station, databaseHelper);
							insertStationExits(new ArrayList<StationExit>(station.getExits()), station, databaseHelper);
							insertFreeMrtShuttle(new ArrayList<FreeMrtShuttle>(station.getFreeMrtShuttle()), station, databaseHelper);
							insertFreeBus(new ArrayList<FreeBus>(station.getFreeBuses()), station, databaseHelper);
							insertSeabSchool(new ArrayList<SeabSchool>(station.getSeabSchool()), station, databaseHelper);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Throwable ex) {}

		return success;
	}

	private static boolean insertFreeBus(final List<FreeBus> busList, final ContingencyTrainStation station, final DatabaseHelper databaseHelper){
		boolean success = false;
		try {
			final Dao<FreeBus, Integer> freeBusDao = databaseHelper.getFreeBusDao();

			freeBusDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (busList != null) {
						for (FreeBus bus : busList) {
							// Each free bus is linked to the station created just before it in
							// insertContingencyTrainStations.
							bus.setStation(station);
							freeBusDao.create(bus);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception e) {} 

		return success;
	}

	private static boolean insertFreeMrtShuttle(final List<FreeMrtShuttle> shuttleList, final ContingencyTrainStation station, final DatabaseHelper databaseHelper){
		boolean success = false;
		try {
			final Dao<FreeMrtShuttle, Integer> shuttleDao = databaseHelper.getFreeMrtDao();

			shuttleDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (shuttleList != null) {
						for (FreeMrtShuttle shuttle : shuttleList) {
							// Each shuttle gets the same station link before it is created.
							shuttle.setStation(station);
							shuttleDao.create(shuttle);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception e) {} 

		return success;
	}

	public static boolean insertLocation(LocationMonitor location, DatabaseHelper helper) {
		boolean success = false;
		try {
			Dao<LocationMonitor, Integer> locationDao = helper.getLocationDao();
			// Single insert; returns false on any exception.
			locationDao.create(location);

			success = true;
		} catch (Exception ex) {}

		return success;
	}

	public static void insertMyErpGantries(DatabaseHelper helper, final List<MyERPGantries> MyERPGantrieslist) throws Exception {
		final Dao<MyERPGantries, Integer> dao = helper.getMyERPGantriesDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				// Checks existence on the same three columns deleteMyErpGantries uses.
				// createIfNotExists runs only when none match, so re-adding a saved gantry changes
				// nothing. createIfNotExists also checks the object's own id.
				for (MyERPGantries me : MyERPGantrieslist) {
					Map<String, Object> conditions = new HashMap<String, Object>();
					conditions.put("ErpGantryID",me.getErpgantryid());
					conditions.put("VehicleType",me.getVehicletype());
					conditions.put("DayType",me.getDaytype());
					List<MyERPGantries> values=dao.queryForFieldValues(conditions);

					if (values == null || values.size() == 0) {
						dao.createIfNotExists(me);
					}
				}
				return null;
			}          
		});
	}

	public static void insertMyParkingGuide(DatabaseHelper helper, final List<MyParkingGuide> MyParkingGuidelist) throws Exception {
		final Dao<MyParkingGuide, Integer> dao = helper.getMyParkingGuideDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for (MyParkingGuide me : MyParkingGuidelist) {
					Map<String, Object> conditions = new HashMap<String, Object>();
					// Existence is keyed on CarParkID alone; a car park already saved is skipped.
					conditions.put("CarParkID",me.getCarparkid());
					List<MyParkingGuide> values=dao.queryForFieldValues(conditions);

					if (values == null || values.size() == 0) {
						dao.createIfNotExists(me);
					}
				}
				return null;
			}          
		});
	}

	public static void insertMyTrafficCamera(DatabaseHelper helper, final List<MyTrafficCamera> MyTrafficCameralist) throws Exception {
		final Dao<MyTrafficCamera, Integer> dao = helper.getMyTrafficCameraDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for (MyTrafficCamera me : MyTrafficCameralist) {
					Map<String, Object> conditions = new HashMap<String, Object>();
					conditions.put("TrafficCameraID",me.getTrafficcameraid());
					List<MyTrafficCamera> values=dao.queryForFieldValues(conditions);

					if (values == null || values.size() == 0) {
						// createIfNotExists returns the stored or newly created object, and its
						// screen index is then written to standard output.
						me = dao.createIfNotExists(me);
						System.out.println(me.getScreenIndex());
					}
				}
				return null;
			}          
		});
	}

	public static boolean insertOpTrain(OpTrainStation train, DatabaseHelper helper) {
		boolean success = false;
		try {
			Dao<OpTrainStation, Integer> opTrainDao = helper.getOpTrainDao();
			// Single insert; returns false on any exception.
			opTrainDao.create(train);

			success = true;
		} catch (Exception ex) {}

		return success;

	}

	public static boolean insertOpTrainList(final List<OpTrainStation> trainsList, DatabaseHelper helper) {
		boolean success = false;
		try {
			final Dao<OpTrainStation, Integer> opTrainDao = helper.getOpTrainDao();
			opTrainDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// A null list inserts nothing and still returns true.
					if (trainsList != null) {
						for (OpTrainStation t : trainsList) {
							opTrainDao.create(t);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception ex) {}

		return success;
	}

	public static boolean insertSeabSchedule(final List<SeabSchedule> schedule, DatabaseHelper databaseHelper) {
		boolean success = false;
		try {
			final Dao<SeabSchedule, Integer> seabScheduleDao = databaseHelper.getSeabScheduleDao();

			seabScheduleDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws SQLException {
					// A null or empty schedule inserts nothing and still returns true.
					if (schedule != null && !schedule.isEmpty()) {
						for(SeabSchedule seabSchedule : schedule){
							seabScheduleDao.create(seabSchedule);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception ex) {}

		return success;
	}

	private static boolean insertSeabSchool(final List<SeabSchool> schoolList, final ContingencyTrainStation station, final DatabaseHelper databaseHelper){
		boolean success = false;
		try {
			final Dao<SeabSchool, Integer> seabSchoolDao = databaseHelper.getSeabSchoolDao();

			seabSchoolDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (schoolList != null) {
						for (SeabSchool schoo : schoolList) {
							// Each school is linked to its station before it is created.
							schoo.setStation(station);
							seabSchoolDao.create(schoo);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception e) {} 

		return success;
	}

	private static boolean insertStationExits(final List<StationExit> exitList, final ContingencyTrainStation station, final DatabaseHelper databaseHelper) {
		boolean success = false;
		try {
			final Dao<StationExit, Integer> trainExitDao = databaseHelper.getStationExitDao();

			trainExitDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (exitList != null) {
						for (StationExit ex : exitList) {
							// Each exit is linked to its station before it is created.
							ex.setStation(station);

							trainExitDao.create(ex);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception ex) {}

		return success;
	}

	public static boolean insertTrain(Train train, DatabaseHelper helper) {
		boolean success = false;
		try {
			Dao<Train, Integer> trainsDao = helper.getTrainDao();
			// Single insert; returns false on any exception.
			trainsDao.create(train);

			success = true;
		} catch (Exception ex) {}

		return success;

	}

	public static boolean insertTrainLines(final List<TrainLine> lines, DatabaseHelper databaseHelper){
		boolean success = false;
		try {
			final Dao<TrainLine, Integer> trainLineDao = databaseHelper.getTrainLineDao();

			trainLineDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws SQLException {
					// A null or empty list inserts nothing and still returns true.
					if (lines != null && !lines.isEmpty()) {
						for(TrainLine line : lines){
							trainLineDao.create(line);
						}
					}
					return null;
				}
			});

			success = true;
		} catch (Exception ex) {}

		return success;
	}

	public static int isBusServiceAlreadySaved(DatabaseHelper helper, final String busStopId, final String bus, final String to) throws Exception {
		final Dao<MyBusArrivalBusStop, Integer> dao = helper.getMyBusArrivalTimeBusStopDao();
		// The one-element array lets the anonymous callables write the result, because locals they
		// capture must be effectively final.
		final int[] c = { 0 };
		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				Map<String, Object> conditions = new HashMap<String, Object>();
				conditions.put("busStopId", busStopId);
				conditions.put("busSvcId", bus);
				conditions.put("busSvcTo", to);

				// The first batch looks for an exact stop, service and destination row; a match
				// sets the result to 1.
				List<MyBusArrivalBusStop> list = dao.queryForFieldValues(conditions);

				if (list.size() == 0) {
					c[0] = 0;
				} else {
					c[0] = 1;
				}
				return null;
			}
		});

		// Only when the exact row is missing, a second batch looks for the same stop and service
		// with busSvcTo "0". Example: a service saved with "0" but asked for with "X" finds
		// nothing first, then sets 1. The return is 0 only when neither row exists.
		if (c[0] == 0) {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					Map<String, Object> conditions = new HashMap<String, Object>();
					conditions.put("busStopId", busStopId);
					conditions.put("busSvcId", bus);
					conditions.put("busSvcTo", "0");

					List<MyBusArrivalBusStop> list = dao.queryForFieldValues(conditions);

					if (list.size() == 0) {
						c[0] = 0;
					} else {
						c[0] = 1;
					}
					return null;
				}
			});
		}
		return c[0];
	}

	public static boolean isBusStopsEmpty(DatabaseHelper databaseHelper){
		try {
			Dao<BusStopDetails, Integer> stopsDao = databaseHelper.getBusStopsDao();
			// True only when the count is below 1. Any exception returns false, so a failed count
			// reads as not empty.
			long count = stopsDao.countOf();
			if (count < 1){
				return true;
			}
		} catch (Exception e) { }

		return false;
	}

	public static boolean isContingencyEmpty(DatabaseHelper databaseHelper){
		try {
			Dao<ContingencyTrainStation, Integer> trainStationDao = databaseHelper.getContingencyTrainStationDao();
			// Same rule as isBusStopsEmpty, applied to the contingency train station table.
			long count = trainStationDao.countOf();
			if (count < 1){
				return true;
			}
		} catch (Exception e) { }

		return false;
	}

	private static int minimalTrafficCameraOnScreenIndex(DatabaseHelper helper) throws SQLException {
		Dao<MyTrafficCamera, Integer> dao = helper.getMyTrafficCameraDao();
		QueryBuilder<MyTrafficCamera, Integer> preparedBuilder = dao.queryBuilder();
		// Sorts ascending by OnScreenIndex and takes the first row. It returns that row's screen
		// index minus 1, or 0 for an empty table. Example: a lowest index of 0 gives -1, and a
		// lowest index of 4 gives 3.
		preparedBuilder.orderBy("OnScreenIndex",true);

		MyTrafficCamera firstTrafficCamera = dao.queryForFirst(preparedBuilder.prepare());
		return (firstTrafficCamera == null) ? 0 :  firstTrafficCamera.getScreenIndex() - 1;
	}

	/**
	 * Releases the shared database helper.
	 */
	public static void releaseHelper() {
		if (helper != null) {
			// OpenHelperManager counts its users, so one release matches the single acquisition
			// stored in the field. Nulling the field lets the next getHelper acquire a helper
			// again.
			OpenHelperManager.releaseHelper();
			helper = null;
		}
	}

	public static void updateAllModule(DatabaseHelper helper,final ArrayList<Module> moduleList) {
		try {

			final Dao<Module, Integer> moduleDao = helper.getModuleDao();

			moduleDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					// Each module is updated by id within one batch. A null list or any Throwable
					// is swallowed, with no signal to the caller.
					for (Module module : moduleList) {										
						moduleDao.update(module);
					}
					return null;
				}          
			});

		} catch (Throwable e) {
		}
	}

	public static void updateModule(DatabaseHelper helper, Module module) {
		try {
			Dao<Module, Integer> moduleDao = helper.getModuleDao();

			// A SQLException is swallowed, so the caller cannot tell whether the update happened.
			moduleDao.update(module);

		} catch (SQLException e) {
		}
	}

	public static void updateModulePosition(DatabaseHelper helper, Module module1, Module module2) {
		try {

			Dao<Module, Integer> moduleDao = helper.getModuleDao();


			// Swaps the two modules' onScreenIndex; module2's value is saved first because it is
			// overwritten before module1 receives it. Example: module1 at 2 and module2 at 5 store
			// module2 with 2, then module1 with 5. The updates are separate calls outside a batch,
			// so if the second fails, both stored rows hold 2.
			int module2Index = module2.getOnScreenIndex();

			module2.setOnScreenIndex(module1.getOnScreenIndex());

			moduleDao.update(module2);

			module1.setOnScreenIndex(module2Index);
			moduleDao.update(module1);
		} catch (Exception e) {
		}
	}

	public static void updateMyTrafficCamerasIndex(DatabaseHelper helper, final List<MyTrafficCamera> cameras) throws Exception {
		final Dao<MyTrafficCamera, Integer> dao = helper.getMyTrafficCameraDao();

		dao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				// Renumbers from 0 in list order, so list position becomes screen index: three
				// cameras get 0, 1 and 2. Each update matches its row by id.
				int screenIndex = 0;
				for (MyTrafficCamera camera : cameras) {
					camera.setScreenIndex(screenIndex);
					dao.update(camera);
					screenIndex++;
				}
				return null;
			}          
		});
	}

	public static Long viewMyBusArrivalBusStopsCount(DatabaseHelper helper) throws SQLException {
		// Row count of the saved bus arrival table.
		return helper.getMyBusArrivalTimeBusStopDao().countOf();
	}

	public static List<MyERPGantries> viewMyErpGantries(DatabaseHelper helper) throws SQLException {
		Dao<MyERPGantries, Integer> myNErpGantriesDao = helper.getMyERPGantriesDao();

		QueryBuilder<MyERPGantries, Integer> preparedBuilder = myNErpGantriesDao.queryBuilder();
		// Gantries with the highest id first.
		preparedBuilder.orderBy("id",false);

		return myNErpGantriesDao.query(preparedBuilder.prepare());
	}

	public static Long viewMyErpGantriesCount(DatabaseHelper helper) throws SQLException {
		return helper.getMyERPGantriesDao().countOf();
	}

	public static List<MyParkingGuide> viewMyParkingGuide(DatabaseHelper helper) throws SQLException {
		Dao<MyParkingGuide, Integer> myNParkingGuideDao = helper.getMyParkingGuideDao();

		QueryBuilder<MyParkingGuide, Integer> preparedBuilder = myNParkingGuideDao.queryBuilder();
		// Parking guides with the highest id first.
		preparedBuilder.orderBy("id",false);

		return myNParkingGuideDao.query(preparedBuilder.prepare());
	}

	public static Long viewMyParkingGuideCount(DatabaseHelper helper) throws SQLException {
		return helper.getMyParkingGuideDao().countOf();
	}

	public static List<MyTrafficCamera> viewMyTrafficCamera(DatabaseHelper helper) throws SQLException {
		Dao<MyTrafficCamera, Integer> myNTrafficCameraDao = helper.getMyTrafficCameraDao();
		QueryBuilder<MyTrafficCamera, Integer>  preparedBuilder = myNTrafficCameraDao.queryBuilder();
		// Sorted by OnScreenIndex ascending, the same column minimalTrafficCameraOnScreenIndex
		// reads, so cameras come back in the order updateMyTrafficCamerasIndex assigned.
		preparedBuilder.orderBy("OnScreenIndex",true);

		return myNTrafficCameraDao.query(preparedBuilder.prepare());
	}

	public static Long viewMyTrafficCameraeCount(DatabaseHelper helper) throws SQLException {
		return helper.getMyTrafficCameraDao().countOf();
	}



}
