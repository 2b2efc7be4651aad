/*
 * Maps a response into a CoeInfo that holds three typed arrays: description lines, description
 * detail lines and categories. fromSoapResponse reads each list through SoapPropertyReader, turns
 * it into an array and hands it to the matching setter. Each setter stores the array and passes it
 * to the inherited addProperty under the same key used for reading.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CoeInfo extends m implements SoapDeserializable {
	public CoeInfo(String namespace) {
		super(namespace, "CoeInfo");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		// The result is a separate instance with the receiver's namespace, so the receiver's own
		// arrays stay as they were.
		CoeInfo entity = new CoeInfo(namespace);

		// Map properties
		entity.setDescription(SoapPropertyReader.readList(response, new CoeInfoDescription(namespace),
				"description").toArray(new CoeInfoDescription[0]));
		// Each readList call gets a fresh, empty element instance plus the key. toArray with a
		// zero-length array returns a new array of that element type, sized to the list.
		entity.setDescriptionDetail(SoapPropertyReader.readList(response,
				new CoeInfoDescriptionDetail(namespace), "descriptionDetail").toArray(new CoeInfoDescriptionDetail[0]));
		entity.setCategories(SoapPropertyReader.readList(response, new CoeInfoCategory(namespace), "categories")
				.toArray(new CoeInfoCategory[0]));

		return entity;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so a caller that changes its elements changes
	 * this entity.
	 */
	public CoeInfoCategory[] getCategories() {
		return this.categories;
	}

	public CoeInfoDescription[] getDescription() {
		return this.description;
	}

	public CoeInfoDescriptionDetail[] getDescriptionDetail() {
		return this.descriptionDetail;
	}

	
	public void setCategories(CoeInfoCategory[] categories) {
		this.categories = categories;
		this.addProperty("categories", categories);
	}

	public void setDescription(CoeInfoDescription[] description) {
		this.description = description;
		this.addProperty("description", description);
	}

	public void setDescriptionDetail(CoeInfoDescriptionDetail[] descriptionDetail) {
		this.descriptionDetail = descriptionDetail;
		this.addProperty("descriptionDetail", descriptionDetail);
	}





	private CoeInfoDescription[] description;

	private CoeInfoDescriptionDetail[] descriptionDetail;

	private CoeInfoCategory[] categories;
}
