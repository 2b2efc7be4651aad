/*
 * Holds one direction entry of a train station, a label plus a service timetable id.
 * fromSoapResponse reads these into a new instance that carries the receiver's namespace.
 * OpTrainStation passes an instance of this class when reading its "directions" list. Each setter
 * assigns the field and calls addProperty with the field's own name as the key.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class OpTrainStationDirection extends m implements SoapResponseMapper{

	private static final long serialVersionUID = 1L;

	private String label;
	/**
	 * Boxed, so setServiceTimeTableId accepts null and the getter then returns null rather than 0.
	 */
	private Integer serviceTimeTableId;
	
	public OpTrainStationDirection(String modelNamespace) {
		super(modelNamespace, "TrainStationDirection");
	}
	
	@Override
	public SoapResponseMapper fromSoapResponse(m soapResponse) {
		OpTrainStationDirection traintationDirection = new OpTrainStationDirection(namespace);
		traintationDirection.setServiceTimeTableId(SoapPropertyReader.getIntProperty(soapResponse, "serviceTimeTableId"));
		traintationDirection.setLabel(SoapPropertyReader.getStringProperty(soapResponse, "label"));
		return traintationDirection;
	}
	
	public String getLabel() {
		return label;
	}

	public Integer getServiceTimeTableId() {
		return serviceTimeTableId;
	}

	public void setLabel(String label) {
		this.label = label;
		addProperty("label", label);
	}

	public void setServiceTimeTableId(Integer serviceTimeTableId) {
		this.serviceTimeTableId = serviceTimeTableId;
		addProperty("serviceTimeTableId", serviceTimeTableId);
	}

}
