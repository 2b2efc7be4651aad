/*
 * Wraps one mutable map from string keys to arrays of BusArrivalInfo; the map starts empty.
 */
package sg.gov.lanvanix.mytransport.bean;

import java.util.HashMap;

import sg.gov.lanvanix.mytransport.webservice.BusArrivalInfo;

public class BusArrivalDetails  
{
	public HashMap<String, BusArrivalInfo[]> hashArrivalTime = new HashMap<String, BusArrivalInfo[]>();
}
