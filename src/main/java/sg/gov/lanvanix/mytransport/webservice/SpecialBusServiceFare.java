/*
 * Holds the fare of a special bus service direction: a title and an array of fare description
 * entries. fromSoapResponse reads the title and builds the entries through readList with a
 * SpecialBusServiceFareDescription template; each setter stores its value and passes it to
 * addProperty.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.List;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class SpecialBusServiceFare extends m implements SoapDeserializable {
	
	private String title;
	private SpecialBusServiceFareDescription[] descriptions;
	
	public SpecialBusServiceFare(String namespace) {
		super(namespace, "SpecialBusServiceFare");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		SpecialBusServiceFare output = new SpecialBusServiceFare(namespace);
		output.setTitle(SoapPropertyReader.readString(result, "title"));
		// The template's namespace comes from this receiver, and the list is then turned into a
		// typed array sized to it.
		List<?> descriptionsList = SoapPropertyReader.readList(result, new SpecialBusServiceFareDescription(namespace), "descriptions");
		output.setDescriptions(descriptionsList.toArray(new SpecialBusServiceFareDescription[0]));
		return output;
	}

	public SpecialBusServiceFareDescription[] getDescriptions() {
		return descriptions;
	}

	public String getTitle() {
		return title;
	}

	public void setDescriptions(SpecialBusServiceFareDescription[] descriptions) {
		this.descriptions = descriptions;
		this.addProperty("descriptions", descriptions);
	}

	public void setTitle(String title) {
		this.title = title;
		this.addProperty("title", title);
	}
}
