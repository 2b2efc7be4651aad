/*
 * Maps one segment of a cycling connector path: id, name, description, color, width, length, a
 * polyline string and a point given by longitude and latitude. fromSoapResponse reads each scalar
 * by key into a new instance. Every setter stores its value and passes it to the inherited
 * addProperty under that same key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class CyclingParkConnectorSegment extends m implements SoapDeserializable {
	public CyclingParkConnectorSegment(String namespace) {
		super(namespace, "CyclingParkConnectorSegment");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		// A new instance is built with the receiver's namespace, so calling fromSoapResponse
		// leaves the receiver as it was.
		CyclingParkConnectorSegment entity = new CyclingParkConnectorSegment(namespace);

		// Map properties
		entity.setId(SoapPropertyReader.readInteger(response, "id"));
		entity.setName(SoapPropertyReader.readString(response, "name"));
		entity.setDescription(SoapPropertyReader.readString(response, "description"));
		entity.setColor(SoapPropertyReader.readString(response, "color"));
		entity.setWidth(SoapPropertyReader.readDouble(response, "width"));
		entity.setLength(SoapPropertyReader.readDouble(response, "length"));
		// The polyline is kept as the raw string from the response. Nothing here turns it into
		// points.
		entity.setPolyline(SoapPropertyReader.readString(response, "polyline"));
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

	public double getLength() {
		return this.length;
	}

	public double getLongitude() {
		return this.longitude;
	}

	/**
	 * Overrides the inherited getName to return this name field, which is null until setName runs.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	public String getPolyline() {
		return this.polyline;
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

	public void setLength(double length) {
		this.length = length;
		this.addProperty("length", length);
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		this.addProperty("longitude", longitude);
	}

	public void setName(String name) {
		this.name = name;
		this.addProperty("name", name);
	}

	public void setPolyline(String polyline) {
		this.polyline = polyline;
		this.addProperty("polyline", polyline);
	}

	public void setWidth(double width) {
		this.width = width;
		this.addProperty("width", width);
	}

	private double width;

	private String polyline;

	private String name;

	private double length;

	/**
	 * id, length, width and the coordinates are primitives, so before being set they read as 0 or
	 * 0.0.
	 */
	private int id;

	private String description;

	private double latitude;

	private double longitude;

	private String color;
}
