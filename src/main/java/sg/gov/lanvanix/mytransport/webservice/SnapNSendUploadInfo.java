/*
 * Wraps the single boolean success flag of a SOAP reply: fromSoapResponse reads "success" into a
 * new object, and setSuccess stores it and passes it to addProperty under that name; the boxed
 * Boolean can be null.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class SnapNSendUploadInfo extends m implements SoapDeserializable{
	
	private Boolean success;
	
	public SnapNSendUploadInfo(String namespace) {
		super(namespace, "SnapNSendUploadInfo");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		SnapNSendUploadInfo output = new SnapNSendUploadInfo(namespace);
		output.setSuccess(SoapPropertyReader.readBoolean(result, "success"));
		return output;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
		this.addProperty("success", success);
	}

}
