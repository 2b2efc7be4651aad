/*
 * Keeps one process-wide object that holds lookup results such as stations, bus stops, train
 * details and step lists, so one part of the code can set a value and another can read it later.
 * getInstance creates the object lazily and then returns the same one. Every other method only
 * stores or returns a reference, so a list passed to a setter is shared with whoever calls the
 * getter. A field that was never set reads as null.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.bean;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.mtm.lite.model.LocationMonitor;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.model.Steps;
import sg.gov.lanvanix.mytransport.mtm.lite.model.TrainDetails;

public class SilverlineBase
{
    /**
     * Stays null until the first getInstance call and then lives as long as the class stays
     * loaded.
     */
    private static SilverlineBase silverInstance = null;

    /**
     * The first caller builds the instance, and each later call returns that same object with
     * whatever state earlier callers left in it.
     */
    public static SilverlineBase getInstance()
    {
        if (silverInstance == null)
        {
            silverInstance = new SilverlineBase();
        }
        return silverInstance;
    }

    private List<LocationMonitor> locationNames;

    private OpTrainStation opTrainStation;

    private RegularBusStop regularBusStop;

    /**
     * Held apart from opTrainStation, so setting one never changes the other; the same holds for
     * userLocationBusStop and regularBusStop.
     */
    private OpTrainStation userLocationTrainStation;

    private RegularBusStop userLocationBusStop;

    /**
     * Read and written through getSearchTrainStations and setSearchTrainStations, not through
     * methods named after the field.
     */
    private ArrayList<OpTrainStation> mTrainStations = null;

    private TrainDetails mTrainDetails;

    /**
     * getStepsBusArray returns null until setStepsBusArray has been called.
     */
    private ArrayList<Steps> mStepsBusArray = null;

    public List<LocationMonitor> getLocationNames()
    {
        return this.locationNames;
    }

    public OpTrainStation getOpTrainStation()
    {
        return this.opTrainStation;
    }

    public RegularBusStop getRegularBusStop()
    {
        return this.regularBusStop;
    }

    public ArrayList<OpTrainStation> getSearchTrainStations()
    {
        return this.mTrainStations;
    }

    public ArrayList<Steps> getStepsBusArray()
    {
        return this.mStepsBusArray;
    }

    public TrainDetails getTrainDetails()
    {
        return this.mTrainDetails;
    }

    public RegularBusStop getUserLocationBusStop()
    {
        return this.userLocationBusStop;
    }

    public OpTrainStation getUserLocationTrainStation()
    {
        return this.userLocationTrainStation;
    }

    public void setLocationNames(List<LocationMonitor> locationNames)
    {
        this.locationNames = locationNames;
    }

    public void setOpTrainStation(OpTrainStation opTrainStation)
    {
        this.opTrainStation = opTrainStation;
    }

    public void setRegularBusStop(RegularBusStop regularBusStop)
    {
        this.regularBusStop = regularBusStop;
    }

    public void setSearchTrainStations(ArrayList<OpTrainStation> mTrainStations)
    {
        this.mTrainStations = mTrainStations;
    }

    public void setStepsBusArray(ArrayList<Steps> mStepsArrays)
    {
        this.mStepsBusArray = mStepsArrays;
    }

    public void setTrainDetails(TrainDetails mTrainDetails)
    {
        this.mTrainDetails = mTrainDetails;
    }

    public void setUserLocationBusStop(RegularBusStop busStopLocation)
    {
        this.userLocationBusStop = busStopLocation;
    }

    public void setUserLocationTrainStation(OpTrainStation trainStationLocation)
    {
        this.userLocationTrainStation = trainStationLocation;
    }

}
