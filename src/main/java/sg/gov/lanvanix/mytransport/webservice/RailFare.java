package sg.gov.lanvanix.mytransport.webservice;

import static sg.gov.lanvanix.mytransport.soap.SoapParser.readDouble;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readList;
import static sg.gov.lanvanix.mytransport.soap.SoapParser.readString;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;

/**
 * Provides information on the rail fare.
 * 
 */
public class RailFare extends m implements SoapDeserializable {
	/**
	 * Each rider class has its own fare, all kept as text with no numeric parsing here.
	 */
	private String adultFare;
	/**
	 * Boxed Double, so null must be checked before arithmetic.
	 */
	private Double distance;
	private RailFareStationExit[] endExits;
	private String endName;
	private String seniorFare;
	private RailFareStationExit[] startExits;
	private String startName;
	private String studentFare;
	
	public RailFare(String namespace) {
		super(namespace, "RailFair");
	}
	
	/**
	 * Returns a new fare object and leaves the receiver unchanged. Start and end exits are parsed
	 * independently, each with its own fresh exit template.
	 */
	@Override
	public SoapDeserializable fromSoapResponse(m propertyGroup) {
		RailFare result = new RailFare(namespace);
		result.setAdultFare(readString(propertyGroup, "adultFare"));
		result.setDistance(readDouble(propertyGroup, "distance"));
		// An empty collection becomes a zero-length array, not null. toArray throws
		// ArrayStoreException if an element is not a RailFareStationExit.
		result.setEndExits((RailFareStationExit[]) readList(propertyGroup, new RailFareStationExit(namespace), "endExits").toArray(new RailFareStationExit[0]));
		result.setEndName(readString(propertyGroup, "endName"));
		result.setSeniorFare(readString(propertyGroup, "seniorFare"));
		result.setStartExits((RailFareStationExit[]) readList(propertyGroup, new RailFareStationExit(namespace), "startExits").toArray(new RailFareStationExit[0]));
		result.setStartName(readString(propertyGroup, "startName"));
		result.setStudentFare(readString(propertyGroup, "studentFare"));
		return result;
	}
	
	/**
	 * Gets adult fare.
	 * 
	 * @return adult fare
	 */
	public String getAdultFare() {
		return adultFare;
	}
	
	/**
	 * Gets distance between start and end points.
	 * 
	 * @return distance between start and end points
	 */
	public Double getDistance() {
		return distance;
	}
	
	/**
	 * Gets exit points at end location.
	 * 
	 * @return exit points at end location
	 */
	public RailFareStationExit[] getEndExits() {
		return endExits;
	}
	
	/**
	 * Gets end location name.
	 * 
	 * @return end location name
	 */
	public String getEndName() {
		return endName;
	}
	
	/**
	 * Gets senior fare.
	 * 
	 * @return senior fare
	 */
	public String getSeniorFare() {
		return seniorFare;
	}
	
	/**
	 * Gets exit points at start location.
	 * 
	 * @return exit points at start location
	 */
	public RailFareStationExit[] getStartExits() {
		return startExits;
	}
	
	/**
	 * Gets start location name.
	 * 
	 * @return start location name
	 */
	public String getStartName() {
		return startName;
	}
	
	/**
	 * Gets student fare.
	 * 
	 * @return student fare
	 */
	public String getStudentFare() {
		return studentFare;
	}
	
	/**
	 * Sets value to property 'adultFare'.
	 * 
	 * @param adultFare
	 *            value to assign to property 'adultFare'
	 */
	public void setAdultFare(String adultFare) {
		this.adultFare = adultFare;
		addProperty("adultFare", this.adultFare);
	}
	
	/**
	 * Sets value to property 'distance'.
	 * 
	 * @param distance
	 *            value to assign to property 'distance'
	 */
	public void setDistance(Double distance) {
		this.distance = distance;
		addProperty("distance", this.distance);
	}
	
	/**
	 * Sets value to property 'endExits'.
	 * 
	 * @param endExits
	 *            value to assign to property 'endExits'
	 */
	public void setEndExits(RailFareStationExit[] endExits) {
		this.endExits = endExits;
		addProperty("endExits", this.endExits);
	}
	
	/**
	 * Sets value to property 'endName'.
	 * 
	 * @param endName
	 *            value to assign to property 'endName'
	 */
	public void setEndName(String endName) {
		this.endName = endName;
		addProperty("endName", this.endName);
	}
	
	/**
	 * Sets value to property 'seniorFare'.
	 * 
	 * @param seniorFare
	 *            value to assign to property 'seniorFare'
	 */
	public void setSeniorFare(String seniorFare) {
		this.seniorFare = seniorFare;
		addProperty("seniorFare", this.seniorFare);
	}
	
	/**
	 * Sets value to property 'startExits'.
	 * 
	 * @param startExits
	 *            value to assign to property 'startExits'
	 */
	public void setStartExits(RailFareStationExit[] startExits) {
		this.startExits = startExits;
		addProperty("startExits", this.startExits);
	}
	
	/**
	 * Sets value to property 'startName'.
	 * 
	 * @param startName
	 *            value to assign to property 'startName'
	 */
	public void setStartName(String startName) {
		this.startName = startName;
		addProperty("startName", this.startName);
	}
	
	/**
	 * Sets value to property 'studentFare'.
	 * 
	 * @param studentFare
	 *            value to assign to property 'studentFare'
	 */
	public void setStudentFare(String studentFare) {
		this.studentFare = studentFare;
		addProperty("studentFare", this.studentFare);
	}
}
