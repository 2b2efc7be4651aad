/*
 * Holds one bus service entry: a service id, a direction and a maximum number of directions, a
 * description, an extra message, and coordinates. fromSoapResponse fills a new instance with the
 * receiver's namespace from five response keys, through setters that also call addProperty.
 * Latitude and longitude are not read from the response, and their setters only assign the field.
 * On mapped objects they therefore stay 0.0 until other code sets them.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapResponseMapper;

public class RegularBusService extends m implements SoapResponseMapper
{
    private String busServiceId;
    private String description;
    /**
     * direction and maxDirections are boxed and set separately; nothing here checks direction
     * against maxDirections.
     */
    private Integer direction;
    private String extraMessage;
    /**
     * Primitive doubles, unlike RegularBusStop's boxed coordinates, so an unset position reads 0.0
     * rather than null.
     */
    private double latitude;
    private double longitude;
    private Integer maxDirections;
    
    public RegularBusService(String modelNamespace)
    {
      super(modelNamespace, "RegularBusService");
    }

    @Override
    public SoapResponseMapper fromSoapResponse(m soapResponse)
    {
      RegularBusService regularBusStop = new RegularBusService(this.namespace);
      regularBusStop.setBusServiceId(SoapPropertyReader.getStringProperty(soapResponse, "busServiceId"));
      regularBusStop.setDirection(SoapPropertyReader.getIntProperty(soapResponse, "direction"));
      regularBusStop.setMaxDirections(SoapPropertyReader.getIntProperty(soapResponse, "maxDirections"));
      regularBusStop.setDescription(SoapPropertyReader.getStringProperty(soapResponse, "description"));
      regularBusStop.setExtraMessage(SoapPropertyReader.getStringProperty(soapResponse, "extraMessage"));
  
      return regularBusStop;
    }

    public String getBusServiceId()
    {
      return this.busServiceId;
    }

    public String getDescription()
    {
      return this.description;
    }

    public Integer getDirection()
    {
      return this.direction;
    }

    public String getExtraMessage()
    {
      return this.extraMessage;
    }

    public double getLatitude()
    {
      return this.latitude;
    }

    public double getLongitude()
    {
      return this.longitude;
    }

    public Integer getMaxDirections()
    {
      return this.maxDirections;
    }

    public void setBusServiceId(String busServiceId)
    {
      this.busServiceId = busServiceId;
      addProperty("busServiceId", busServiceId);
    }

    public void setDescription(String description)
    {
      this.description = description;
      addProperty("description", description);
    }

    public void setDirection(Integer direction)
    {
      this.direction = direction;
      addProperty("direction", direction);
    }

    public void setExtraMessage(String extraMessage)
    {
      this.extraMessage = extraMessage;
      addProperty("extraMessage", extraMessage);
    }

    /**
     * Unlike the other setters in this class, the coordinate setters do not call addProperty.
     */
    public void setLatitude(double latitude)
    {
      this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
      this.longitude = longitude;
    }

    public void setMaxDirections(Integer maxDirections)
    {
      this.maxDirections = maxDirections;
      addProperty("maxDirections", maxDirections);
    }

}
