/*
 * Opens and versions the app's SQLite database through ORMLite, with one table per bean class and
 * one lazily built DAO per table. onCreate builds the Module table first and fills it with a
 * layout chosen from the device's screen size and density, then creates the other tables.
 * onUpgrade steps through version thresholds, so a device several versions behind runs each later
 * block in turn. Each DAO getter keeps its DAO in a field and reuses it until close() or
 * initModuleData clears that field. The clear methods empty tables in place and report failure as
 * false rather than throwing.
 */
package sg.gov.lanvanix.mytransport.database;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import sg.gov.lanvanix.mytransport.bean.BusStopDetails;
import sg.gov.lanvanix.mytransport.bean.CityDirectBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.MRTStationSugg;
import sg.gov.lanvanix.mytransport.bean.Module;
import sg.gov.lanvanix.mytransport.bean.MyBusArrivalBusStop;
import sg.gov.lanvanix.mytransport.bean.MyConciergeLastView;
import sg.gov.lanvanix.mytransport.bean.MyERPGantries;
import sg.gov.lanvanix.mytransport.bean.MyParkingGuide;
import sg.gov.lanvanix.mytransport.bean.MyParkingGuideOld;
import sg.gov.lanvanix.mytransport.bean.MyTrafficCamera;
import sg.gov.lanvanix.mytransport.bean.PremiumBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.RegularBusServiceSugg;
import sg.gov.lanvanix.mytransport.bean.RegularBusStopSugg;
import sg.gov.lanvanix.mytransport.config.ModuleConfig;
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
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "MyTransportMobile.db";
	/**
	 * onUpgrade's blocks test oldVersion up to 42, so raising this number for a schema change goes
	 * with a new block there that tests the previous value.
	 */
	private static final int DATABASE_VERSION = 43;

	/**
	 * Each DAO field starts null and is filled on first use by its getter; a null value means the
	 * next getter call asks ORMLite for the DAO again and reapplies its cache settings.
	 */
	private Dao<Module, Integer> moduleDao = null;
	private Dao<MyERPGantries, Integer> myERPGantriesDao = null;
	private Dao<MyParkingGuide, Integer> myParkingGuideDao = null;
	private Dao<MyParkingGuideOld, Integer> myParkingGuideOldDao = null;
	private Dao<MyTrafficCamera, Integer> myTrafficCameraDao = null;
	private Dao<MyBusArrivalBusStop, Integer> myBusArrivalBusStopDao = null;
	private Dao<RegularBusStopSugg, Integer> busStopSuggDao = null;
	private Dao<RegularBusServiceSugg, Integer> busSvcSuggDao = null;
	private Dao<MRTStationSugg, Integer> mrtStnSuggDao = null;
	private Dao<PremiumBusServiceSugg, Integer> premBusSuggDao = null;
	private Dao<CityDirectBusServiceSugg, Integer> cityDirectBusSuggDao = null;
	private Dao<MyConciergeLastView, Integer> myConciergeLastViewDao = null;

	// MTM Lite
	private Dao<Buses, Integer> busesDao = null;
	private Dao<Train, Integer> trainDao = null;
	private Dao<OpTrainStation, Integer> opTrainDao = null;
	private Dao<LocationMonitor, Integer> locDao = null;
	private Dao<BusStopDetails, Integer> busStopDao = null;

	// Contingency
	private Dao<StationExit, Integer> stationExitDao = null;
	private Dao<SubStation, Integer> alternateBusDao = null;
	private Dao<ContingencyTrainStation, Integer> trainStationDao = null;
	private Dao<TrainLine, Integer> trainLineDao = null;
	private Dao<BusStop, Integer> contBusStopDao = null;
	private Dao<FreeMrtShuttle, Integer> freeMrtDao = null;
	private Dao<SeabSchedule, Integer> seabScheduleDao = null;
	private Dao<SeabSchool, Integer> seabSchoolDao = null;
	private Dao<ContingencyTextLib, Integer> textLibDao = null;
	private Dao<FreeBus, Integer> freeBusDao = null;
	/**
	 * Context from the constructor, used for the screen configuration in initModuleData, for
	 * AppPreferences and for the TransportUtils service starts.
	 */
	private Context appcon;

	public DatabaseHelper(Context context)
	{
		// Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new database file
		// and onUpgrade when the stored version is lower.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appcon = context;
	}

	/**
	 * Inserts the default module rows into the Module table, which must already exist; onCreate
	 * and onUpgrade call it right after createTable for Module.
	 */
	private void initModuleData()
	{
		try
		{
			moduleDao = getModuleDao();

			List<Module> moduleData = null;

			// Large and extra-large screens get the two-row layout here. For example, a
			// normal-size screen with density 0.75 fails this test, enters the next branch and
			// also gets two rows, while the same screen at density 2.0 gets three rows.
			if (((appcon.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
					(appcon.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				moduleData = ModuleConfig.getInstance().buildLayoutTwoRows();
			}
			else if (((appcon.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
					((appcon.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))
			{
				if (appcon.getResources().getDisplayMetrics().density == .75f)
				{
					moduleData = ModuleConfig.getInstance().buildLayoutTwoRows();
				}
				else
				{
					moduleData = ModuleConfig.getInstance().buildLayoutThreeRows();
				}
			}
			else
			{
				// Small screens and an undefined size value reach this branch and get three rows.
				moduleData = ModuleConfig.getInstance().buildLayoutThreeRows();
			}

			// Each module is inserted with its own create call; if one throws, the catch below
			// ends the loop without passing the exception on to the caller.
			for (Module mod : moduleData)
			{
				moduleDao.create(mod);
			}
		}
		catch (SQLException e)
		{

		}
		finally
		{
			// Clearing the field means the next getModuleDao call runs its setup again, including
			// the LRU cache of 20 objects.
			moduleDao = null;
		}
	}

	/**
	 * Deletes every row of BusStopDetails while keeping the table and its columns; a failed delete
	 * gives false instead of an exception.
	 */
	public boolean clearBusStopDetails()
	{
		boolean ok;

		try
		{
			TableUtils.clearTable(connectionSource, BusStopDetails.class);
			ok = true;
		}
		catch (SQLException e)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * The ten tables are cleared one at a time in this order. The first failure skips the rest and
	 * returns false, so earlier tables may already be empty while later ones still hold rows; true
	 * means all ten were cleared.
	 */
	public boolean clearContingencyData()
	{
		boolean ok;

		try
		{
			TableUtils.clearTable(connectionSource, BusStop.class);
			TableUtils.clearTable(connectionSource, SubStation.class);
			TableUtils.clearTable(connectionSource, StationExit.class);
			TableUtils.clearTable(connectionSource, TrainLine.class);
			TableUtils.clearTable(connectionSource, ContingencyTrainStation.class);
			TableUtils.clearTable(connectionSource, FreeMrtShuttle.class);
			TableUtils.clearTable(connectionSource, ContingencyTextLib.class);
			TableUtils.clearTable(connectionSource, FreeBus.class);
			TableUtils.clearTable(connectionSource, SeabSchedule.class);
			TableUtils.clearTable(connectionSource, SeabSchool.class);
			ok = true;
		}
		catch (SQLException e)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Empties LocationMonitor without dropping it and returns false on a SQLException.
	 */
	public boolean clearLocationMonitor()
	{
		boolean ok;

		try
		{
			TableUtils.clearTable(connectionSource, LocationMonitor.class);
			ok = true;
		}
		catch (SQLException e)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * Empties OpTrainStation without dropping it and returns false on a SQLException.
	 */
	public boolean clearOpTrainStations()
	{
		boolean ok;

		try
		{
			TableUtils.clearTable(connectionSource, OpTrainStation.class);
			ok = true;
		}
		catch (SQLException e)
		{
			ok = false;
		}

		return ok;
	}

	/**
	 * The parent closes the connection first; the listed fields are then cleared so their getters
	 * fetch and configure a DAO again if the helper is used after closing.
	 */
	@Override
	public void close()
	{
		super.close();

		moduleDao = null;
		myERPGantriesDao = null;
		myParkingGuideDao = null;
		myParkingGuideOldDao = null;
		myTrafficCameraDao = null;
		myConciergeLastViewDao = null;

		// MTM Lite
		busesDao = null;
		trainDao = null;
		opTrainDao = null;
		locDao = null;
		busStopDao = null;
	}

	/**
	 * No object cache is set on this DAO, so its queries read from the database each time.
	 */
	public Dao<SubStation, Integer> getAlternateBusDao() throws SQLException
	{
		if (alternateBusDao == null)
		{
			alternateBusDao = getDao(SubStation.class);
		}

		return alternateBusDao;
	}

	/**
	 * setObjectCache(true) turns caching on, and the following call replaces that cache with an
	 * LRU cache holding at most 10 objects, so recently used rows fetched by id can come from
	 * memory.
	 */
	public Dao<BusStopDetails, Integer> getBusStopsDao() throws SQLException
	{
		if (busStopDao == null)
		{
			busStopDao = getDao(BusStopDetails.class);
			busStopDao.setObjectCache(true);
			busStopDao.setObjectCache(new LruObjectCache(10));
		}

		return busStopDao;
	}

	public Dao<Buses, Integer> getBusesDao() throws SQLException
	{
		if (busesDao == null)
		{
			busesDao = getDao(Buses.class);
			busesDao.setObjectCache(true);
			busesDao.setObjectCache(new LruObjectCache(10));

		}

		return busesDao;
	}

	/**
	 * Same setup as the other cached getters, but the LRU cache holds up to 200 objects.
	 */
	public Dao<CityDirectBusServiceSugg, Integer> getCityDirectBusSuggDao() throws SQLException
	{
		if (cityDirectBusSuggDao == null)
		{
			cityDirectBusSuggDao = getDao(CityDirectBusServiceSugg.class);
			cityDirectBusSuggDao.setObjectCache(true);
			cityDirectBusSuggDao.setObjectCache(new LruObjectCache(200));
		}

		return cityDirectBusSuggDao;
	}

	public Dao<BusStop, Integer> getContBusStopDao() throws SQLException
	{
		if (contBusStopDao == null)
		{
			contBusStopDao = getDao(BusStop.class);
		}

		return contBusStopDao;
	}

	public Dao<ContingencyTextLib, Integer> getContingencyTextLibDao() throws SQLException
	{
		if (textLibDao == null)
		{
			textLibDao = getDao(ContingencyTextLib.class);
			textLibDao.setObjectCache(true);
			textLibDao.setObjectCache(new LruObjectCache(10));
		}

		return textLibDao;
	}

	/**
	 * Station objects are left uncached. The first call also builds six related contingency DAOs;
	 * if one of them throws, trainStationDao is already assigned, so a later call returns it
	 * without repeating these calls.
	 */
	public Dao<ContingencyTrainStation, Integer> getContingencyTrainStationDao() throws SQLException
	{
		if (trainStationDao == null)
		{
			trainStationDao = getDao(ContingencyTrainStation.class);
			trainStationDao.setObjectCache(false);

			// Initialize contingency related
			getTrainLineDao();
			getAlternateBusDao();
			getStationExitDao();
			getFreeMrtDao();
			getFreeBusDao();
			getSeabSchoolDao();
		}

		return trainStationDao;
	}

	public Dao<FreeBus, Integer> getFreeBusDao() throws SQLException
	{
		if (freeBusDao == null)
		{
			freeBusDao = getDao(FreeBus.class);
		}

		return freeBusDao;
	}

	public Dao<FreeMrtShuttle, Integer> getFreeMrtDao() throws SQLException
	{
		if (freeMrtDao == null)
		{
			freeMrtDao = getDao(FreeMrtShuttle.class);
		}

		return freeMrtDao;
	}

	public Dao<LocationMonitor, Integer> getLocationDao() throws SQLException
	{
		if (locDao == null)
		{
			locDao = getDao(LocationMonitor.class);
			locDao.setObjectCache(true);
			locDao.setObjectCache(new LruObjectCache(10));
		}

		return locDao;
	}

	/**
	 * Module rows are cached in an LRU cache of up to 20 objects; initModuleData calls this getter
	 * and then clears the field.
	 */
	public Dao<Module, Integer> getModuleDao() throws SQLException
	{
		if (moduleDao == null)
		{
			moduleDao = getDao(Module.class);
			moduleDao.setObjectCache(true);
			moduleDao.setObjectCache(new LruObjectCache(20));
		}

		return moduleDao;
	}

	/**
	 * Suggestion-style tables such as this one get a 200-object LRU cache, larger than the 10 or
	 * 20 used for most other tables.
	 */
	public Dao<MyBusArrivalBusStop, Integer> getMyBusArrivalTimeBusStopDao() throws SQLException
	{
		if (myBusArrivalBusStopDao == null)
		{
			myBusArrivalBusStopDao = getDao(MyBusArrivalBusStop.class);
			myBusArrivalBusStopDao.setObjectCache(true);
			myBusArrivalBusStopDao.setObjectCache(new LruObjectCache(200));
		}

		return myBusArrivalBusStopDao;
	}

	public Dao<MyConciergeLastView, Integer> getMyConciergeLastViewDao() throws SQLException
	{
		if (myConciergeLastViewDao == null)
		{
			myConciergeLastViewDao = getDao(MyConciergeLastView.class);
			myConciergeLastViewDao.setObjectCache(true);
			myConciergeLastViewDao.setObjectCache(new LruObjectCache(20));
		}

		return myConciergeLastViewDao;
	}

	public Dao<MyERPGantries, Integer> getMyERPGantriesDao() throws SQLException
	{
		if (myERPGantriesDao == null)
		{
			myERPGantriesDao = getDao(MyERPGantries.class);
			myERPGantriesDao.setObjectCache(true);
			myERPGantriesDao.setObjectCache(new LruObjectCache(20));
		}

		return myERPGantriesDao;
	}

	public Dao<MyParkingGuide, Integer> getMyParkingGuideDao() throws SQLException
	{
		if (myParkingGuideDao == null)
		{
			myParkingGuideDao = getDao(MyParkingGuide.class);
			myParkingGuideDao.setObjectCache(true);
			myParkingGuideDao.setObjectCache(new LruObjectCache(20));
		}

		return myParkingGuideDao;
	}

	public Dao<MyParkingGuideOld, Integer> getMyParkingGuideOldDao() throws SQLException
	{
		if (myParkingGuideOldDao == null)
		{
			myParkingGuideOldDao = getDao(MyParkingGuideOld.class);
			myParkingGuideOldDao.setObjectCache(true);
			myParkingGuideOldDao.setObjectCache(new LruObjectCache(20));
		}

		return myParkingGuideOldDao;
	}

	public Dao<MyTrafficCamera, Integer> getMyTrafficCameraDao() throws SQLException
	{
		if (myTrafficCameraDao == null)
		{
			myTrafficCameraDao = getDao(MyTrafficCamera.class);
			myTrafficCameraDao.setObjectCache(true);
			myTrafficCameraDao.setObjectCache(new LruObjectCache(20));
		}

		return myTrafficCameraDao;
	}

	public Dao<OpTrainStation, Integer> getOpTrainDao() throws SQLException
	{
		if (opTrainDao == null)
		{
			opTrainDao = getDao(OpTrainStation.class);
			opTrainDao.setObjectCache(true);
			opTrainDao.setObjectCache(new LruObjectCache(10));
		}

		return opTrainDao;
	}

	public Dao<PremiumBusServiceSugg, Integer> getPremBusSuggDao() throws SQLException
	{
		if (premBusSuggDao == null)
		{
			premBusSuggDao = getDao(PremiumBusServiceSugg.class);
			premBusSuggDao.setObjectCache(true);
			premBusSuggDao.setObjectCache(new LruObjectCache(200));
		}

		return premBusSuggDao;
	}

	/**
	 * Only the library's default object cache is turned on here; no LRU cache with a size limit
	 * replaces it.
	 */
	public Dao<RegularBusStopSugg, Integer> getRegularBusStopSuggDao() throws SQLException
	{
		if (busStopSuggDao == null)
		{
			busStopSuggDao = getDao(RegularBusStopSugg.class);
			busStopSuggDao.setObjectCache(true);
		}

		return busStopSuggDao;
	}

	public Dao<RegularBusServiceSugg, Integer> getRegularBusSvcSuggDao() throws SQLException
	{
		if (busSvcSuggDao == null)
		{
			busSvcSuggDao = getDao(RegularBusServiceSugg.class);
			busSvcSuggDao.setObjectCache(true);
			busSvcSuggDao.setObjectCache(new LruObjectCache(200));
		}

		return busSvcSuggDao;
	}

	/**
	 * Uncached, and not among the DAOs that getContingencyTrainStationDao builds, so it is created
	 * only when this getter is called.
	 */
	public Dao<SeabSchedule, Integer> getSeabScheduleDao() throws SQLException
	{
		if (seabScheduleDao == null)
		{
			seabScheduleDao = getDao(SeabSchedule.class);
		}

		return seabScheduleDao;
	}

	public Dao<SeabSchool, Integer> getSeabSchoolDao() throws SQLException
	{
		if (seabSchoolDao == null)
		{
			seabSchoolDao = getDao(SeabSchool.class);
		}

		return seabSchoolDao;
	}

	public Dao<StationExit, Integer> getStationExitDao() throws SQLException
	{
		if (stationExitDao == null)
		{
			stationExitDao = getDao(StationExit.class);
		}

		return stationExitDao;
	}

	public Dao<Train, Integer> getTrainDao() throws SQLException
	{
		if (trainDao == null)
		{
			trainDao = getDao(Train.class);
			trainDao.setObjectCache(true);
			trainDao.setObjectCache(new LruObjectCache(10));
		}

		return trainDao;
	}

	public Dao<TrainLine, Integer> getTrainLineDao() throws SQLException
	{
		if (trainLineDao == null)
		{
			trainLineDao = getDao(TrainLine.class);
		}

		return trainLineDao;
	}

	public Dao<MRTStationSugg, Integer> getTrainStnSuggDao() throws SQLException
	{
		if (mrtStnSuggDao == null)
		{
			mrtStnSuggDao = getDao(MRTStationSugg.class);
			mrtStnSuggDao.setObjectCache(true);
			mrtStnSuggDao.setObjectCache(new LruObjectCache(200));
		}

		return mrtStnSuggDao;
	}

	/**
	 * The Module table is created and filled before returning, so module data exists once the
	 * database opens. All other tables are also created before returning, and a failure creating
	 * any of them propagates. Data services are started on a separate thread.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, final ConnectionSource connectionSource)
	{
		try
		{
			// initModuleData catches its own SQLException, so a failed module insert does not stop
			// the table creation below.
			TableUtils.createTable(connectionSource, Module.class);
			initModuleData();

						Log.i(DatabaseHelper.class.getName(), "onCreate");
						// createTable fails if the table already exists. That ends onCreate with
						// an exception, skipping every later table and the service starts.
						TableUtils.createTable(connectionSource, MyERPGantries.class);
						TableUtils.createTable(connectionSource, RegularBusStopSugg.class);
						TableUtils.createTable(connectionSource, MyParkingGuide.class);
						TableUtils.createTable(connectionSource, MyTrafficCamera.class);
						TableUtils.createTable(connectionSource, MyBusArrivalBusStop.class);
						TableUtils.createTable(connectionSource, RegularBusServiceSugg.class);
						TableUtils.createTable(connectionSource, MRTStationSugg.class);
						TableUtils.createTable(connectionSource, PremiumBusServiceSugg.class);
						TableUtils.createTable(connectionSource, CityDirectBusServiceSugg.class);
						TableUtils.createTable(connectionSource, MyConciergeLastView.class);

						// MTM Lite
						TableUtils.createTableIfNotExists(connectionSource, Buses.class);
						TableUtils.createTableIfNotExists(connectionSource, Train.class);
						TableUtils.createTableIfNotExists(connectionSource, OpTrainStation.class);
						TableUtils.createTableIfNotExists(connectionSource, LocationMonitor.class);
						TableUtils.createTableIfNotExists(connectionSource, BusStopDetails.class);

						// Contingency
						TableUtils.createTableIfNotExists(connectionSource, ContingencyTrainStation.class);
						TableUtils.createTableIfNotExists(connectionSource, StationExit.class);
						TableUtils.createTableIfNotExists(connectionSource, SubStation.class);
						TableUtils.createTableIfNotExists(connectionSource, TrainLine.class);
						TableUtils.createTableIfNotExists(connectionSource, BusStop.class);
						TableUtils.createTableIfNotExists(connectionSource, FreeMrtShuttle.class);
						TableUtils.createTableIfNotExists(connectionSource, FreeBus.class);
						TableUtils.createTableIfNotExists(connectionSource, ContingencyTextLib.class);
						TableUtils.createTableIfNotExists(connectionSource, SeabSchedule.class);
						TableUtils.createTableIfNotExists(connectionSource, SeabSchool.class);

			// The thread starts only after every createTable call has returned; an exception from
			// any of the service starts is caught inside run and never reaches onCreate.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						TransportUtils.startDataServices(appcon);
						TransportUtils.startTextLibService(appcon);
						TransportUtils.startInitDataService(appcon);
					}
					catch (Exception ex)
					{

					}
				}
			}.start();
		}
		catch (SQLException e)
		{
			// onCreate declares no checked exception, so wrapping lets a table creation failure
			// leave this method instead of being lost.
			throw new RuntimeException(e);
		}
	}

	/**
	 * SQLiteOpenHelper's default onDowngrade throws; this empty override lets a database whose
	 * stored version is higher than 43 open with its tables unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{

	}

	/**
	 * The blocks test oldVersion with <= and do not exclude one another, so an upgrade runs every
	 * block from its starting version on: from 40 all four run, from 41 the last three, from 42
	 * the last two.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			if (oldVersion <= 40)
			{
				// Passing true ignores errors, so a missing Module table does not stop the
				// upgrade; the table is then rebuilt with rows from initModuleData for the current
				// screen.
				TableUtils.dropTable(connectionSource, Module.class, true);

				TableUtils.createTable(connectionSource, Module.class);
				initModuleData();

				AppPreferences.getInstance(appcon).setValue("");
				// Contingency
				TableUtils.dropTable(connectionSource, ContingencyTrainStation.class, true);
				TableUtils.dropTable(connectionSource, StationExit.class, true);
				TableUtils.dropTable(connectionSource, SubStation.class, true);
				TableUtils.dropTable(connectionSource, TrainLine.class, true);
				TableUtils.dropTable(connectionSource, BusStop.class, true);
				TableUtils.dropTable(connectionSource, FreeMrtShuttle.class, true);
				TableUtils.dropTable(connectionSource, FreeBus.class, true);
				TableUtils.dropTable(connectionSource, ContingencyTextLib.class, true);
				TableUtils.dropTable(connectionSource, LocationMonitor.class, true);

				TableUtils.createTableIfNotExists(connectionSource, ContingencyTrainStation.class);
				TableUtils.createTableIfNotExists(connectionSource, StationExit.class);
				TableUtils.createTableIfNotExists(connectionSource, SubStation.class);
				TableUtils.createTableIfNotExists(connectionSource, TrainLine.class);
				TableUtils.createTableIfNotExists(connectionSource, BusStop.class);
				TableUtils.createTableIfNotExists(connectionSource, FreeMrtShuttle.class);
				TableUtils.createTableIfNotExists(connectionSource, FreeBus.class);
				TableUtils.createTableIfNotExists(connectionSource, ContingencyTextLib.class);
				TableUtils.createTableIfNotExists(connectionSource, Buses.class);
				TableUtils.createTableIfNotExists(connectionSource, Train.class);
				TableUtils.createTableIfNotExists(connectionSource, OpTrainStation.class);
				TableUtils.createTableIfNotExists(connectionSource, LocationMonitor.class);
				TableUtils.createTableIfNotExists(connectionSource, BusStopDetails.class);
			}

			if (oldVersion <= 41)
			{
				// SeabSchedule is in no earlier block, so an upgrade from 41 or below gets the
				// table here.
				TableUtils.createTableIfNotExists(connectionSource, SeabSchedule.class);
			}

			if (oldVersion <= 42)
			{
				// SeabSchool is dropped and recreated, discarding its rows so the table takes the
				// current class definition.
				TableUtils.dropTable(connectionSource, SeabSchool.class, true);
				TableUtils.createTableIfNotExists(connectionSource, SeabSchool.class);
			}

			if (oldVersion <= 42)
			{
				// The default of '0' gives rows that already exist a value, which SQLite requires
				// when adding a NOT NULL column to a table holding data. SQLite rejects the
				// statement if the column already exists, and that error is wrapped and rethrown
				// below.
				database.execSQL("ALTER TABLE MyBusArrivalBusStop ADD COLUMN busSvcTo VARCHAR(255) NOT NULL DEFAULT '0';");
			}

			// Start data services
			TransportUtils.startDataServices(appcon);

		}
		catch (Throwable e)
		{
			// Catching Throwable turns any failure, including one from the raw SQL, into a
			// RuntimeException. The data service start just above runs on the calling thread,
			// unlike the background thread in onCreate, and it is skipped if any earlier step
			// throws.
			throw new RuntimeException(e);
		}
	}
}
