/*
 * Holds one park-and-ride entry with a single location string, read from the response key
 * "location" into a new instance that carries the receiver's namespace. OpTrainStation passes an
 * instance of this class when reading its "parkNRideNearby" list. setLocation stores the value and
 * also calls addProperty under "location".
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class OpTrainStationParkNRide extends m implements SoapResponseMapper {

	private static final long serialVersionUID = 1L;

	private String location;

	public OpTrainStationParkNRide(String modelNamespace) {
		super(modelNamespace, "TrainStationParkNRide");
	}
	
	@Override
	public SoapResponseMapper fromSoapResponse(m soapResponse) {
		OpTrainStationParkNRide traintationParkNRide = new OpTrainStationParkNRide(namespace);
		traintationParkNRide.setLocation(SoapPropertyReader.getStringProperty(soapResponse, "location"));
		return traintationParkNRide;
	}
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
		addProperty("location", location);
	}

}
