/*
 * Holds one title and content pair inside a special bus fare. fromSoapResponse reads both strings
 * into a new object, and each setter also passes its value to addProperty under the same name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class SpecialBusServiceFareDescription extends m implements SoapDeserializable {
	
	private String title;
	private String content;
	
	public SpecialBusServiceFareDescription(String namespace) {
		super(namespace, "SpecialBusServiceFareDescription");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		// SpecialBusServiceFare supplies an instance of this class as the readList template for
		// its descriptions property.
		SpecialBusServiceFareDescription output = new SpecialBusServiceFareDescription(namespace);
		output.setTitle(SoapPropertyReader.readString(result, "title"));
		output.setContent(SoapPropertyReader.readString(result, "content"));
		return output;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
		this.addProperty("content", content);
	}

	public void setTitle(String title) {
		this.title = title;
		this.addProperty("title", title);
	}
}
