/*
 * Reads one Boolean, success, from a response into a new UserFeedback. setSuccess stores it and
 * passes it to the inherited addProperty under "success".
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class UserFeedback extends m implements SoapDeserializable {
	public UserFeedback(String namespace) {
		super(namespace, "UserFeedback");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		UserFeedback entity = new UserFeedback(namespace);

		// Map properties
		entity.setSuccess(SoapPropertyReader.readBoolean(response, "success"));

		return entity;
	}
	
	public Boolean getSuccess() {
		return this.success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
		this.addProperty("success", success);
	}



	/**
	 * success is a Boolean wrapper, so it can be null, and unboxing a null from getSuccess into a
	 * boolean throws NullPointerException.
	 */
	private Boolean success;
}
