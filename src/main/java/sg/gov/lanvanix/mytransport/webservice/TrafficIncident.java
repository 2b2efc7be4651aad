/*
 * Holds one traffic incident: a numeric type id and its text type, a description, coordinates, a
 * last-updated timestamp kept as a string, an extra message and a distance. fromSoapResponse
 * creates a fresh TrafficIncident in the receiver's namespace and copies eight response children
 * into it through the setters. Each setter stores the field and also passes the value to
 * addProperty under the same key. The fields and those properties therefore match whenever writes
 * go through the setters.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TrafficIncident extends org.b.a.m
  implements SoapEntity
{
  private String description;
  private Integer distance;
  private String extraMessage;
  /**
   * Kept as the raw string from the response. Nothing here parses or validates it, so its format
   * passes through unchanged.
   */
  private String lastUpdatedTimestamp;
  private Double latitude;
  private Double longitude;
  private String type;
  /**
   * typeId and type arrive as separate children and are not checked against each other, so both
   * are stored as given.
   */
  private Integer typeId;

  public TrafficIncident(String namespace)
  {
    super(namespace, "TrafficIncident");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    TrafficIncident trafficIncident = new TrafficIncident(this.namespace);
    trafficIncident.setTypeId(SoapParser.getInteger(response, "typeId"));
    trafficIncident.setType(SoapParser.getString(response, "type"));
    trafficIncident.setDescription(SoapParser.getString(response, "description"));
    // Longitude is read before latitude, which only changes the order in which addProperty
    // receives the keys.
    trafficIncident.setLongitude(SoapParser.getDouble(response, "longitude"));
    trafficIncident.setLatitude(SoapParser.getDouble(response, "latitude"));
    trafficIncident.setLastUpdatedTimestamp(SoapParser.getString(response, "lastUpdatedTimestamp"));
    trafficIncident.setExtraMessage(SoapParser.getString(response, "extraMessage"));
    trafficIncident.setDistance(SoapParser.getInteger(response, "distance"));
    return trafficIncident;
  }

  public String getDescription()
  {
    return this.description;
  }

  public Integer getDistance()
  {
    return this.distance;
  }

  public String getExtraMessage()
  {
    return this.extraMessage;
  }

  public String getLastUpdatedTimestamp()
  {
    return this.lastUpdatedTimestamp;
  }

  public Double getLatitude()
  {
    return this.latitude;
  }

  public Double getLongitude()
  {
    return this.longitude;
  }

  public String getType()
  {
    return this.type;
  }

  public Integer getTypeId()
  {
    return this.typeId;
  }

  /**
   * Stores the value and passes it to addProperty under "description", the same pattern every
   * setter in this class follows.
   */
  public void setDescription(String description)
  {
    this.description = description;
    addProperty("description", description);
  }

  public void setDistance(Integer distance)
  {
    this.distance = distance;
    addProperty("distance", distance);
  }

  public void setExtraMessage(String extraMessage)
  {
    this.extraMessage = extraMessage;
    addProperty("extraMessage", extraMessage);
  }

  public void setLastUpdatedTimestamp(String lastUpdatedTimestamp)
  {
    this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    addProperty("lastUpdatedTimestamp", lastUpdatedTimestamp);
  }

  public void setLatitude(Double latitude)
  {
    this.latitude = latitude;
    addProperty("latitude", latitude);
  }

  public void setLongitude(Double longitude)
  {
    this.longitude = longitude;
    addProperty("longitude", longitude);
  }

  public void setType(String type)
  {
    this.type = type;
    addProperty("type", type);
  }

  public void setTypeId(Integer typeId)
  {
    this.typeId = typeId;
    addProperty("typeId", typeId);
  }
}
