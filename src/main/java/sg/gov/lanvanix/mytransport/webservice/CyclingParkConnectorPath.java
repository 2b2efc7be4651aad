/*
 * Maps one cycling connector path from a response. It holds id, name, description, type, color,
 * width, total length and coordinates, plus the nearby station names as a string array and two
 * nested arrays: segments and marker coordinates. fromSoapResponse fills a new instance through
 * the setters in a fixed order. Each setter stores its value and passes it to the inherited
 * addProperty under the key it was read with.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CyclingParkConnectorPath extends m implements SoapDeserializable {
	public CyclingParkConnectorPath(String namespace) {
		super(namespace, "CyclingParkConnectorPath");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		// The new instance takes the receiver's namespace, and the receiver's own fields stay
		// untouched.
		CyclingParkConnectorPath entity = new CyclingParkConnectorPath(namespace);

		// Map properties
		entity.setId(SoapPropertyReader.readInteger(response, "id"));
		entity.setName(SoapPropertyReader.readString(response, "name"));
		entity.setDescription(SoapPropertyReader.readString(response, "description"));
		entity.setType(SoapPropertyReader.readString(response, "type"));
		entity.setColor(SoapPropertyReader.readString(response, "color"));
		entity.setWidth(SoapPropertyReader.readDouble(response, "width"));
		// This field is read through getProperty and a cast to m instead of by key. A non-null
		// value of another type makes the cast throw ClassCastException before setNearbyStations
		// runs, so the exception escapes fromSoapResponse and no entity is returned.
		entity.setNearbyStations(SoapPropertyReader.readStringArray((m) response.getProperty("nearbyStations")));
		// Segments and markers both come from readList, each given a fresh instance of its element
		// type. toArray with a zero-length array gives an array of that type, sized to the list.
		entity.setSegments(SoapPropertyReader.readList(response, new CyclingParkConnectorSegment(namespace), "segments")
				.toArray(new CyclingParkConnectorSegment[0]));
		entity.setMarkers(SoapPropertyReader.readList(response, new Coordinate(namespace), "markers").toArray(
				new Coordinate[0]));
		// totalLength is read as given in the response. Nothing here computes it from the
		// segments' lengths.
		entity.setTotalLength(SoapPropertyReader.readDouble(response, "totalLength"));
		entity.setLongitude(SoapPropertyReader.readDouble(response, "longitude"));
		entity.setLatitude(SoapPropertyReader.readDouble(response, "latitude"));

		return entity;
	}

	public String getColor() {
		return this.color;
	}

	public String getDescription() {
		return this.description;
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
	 * Returns the stored array itself, so a caller that changes its elements changes this entity.
	 */
	public Coordinate[] getMarkers() {
		return this.markers;
	}

	/**
	 * Overrides the inherited getName to return this name field, which stays null until setName is
	 * called.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	public String[] getNearbyStations() {
		return this.nearbyStations;
	}

	public CyclingParkConnectorSegment[] getSegments() {
		return this.segments;
	}

	public double getTotalLength() {
		return this.totalLength;
	}

	public String getType() {
		return this.type;
	}

	public double getWidth() {
		return this.width;
	}
	
	public void setColor(String color) {
		this.color = color;
		this.addProperty("color", color);
	}

	public void setDescription(String description) {
		this.description = description;
		this.addProperty("description", description);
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

	public void setMarkers(Coordinate[] markers) {
		this.markers = markers;
		this.addProperty("markers", markers);
	}

	public void setName(String name) {
		this.name = name;
		this.addProperty("name", name);
	}

	public void setNearbyStations(String[] nearbyStations) {
		this.nearbyStations = nearbyStations;
		this.addProperty("nearbyStations", nearbyStations);
	}

	public void setSegments(CyclingParkConnectorSegment[] segments) {
		this.segments = segments;
		this.addProperty("segments", segments);
	}

	public void setTotalLength(double totalLength) {
		this.totalLength = totalLength;
		this.addProperty("totalLength", totalLength);
	}

	public void setType(String type) {
		this.type = type;
		this.addProperty("type", type);
	}

	public void setWidth(double width) {
		this.width = width;
		this.addProperty("width", width);
	}

	private String type;

	private String color;

	private double width;

	private String[] nearbyStations;

	private String description;

	private double latitude;

	private double longitude;

	private CyclingParkConnectorSegment[] segments;

	private String name;

	private int id;

	private Coordinate[] markers;

	private double totalLength;
}
