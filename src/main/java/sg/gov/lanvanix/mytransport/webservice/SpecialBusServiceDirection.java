/*
 * Holds one direction of a special bus service: its name, lists of operating hours and stops, and
 * a single fare object. fromSoapResponse builds each list through readList with a fresh template
 * of the element type and reads the fare through readObject. Each setter stores its value and
 * passes it to addProperty under the same property name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.List;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class SpecialBusServiceDirection extends m implements SoapDeserializable {
	
	private String name;
	private SpecialBusServiceOperatingHour[] operatingHours;
	private SpecialBusServiceFare fare;
	private SpecialBusServiceBusStop[] busStops;
	
	public SpecialBusServiceDirection(String namespace) {
		super(namespace, "SpecialBusServiceDirection");
	}

	@Override
	public SoapDeserializable fromSoapResponse(m result) {
		SpecialBusServiceDirection output = new SpecialBusServiceDirection(namespace);
		output.setName(SoapPropertyReader.readString(result, "name"));
		List<?> operatingHoursList = SoapPropertyReader.readList(result, new SpecialBusServiceOperatingHour(namespace), "operatingHours");
		output.setOperatingHours(operatingHoursList.toArray(new SpecialBusServiceOperatingHour[0]));
		// fare is a single nested object, not a list: the raw fare property is cast to m and
		// passed with a fresh SpecialBusServiceFare template to readObject; a value of another
		// type throws ClassCastException, while null passes the cast.
		output.setFare((SpecialBusServiceFare) SoapPropertyReader.readObject((m) result.getProperty("fare"), new SpecialBusServiceFare(namespace)));
		List<?> busStopsList = SoapPropertyReader.readList(result, new SpecialBusServiceBusStop(namespace), "busStops");
		output.setBusStops(busStopsList.toArray(new SpecialBusServiceBusStop[0]));
		return output;
	}

	public SpecialBusServiceBusStop[] getBusStops() {
		return busStops;
	}

	public SpecialBusServiceFare getFare() {
		return fare;
	}

	/**
	 * Overrides the inherited getName, so on this type it returns the name field set by setName.
	 */
	@Override
	public String getName() {
		return name;
	}

	public SpecialBusServiceOperatingHour[] getOperatingHours() {
		return operatingHours;
	}

	public void setBusStops(SpecialBusServiceBusStop[] busStops) {
		this.busStops = busStops;
		this.addProperty("busStops", busStops);
	}

	public void setFare(SpecialBusServiceFare fare) {
		this.fare = fare;
		this.addProperty("fare", fare);
	}

	public void setName(String name) {
		this.name = name;
		this.addProperty("name", name);
	}

	public void setOperatingHours(SpecialBusServiceOperatingHour[] operatingHours) {
		this.operatingHours = operatingHours;
		this.addProperty("operatingHours", operatingHours);
	}
}
