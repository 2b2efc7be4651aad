/*
 * Builds the train part of a journey from a SOAP response as two lists of station details. The
 * first list begins with the origin and continues with each transfer in order; the second holds
 * the stops. The origin is tagged as a walk, the first transfer as the boarding point and each
 * later transfer as a change. A TrainDetails built with a namespace serves as a template whose
 * fromSoapResponse returns a new instance.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class TrainDetails extends SoapObject implements SoapResponseMapper {

	private static final long serialVersionUID = 1L;
	/**
	 * Despite its name, this field holds the origin-plus-transfers list, which is exposed through
	 * getAryStationsDetails and setAryStationsDetails.
	 */
	private ArrayList<TrainStationsDetails> transferDetails;
	private ArrayList<TrainStationsDetails> stopsDetails;
	
	public TrainDetails(String namespace) {
		super(namespace, "TrainDetails");
		transferDetails = new ArrayList<TrainStationsDetails>();
		stopsDetails = new ArrayList<TrainStationsDetails>();
	}
	
	@Override
	public SoapResponseMapper fromSoapResponse(SoapObject soapObject) {
		TrainDetails trainListDetails = new TrainDetails(this.namespace);
		
		//array for origin and changetrains.
		ArrayList<TrainStationsDetails> arrFinal_trainDetails = new ArrayList<TrainStationsDetails>();
		
		// The result is cast to TrainStationsDetails below, so the reader must return that type or
		// a ClassCastException is thrown.
		SoapResponseMapper originObject = SoapPropertyReader.getObjectProperty(soapObject, new TrainStationsDetails(this.namespace), "origin");
		((TrainStationsDetails)originObject).setViewType("walk");
		((TrainStationsDetails)originObject).setTag("WALK");
		
		arrFinal_trainDetails.add(((TrainStationsDetails)originObject));
		
		List<SoapResponseMapper> transferList = SoapPropertyReader.getObjectListProperty(soapObject, new TrainStationsDetails(this.namespace), "transfers");		
		
		for(int i = 0; i < transferList.size(); i++){			
			((TrainStationsDetails)transferList.get(i)).setViewType("train");
			
			// With three transfers the list becomes origin WALK, then Board, CHANGE AND BOARD,
			// CHANGE AND BOARD. With no transfers it holds only the origin.
			if(i==0)
				((TrainStationsDetails)transferList.get(i)).setTag("Board");
			else
				((TrainStationsDetails)transferList.get(i)).setTag("CHANGE AND BOARD");
			
			arrFinal_trainDetails.add(((TrainStationsDetails)transferList.get(i)));
		}
		
		trainListDetails.setAryStationsDetails(arrFinal_trainDetails);
		
		//stops
		trainListDetails.setStopsDetails((ArrayList) SoapPropertyReader.getObjectListProperty(soapObject, new TrainStationsDetails(this.namespace), "stops"));
		
		return trainListDetails;
	}
	
	public ArrayList<TrainStationsDetails> getAryStationsDetails(){
		return this.transferDetails;
	}
	
	public ArrayList<TrainStationsDetails> getStopsDetails(){
		return this.stopsDetails;
	}
	
	public void setAryStationsDetails(ArrayList<TrainStationsDetails> list){
		this.transferDetails = list;
	}
	
	public void setStopsDetails(ArrayList<TrainStationsDetails> stopsList){
		this.stopsDetails = stopsList;
	}

	
}
