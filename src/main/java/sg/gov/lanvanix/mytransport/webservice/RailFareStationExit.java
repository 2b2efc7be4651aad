package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readDouble;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readInteger;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readList;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the rail fare station exit.
 * 
 */
public class RailFareStationExit extends m implements SoapDeserializable {
	private String exitPoint;
	/**
	 * Filled from a nested list. fromSoapResponse always gives a non-null array, possibly empty.
	 */
	private RailFareExitPointDescription[] exitPointDescriptions;
	/**
	 * Boxed, so null must be checked before unboxing. The same applies to trainStationComplexId.
	 */
	private Integer id;
	private Double latitude;
	private Double longitude;
	private Integer trainStationComplexId;
	
	public RailFareStationExit(String namespace) {
		super(namespace, "RailFareStationExit");
	}
	
	/**
	 * Returns a new exit and leaves the receiver unchanged. The nested description list is read
	 * with a fresh RailFareExitPointDescription as its template.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		RailFareStationExit result = new RailFareStationExit(namespace);
		result.setExitPoint(readString(propertyGroup, "exitPoint"));
		// A zero-length array results when there are no descriptions. Any element of another type
		// makes toArray throw ArrayStoreException.
		result.setExitPointDescriptions((RailFareExitPointDescription[]) readList(propertyGroup, new RailFareExitPointDescription(namespace), "exitPointDescriptions").toArray(new RailFareExitPointDescription[0]));
		result.setId(readInteger(propertyGroup, "id"));
		result.setLatitude(readDouble(propertyGroup, "latitude"));
		result.setLongitude(readDouble(propertyGroup, "longitude"));
		result.setTrainStationComplexId(readInteger(propertyGroup, "trainStationComplexId"));
		return result;
	}
	
	/**
	 * Gets exit point name.
	 * 
	 * @return exit point name
	 */
	public String getExitPoint() {
		return exitPoint;
	}
	
	/**
	 * Gets exit point descriptions.
	 * 
	 * @return exit point descriptions
	 */
	public RailFareExitPointDescription[] getExitPointDescriptions() {
		return exitPointDescriptions;
	}
	
	/**
	 * Gets station exit Id.
	 * 
	 * @return station exit Id
	 */
	public Integer getId() {
		return id;
	}
	
	/**
	 * Gets station exit point latitude.
	 * 
	 * @return station exit point latitude
	 */
	public Double getLatitude() {
		return latitude;
	}
	
	/**
	 * Gets station exit point longitude.
	 * 
	 * @return station exit point longitude
	 */
	public Double getLongitude() {
		return longitude;
	}
	
	/**
	 * Gets station complex Id.
	 * 
	 * @return station complex Id
	 */
	public Integer getTrainStationComplexId() {
		return trainStationComplexId;
	}
	
	/**
	 * Sets value to property 'exitPoint'.
	 * 
	 * @param exitPoint
	 *            value to assign to property 'exitPoint'
	 */
	public void setExitPoint(String exitPoint) {
		this.exitPoint = exitPoint;
		addProperty("exitPoint", this.exitPoint);
	}
	
	/**
	 * Sets value to property 'exitPointDescriptions'.
	 * 
	 * @param exitPointDescriptions
	 *            value to assign to property 'exitPointDescriptions'
	 */
	public void setExitPointDescriptions(RailFareExitPointDescription[] exitPointDescriptions) {
		this.exitPointDescriptions = exitPointDescriptions;
		addProperty("exitPointDescriptions", this.exitPointDescriptions);
	}
	
	/**
	 * Sets value to property 'id'.
	 * 
	 * @param id
	 *            value to assign to property 'id'
	 */
	public void setId(Integer id) {
		this.id = id;
		addProperty("id", this.id);
	}
	
	/**
	 * Sets value to property 'latitude'.
	 * 
	 * @param latitude
	 *            value to assign to property 'latitude'
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
		addProperty("latitude", this.latitude);
	}
	
	/**
	 * Sets value to property 'longitude'.
	 * 
	 * @param longitude
	 *            value to assign to property 'longitude'
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
		addProperty("longitude", this.longitude);
	}
	
	/**
	 * Sets value to property 'trainStationComplexId'.
	 * 
	 * @param trainStationComplexId
	 *            value to assign to property 'trainStationComplexId'
	 */
	public void setTrainStationComplexId(Integer trainStationComplexId) {
		this.trainStationComplexId = trainStationComplexId;
		addProperty("trainStationComplexId", this.trainStationComplexId);
	}
}
