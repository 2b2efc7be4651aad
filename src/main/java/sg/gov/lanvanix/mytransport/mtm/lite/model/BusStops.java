/*
 * Holds a bus stop listing read from a response object: a stop count, an end stop id and a list of
 * BusStopsDetails. fromSoapResponse leaves the receiver unchanged and returns a new instance with
 * the receiver's namespace. It fills the count and end id from the scalar keys "numberOfStops" and
 * "endBusStopId", and the list from the "stops" property, passing a BusStopsDetails of the same
 * namespace to the reader. Unlike the Op* models, these setters only assign the field and do not
 * call addProperty.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import java.util.ArrayList;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class BusStops extends m implements SoapResponseMapper {
	
	private static final long serialVersionUID = 1L;

	private ArrayList<BusStopsDetails> aryStopsDetails;
	private String endBusStopId;
	private int stopCount;
	
	public BusStops(String modelNamespace) {
		super(modelNamespace, "BusStops");
		aryStopsDetails = new ArrayList<BusStopsDetails>();
	}
	
	@Override
	public SoapResponseMapper fromSoapResponse(m soapResponse) {
		BusStops busStops = new BusStops(namespace);
		busStops.setStopCount(SoapPropertyReader.getIntProperty(soapResponse, "numberOfStops"));
		busStops.setEndBusStopId(SoapPropertyReader.getStringProperty(soapResponse, "endBusStopId"));
		// The unchecked cast succeeds at run time only if getObjectListProperty returns an
		// ArrayList; any other List implementation throws ClassCastException here.
		@SuppressWarnings("unchecked")
		ArrayList<BusStopsDetails> lst = (ArrayList<BusStopsDetails>)SoapPropertyReader.getObjectListProperty(soapResponse, new BusStopsDetails(namespace), "stops");
		busStops.setAryStopsDetails(lst);
		return busStops;
	}
	
	
	public ArrayList<BusStopsDetails> getAryStopsDetails() {
		return aryStopsDetails;
	}

	public String getEndBusStopId() {
		return endBusStopId;
	}

	public int getStopCount() {
		return stopCount;
	}

	public void setAryStopsDetails(ArrayList<BusStopsDetails> aryStopsDetails) {
		this.aryStopsDetails = aryStopsDetails;
	}

	public void setEndBusStopId(String endBusStopId) {
		this.endBusStopId = endBusStopId;
	}

	public void setStopCount(int stopCount) {
		this.stopCount = stopCount;
	}

}
