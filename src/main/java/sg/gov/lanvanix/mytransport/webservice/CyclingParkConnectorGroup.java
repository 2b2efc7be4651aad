/*
 * Maps one cycling park connector group from a response. It holds scalar fields (id, name, nearby
 * station, coordinates), a string array of descriptions, and three arrays of nested entities:
 * paths, nearby bicycle racks and park linkages. fromSoapResponse fills a new instance through the
 * setters, and each setter stores its value and passes it to the inherited addProperty under the
 * key it was read with. The paths are of type CyclingParkConnectorPath, which holds its own
 * segment and marker arrays.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CyclingParkConnectorGroup extends m implements SoapDeserializable {
	public CyclingParkConnectorGroup(String namespace) {
		super(namespace, "CyclingParkConnectorGroup");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		CyclingParkConnectorGroup entity = new CyclingParkConnectorGroup(namespace);

		// Map properties
		entity.setId(SoapPropertyReader.readInteger(response, "id"));
		entity.setName(SoapPropertyReader.readString(response, "name"));
		// Unlike the other fields, descriptions is fetched directly with getProperty and cast to
		// m. A non-null value of any other type makes the cast throw ClassCastException, and then
		// no entity is returned.
		entity.setDescriptions(SoapPropertyReader.readStringArray((m) response.getProperty("descriptions")));
		entity.setNearbyStation(SoapPropertyReader.readString(response, "nearbyStation"));
		// Each readList call gets a fresh, empty instance of the element type plus the key.
		// toArray with a zero-length array yields a new array of that type, sized to the list.
		entity.setPaths(SoapPropertyReader.readList(response, new CyclingParkConnectorPath(namespace), "paths")
				.toArray(new CyclingParkConnectorPath[0]));
		entity.setBicycleRacksNearby(SoapPropertyReader.readList(response, new PcPathBicycleRacksNearby(namespace),
				"bicycleRacksNearby").toArray(new PcPathBicycleRacksNearby[0]));
		entity.setParkLinkages(SoapPropertyReader.readList(response, new PcPathParkLinkage(namespace), "parkLinkages")
				.toArray(new PcPathParkLinkage[0]));
		entity.setLongitude(SoapPropertyReader.readDouble(response, "longitude"));
		entity.setLatitude(SoapPropertyReader.readDouble(response, "latitude"));

		return entity;
	}

	/**
	 * Returns the stored array itself, not a copy, so edits by the caller change this entity's
	 * data.
	 */
	public PcPathBicycleRacksNearby[] getBicycleRacksNearby() {
		return this.bicycleRacksNearby;
	}

	public String[] getDescriptions() {
		return this.descriptions;
	}

	public int getId() {
		return this.id;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	/**
	 * Overrides the inherited getName, so inherited code that calls it sees this name field, which
	 * is null until setName runs.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	public String getNearbyStation() {
		return this.nearbyStation;
	}

	public PcPathParkLinkage[] getParkLinkages() {
		return this.parkLinkages;
	}

	public CyclingParkConnectorPath[] getPaths() {
		return this.paths;
	}

	public void setBicycleRacksNearby(PcPathBicycleRacksNearby[] bicycleRacksNearby) {
		this.bicycleRacksNearby = bicycleRacksNearby;
		this.addProperty("bicycleRacksNearby", bicycleRacksNearby);
	}

	public void setDescriptions(String[] descriptions) {
		this.descriptions = descriptions;
		this.addProperty("descriptions", descriptions);
	}

	public void setId(int id) {
		this.id = id;
		this.addProperty("id", id);
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		this.addProperty("latitude", latitude);
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		this.addProperty("longitude", longitude);
	}

	public void setName(String name) {
		this.name = name;
		this.addProperty("name", name);
	}

	public void setNearbyStation(String nearbyStation) {
		this.nearbyStation = nearbyStation;
		this.addProperty("nearbyStation", nearbyStation);
	}

	public void setParkLinkages(PcPathParkLinkage[] parkLinkages) {
		this.parkLinkages = parkLinkages;
		this.addProperty("parkLinkages", parkLinkages);
	}

	public void setPaths(CyclingParkConnectorPath[] paths) {
		this.paths = paths;
		this.addProperty("paths", paths);
	}

	private PcPathParkLinkage[] parkLinkages;

	private PcPathBicycleRacksNearby[] bicycleRacksNearby;

	private CyclingParkConnectorPath[] paths;

	private String nearbyStation;

	private String[] descriptions;

	private String name;

	/**
	 * The id and the coordinates are primitives, so they read as 0 and 0.0 until they are set.
	 */
	private int id;

	private double latitude;

	private double longitude;
}
