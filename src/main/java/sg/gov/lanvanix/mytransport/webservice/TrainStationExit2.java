/*
 * Maps one train station exit, an id and a label, from a response into a new instance. Its setters
 * store each value and pass it to the inherited addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TrainStationExit2 extends m implements SoapDeserializable {
	public TrainStationExit2(String namespace) {
		// The type name given to super is "OpTrainStationExit", not the Java class name.
		super(namespace, "OpTrainStationExit");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		TrainStationExit2 entity = new TrainStationExit2(namespace);

		// Map properties
		entity.setId(SoapPropertyReader.readInteger(response, "id"));
		entity.setLabel(SoapPropertyReader.readString(response, "label"));

		return entity;
	}
	
	public Integer getId() {
		return this.id;
	}

	public String getLabel() {
		return this.label;
	}
	
	public void setId(Integer id) {
		this.id = id;
		this.addProperty("id", id);
	}

	public void setLabel(String label) {
		this.label = label;
		this.addProperty("label", label);
	}




	private String label;

	private Integer id;
}
