/*
 * Holds one station exit, an id and a label, which fromSoapResponse reads into a new instance
 * carrying the receiver's namespace. OpTrainStation passes an instance of this class when reading
 * its "exits" list. Each setter assigns the field and calls addProperty with the field's own name
 * as the key.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class OpTrainStationExit extends m implements SoapResponseMapper
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed Integer, so getId() can return null when null was set directly; callers that unbox it
	 * must handle that case.
	 */
	private Integer id;
	private String label;
	
	public OpTrainStationExit(String modelNamespace) {
		super(modelNamespace, "TrainStationExit");
	}
	
	@Override
	public SoapResponseMapper fromSoapResponse(m soapResponse) {
		OpTrainStationExit traintationExit = new OpTrainStationExit(namespace);
		traintationExit.setId(SoapPropertyReader.getIntProperty(soapResponse, "id"));
		traintationExit.setLabel(SoapPropertyReader.getStringProperty(soapResponse, "label"));
		return traintationExit;
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getLabel() {
		return label;
	}

	public void setId(Integer id) {
		this.id = id;
		addProperty("id", id);
	}

	public void setLabel(String label) {
		this.label = label;
		addProperty("label", label);
	}
}
