/*
 * Gson target for one stop's response: the BusStopID and Services keys fill the stop id and the
 * array of BusServiceData.
 */
package sg.gov.lanvanix.mytransport.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class BusData {

    /**
     * Without an annotation, Gson fills this only from a key spelled busServices; otherwise it
     * stays null until setBusServices is called.
     */
    private HashMap<String, ArrayList<BusServiceData>> busServices;
    @SerializedName("BusStopID")
    private String busStopId;

    @SerializedName("Services")
    private BusServiceData[] services;

    public BusData() {
    }

    public HashMap<String, ArrayList<BusServiceData>> getBusServices() {
        return this.busServices;
    }

    public String getBusStopId() {
        return this.busStopId;
    }

    public BusServiceData[] getServices() {
        return this.services;
    }

    public void setBusServices(HashMap<String, ArrayList<BusServiceData>> busServices) {
        this.busServices = busServices;
    }

    public void setBusStopId(String busStopId) {
        this.busStopId = busStopId;
    }

    public void setServices(BusServiceData[] services) {
        this.services = services;
    }

}
