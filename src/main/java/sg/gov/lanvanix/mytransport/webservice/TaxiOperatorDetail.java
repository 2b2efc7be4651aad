/*
 * Holds a titled block of operator detail text: a title and an array of content lines.
 * fromSoapResponse reads the title and builds the lines through readList with a
 * TaxiOperatorDetailContent template; each setter stores its value and passes it to addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.List;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TaxiOperatorDetail extends m implements SoapDeserializable {
	
	private String title;
	private TaxiOperatorDetailContent[] contents;
	
	public TaxiOperatorDetail(String namespace) {
		super(namespace, "TaxiOperatorDetail");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		TaxiOperatorDetail output = new TaxiOperatorDetail(namespace);
		output.setTitle(SoapPropertyReader.readString(result, "title"));
		// The template carries this receiver's namespace; the resulting list becomes a typed array
		// sized to its length.
		List<?> contentsList = SoapPropertyReader.readList(result, new TaxiOperatorDetailContent(namespace), "contents");
		output.setContents(contentsList.toArray(new TaxiOperatorDetailContent[0]));
		return output;
	}

	public TaxiOperatorDetailContent[] getContents() {
		return contents;
	}

	public String getTitle() {
		return title;
	}

	public void setContents(TaxiOperatorDetailContent[] contents) {
		this.contents = contents;
		this.addProperty("contents", contents);
	}

	public void setTitle(String title) {
		this.title = title;
		this.addProperty("title", title);
	}
}
