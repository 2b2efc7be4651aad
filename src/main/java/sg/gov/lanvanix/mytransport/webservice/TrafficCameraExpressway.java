/*
 * Holds one expressway entry for traffic cameras: the expressway value, a display name, and a tile
 * color and span. fromSoapResponse builds a new instance in the receiver's namespace from four
 * response children, reading three as strings and tileSpan as an Integer. Each setter stores its
 * field and hands the value to addProperty under the same key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TrafficCameraExpressway extends org.b.a.m
  implements SoapEntity
{
  private String displayName;
  private String expressway;
  private String tileColor;
  private Integer tileSpan;

  public TrafficCameraExpressway(String namespace)
  {
    super(namespace, "TrafficCameraExpressway");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    TrafficCameraExpressway trafficCameraExpressway = new TrafficCameraExpressway(this.namespace);
    trafficCameraExpressway.setExpressway(SoapParser.getString(response, "expressway"));
    trafficCameraExpressway.setDisplayName(SoapParser.getString(response, "displayName"));
    trafficCameraExpressway.setTileColor(SoapParser.getString(response, "tileColor"));
    // tileSpan is the only numeric child and is kept as an Integer wrapper, so callers unbox it
    // themselves.
    trafficCameraExpressway.setTileSpan(SoapParser.getInteger(response, "tileSpan"));
    return trafficCameraExpressway;
  }

  public String getDisplayName()
  {
    return this.displayName;
  }

  public String getExpressway()
  {
    return this.expressway;
  }

  public String getTileColor()
  {
    return this.tileColor;
  }

  public Integer getTileSpan()
  {
    return this.tileSpan;
  }

  /**
   * Every setter in this class both assigns the field and passes the value to addProperty, so
   * writes should go through them to keep the two in step.
   */
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
    addProperty("displayName", displayName);
  }

  public void setExpressway(String expressway)
  {
    this.expressway = expressway;
    addProperty("expressway", expressway);
  }

  public void setTileColor(String tileColor)
  {
    this.tileColor = tileColor;
    addProperty("tileColor", tileColor);
  }

  public void setTileSpan(Integer tileSpan)
  {
    this.tileSpan = tileSpan;
    addProperty("tileSpan", tileSpan);
  }
}
