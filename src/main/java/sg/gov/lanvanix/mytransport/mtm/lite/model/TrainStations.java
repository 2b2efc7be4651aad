/*
 * Maps a SOAP response for one train line segment into a stop count, a line number and the list of
 * stop details. It returns a new instance from a template that supplies the namespace.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class TrainStations extends SoapObject implements SoapResponseMapper {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<TrainStationsDetails> aryStationsDetails;
	private int stationCount;
	private String lineNo;
	
	
	public TrainStations(String namespace) {
		super(namespace, "TrainStations");
		aryStationsDetails = new ArrayList<TrainStationsDetails>();
	}
	

	@Override
	public SoapResponseMapper fromSoapResponse(SoapObject soapObject) {
		TrainStations trainListDetails = new TrainStations(this.namespace);
		
		// The count is taken from numberOfStops as sent and is not checked against the size of the
		// stops list read below.
		trainListDetails.setStationsCount(SoapPropertyReader.getIntProperty(soapObject, "numberOfStops"));
		
		// Only IllegalArgumentException triggers the fallback; any other exception from the reader
		// propagates. An exception thrown by the fallback call itself is not caught.
		try {
			trainListDetails.setLineNo(SoapPropertyReader.getStringProperty(soapObject, "endLineNo"));
		}
		catch(IllegalArgumentException e) {
			// fall back to lineNo when endLineNo is absent
			trainListDetails.setLineNo(SoapPropertyReader.getStringProperty(soapObject, "lineNo"));
		}
				
		// The raw cast needs the reader's list to be an ArrayList at run time, and its elements
		// are not type-checked here.
		trainListDetails.setAryStationsDetails((ArrayList) SoapPropertyReader.getObjectListProperty(soapObject, new TrainStationsDetails(this.namespace), "stops"));
		
		return trainListDetails;
	}
	
	
	public ArrayList<TrainStationsDetails> getAryStationsDetails(){
		return this.aryStationsDetails;
	}
	
	public int getStationsCount(){
		return this.stationCount;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public void setAryStationsDetails(ArrayList<TrainStationsDetails> aryStationsDetails) {
		this.aryStationsDetails = aryStationsDetails;
	}


	public void setStationsCount(int stationCount) {
		this.stationCount = stationCount;
	}

	
	
}
