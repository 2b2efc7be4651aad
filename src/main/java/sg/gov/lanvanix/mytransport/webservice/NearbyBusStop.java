/*
 * Plain holder for one nearby stop and its arrival list; clone() is Object's shallow copy, so a
 * clone shares the same aryBusArrivalTime list as the original.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.ArrayList;

public class NearbyBusStop implements Cloneable 
{
	public String stopId;
	public String stopName;
	public String stopStreetName;
	public double latitude;
	public double longitude;
	public int distance;
	public ArrayList<BusArrivalInfo> aryBusArrivalTime;
	
	public NearbyBusStop() 
	{
		aryBusArrivalTime = new ArrayList<BusArrivalInfo>();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
	    return super.clone();
	}
}
