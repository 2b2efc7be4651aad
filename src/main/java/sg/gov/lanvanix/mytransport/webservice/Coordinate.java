/*
 * Holds an x, y, z triple of doubles read from a response. fromSoapResponse builds a new instance
 * and fills each axis through its setter, which stores the value and passes it to the inherited
 * addProperty under the axis letter.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class Coordinate extends m implements SoapDeserializable {
	public Coordinate(String namespace) {
		super(namespace, "Coordinate");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m response) {
		Coordinate entity = new Coordinate(namespace);

		// Map properties
		entity.setX(SoapPropertyReader.readDouble(response, "x"));
		entity.setY(SoapPropertyReader.readDouble(response, "y"));
		entity.setZ(SoapPropertyReader.readDouble(response, "z"));

		return entity;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}
	
	public void setX(double x) {
		this.x = x;
		this.addProperty("x", x);
	}

	public void setY(double y) {
		this.y = y;
		this.addProperty("y", y);
	}

	public void setZ(double z) {
		this.z = z;
		this.addProperty("z", z);
	}

	/**
	 * The axes are primitive doubles, so an axis that was never set reads as 0.0.
	 */
	private double z;

	private double y;

	private double x;
}
