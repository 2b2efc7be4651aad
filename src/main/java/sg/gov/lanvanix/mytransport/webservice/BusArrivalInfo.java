package sg.gov.lanvanix.mytransport.webservice;

/**
 * Plain data holder with public fields. All fields start at Java defaults (0, false, null), except
 * isOperating, which starts as true.
 */
public class BusArrivalInfo implements Cloneable {
	/**
	 * Next bus type, integer representation.
	 * 
	 */
	public int nextBusType;

	/**
	 * Bus type, integer representation.
	 * 
	 */
	public int busType;

	/**
	 * 'true' if bus is wheel chaired, 'false' otherwise.
	 * 
	 */
	public boolean isWheelChaired;

	/**
	 * Bus number.
	 * 
	 */
	public String busNumber;
	
	
	public String busPlateNumber;	
	
	public String nextBusPlateNumber;
	/**
	 * Arrival time
	 * 
	 */
	public int arrivalTime;

	/**
	 * 'true' if the {@link #to} text is displayed, 'false' otherwise.
	 * 
	 */
	public boolean displayTo;

	/**
	 * Destination text.
	 * 
	 */
	public String to;

	/**
	 * Bus occupancy indicator, integer representation.
	 * 
	 */
	public int busOccupancy;

	/**
	 * Arrival start point, integer representation.
	 * 
	 */
	public int arrivalStartPoint;

	/**
	 * Direction of the bus route.
	 * 
	 */
	public int direction;

	/**
	 * Estimate status, integer representation.
	 * 
	 */
	public int estimatedStat;

	/**
	 * Next bus arrival time
	 * 
	 */
	public int nextBusTime;

	/**
	 * Longitude
	 * 
	 */
	public String longitude;

	/**
	 * Latitude
	 * 
	 */
	public String latitude;

	/**
	 * Next estimate status, integer representation.
	 * 
	 */
	public int nextEstimatedStat;

	/**
	 * Bus occupancy indicator for next bus, integer representation.
	 * 
	 */
	public int nextBusOccupancy;

	/**
	 * Today's bus operating description
	 * 
	 */
	public String todayData;

	/**
	 * Yesterday's bus operating description
	 * 
	 */
	public String yesterdayData;

	/**
	 * 'true' if bus is operating, 'false' otherwise
	 * 
	 */
	public boolean isOperating = true;

	/**
	 * Next bus longitude
	 * 
	 */
	public String nextLongitude;

	/**
	 * Next bus latitude
	 * 
	 */
	public String nextLatitude;

	/**
	 * Bus arrival operating time description
	 * 
	 */
	public String timeData;

	/**
	 * Direction text
	 * 
	 */
	public String dirText;

	/**
	 * Total number of directions
	 * 
	 */
	public int maxDirection;

	/**
	 * 'true' if next bus arrival is wheel chaired, 'false' otherwise
	 * 
	 */
	public boolean isNextBusArrivalWheelChaired;

	/**
	 * 'true' if bus arrival is wheel chaired, 'false' otherwise
	 * 
	 */
	public boolean isBusArrivalWheelChaired;
	
	/**
	 * Does a field-by-field copy through Object.clone. Every field is a primitive or an immutable
	 * String, so neither copy can change state the other sees. Callers must cast the Object
	 * result.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The class implements Cloneable, so this never throws CloneNotSupportedException, but
		// callers still have to handle it as declared.
		return super.clone();
	}

}
