/*
 * Maps the location string of a train station park-and-ride entry from a response into a new
 * instance. setLocation stores it and passes it to the inherited addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TrainStationParkAndRide extends m implements SoapDeserializable {
	public TrainStationParkAndRide(String namespace) {
		// Passes "OpTrainStationParkNRide" as the type name, which differs from the class name.
		super(namespace, "OpTrainStationParkNRide");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		TrainStationParkAndRide entity = new TrainStationParkAndRide(namespace);

		// Map properties
		entity.setLocation(SoapPropertyReader.readString(response, "location"));

		return entity;
	}
	
	public String getLocation() {
		return this.location;
	}

	
	public void setLocation(String location) {
		this.location = location;
		this.addProperty("location", location);
	}




	private String location;
}
