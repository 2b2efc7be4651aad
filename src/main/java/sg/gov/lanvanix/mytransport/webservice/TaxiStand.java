/*
 * Holds one taxi stand record read from a response: location code, description, shelter and
 * barrier-free access text, type, capacity, coordinates, distance, an image reference and
 * wait-time values. fromSoapResponse builds a fresh TaxiStand in the receiver's namespace and
 * copies each child in through the setters. It writes the raw response to the Android verbose log
 * before returning. Most setters both store the field and pass it to addProperty, while
 * setImageTimeStamp and setImageWaitTime only assign their fields.
 */
package sg.gov.lanvanix.mytransport.webservice;

import android.util.Log;
import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TaxiStand extends org.b.a.m
  implements SoapEntity
{
  private String barrierFreeAccess;
  private Integer capacity;
  private String description;
  private Integer distance;
  private String extraMessage;
  private String imageTimeStamp;
  private String imageUrl;
  private Integer imageWaitTime;
  private Integer indicator;
  private Double latitude;
  private String locationCode;
  private Double longitude;
  private String shelter;
  private String type;
  private String waitTimeColor;
  private String waitTimeDescription;

  public TaxiStand(String namespace)
  {
    super(namespace, "TaxiStand");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    TaxiStand taxiStand = new TaxiStand(this.namespace);
    // The setters run in this sequence, so addProperty receives the keys in this order.
    taxiStand.setLocationCode(SoapParser.getString(response, "locationCode"));
    taxiStand.setDescription(SoapParser.getString(response, "description"));
    taxiStand.setShelter(SoapParser.getString(response, "shelter"));
    taxiStand.setBarrierFreeAccess(SoapParser.getString(response, "barrierFreeAccess"));
    taxiStand.setType(SoapParser.getString(response, "type"));
    taxiStand.setCapacity(SoapParser.getInteger(response, "capacity"));
    // Coordinates and distance keep their wrapper types, Double and Integer, so callers unbox them
    // themselves.
    taxiStand.setLongitude(SoapParser.getDouble(response, "longitude"));
    taxiStand.setLatitude(SoapParser.getDouble(response, "latitude"));
    taxiStand.setDistance(SoapParser.getInteger(response, "distance"));
    taxiStand.setExtraMessage(SoapParser.getString(response, "extraMessage"));
    taxiStand.setImageUrl(SoapParser.getString(response, "imageUrl"));
    taxiStand.setImageTimeStamp(SoapParser.getString(response, "imageTimeStamp"));
    // intValue() unboxes the Integer from getInteger, so it is only called when that result is
    // not null; otherwise the field stays empty.
    Integer imageWaitTime = SoapParser.getInteger(response, "imageWaitTime");
    if (imageWaitTime != null)
      taxiStand.setImageWaitTime(imageWaitTime.intValue());
    taxiStand.setIndicator(SoapParser.getInteger(response, "indicator"));
    taxiStand.setWaitTimeDescription(SoapParser.getString(response, "waitTimeDescription"));
    taxiStand.setWaitTimeColor(SoapParser.getString(response, "waitTimeColor"));
    // On every parse, Log.v writes the whole response text under the tag "Taxi" at verbose
    // priority.
    Log.v("Taxi", response.toString());
    return taxiStand;
  }

  public String getBarrierFreeAccess()
  {
    return this.barrierFreeAccess;
  }

  public Integer getCapacity()
  {
    return this.capacity;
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

  public String getImageTimeStamp()
  {
    return this.imageTimeStamp;
  }

  public String getImageUrl()
  {
    return this.imageUrl;
  }

  /**
   * Null if setImageWaitTime has never been called.
   */
  public Integer getImageWaitTime()
  {
    return this.imageWaitTime;
  }

  public Integer getIndicator()
  {
    return this.indicator;
  }

  public Double getLatitude()
  {
    return this.latitude;
  }

  public String getLocationCode()
  {
    return this.locationCode;
  }

  public Double getLongitude()
  {
    return this.longitude;
  }

  public String getShelter()
  {
    return this.shelter;
  }

  public String getType()
  {
    return this.type;
  }

  public String getWaitTimeColor()
  {
    return this.waitTimeColor;
  }

  public String getWaitTimeDescription()
  {
    return this.waitTimeDescription;
  }

  /**
   * Stores the value and also passes it to addProperty under the same key, the pattern most
   * setters here follow.
   */
  public void setBarrierFreeAccess(String barrierFreeAccess)
  {
    this.barrierFreeAccess = barrierFreeAccess;
    addProperty("barrierFreeAccess", barrierFreeAccess);
  }

  public void setCapacity(Integer capacity)
  {
    this.capacity = capacity;
    addProperty("capacity", capacity);
  }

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

  public void setImageTimeStamp(String imageTimeStamp)
  {
    this.imageTimeStamp = imageTimeStamp;
  }

  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
    addProperty("imageUrl", imageUrl);
  }

  /**
   * Unlike the other setters it takes a primitive, so no null can be passed. Integer.valueOf boxes
   * the value back into the Integer field.
   */
  public void setImageWaitTime(int imageWaitTime)
  {
    this.imageWaitTime = Integer.valueOf(imageWaitTime);
  }

  public void setIndicator(Integer indicator)
  {
    this.indicator = indicator;
    addProperty("indicator", indicator);
  }

  public void setLatitude(Double latitude)
  {
    this.latitude = latitude;
    addProperty("latitude", latitude);
  }

  public void setLocationCode(String locationCode)
  {
    this.locationCode = locationCode;
    addProperty("locationCode", locationCode);
  }

  public void setLongitude(Double longitude)
  {
    this.longitude = longitude;
    addProperty("longitude", longitude);
  }

  public void setShelter(String shelter)
  {
    this.shelter = shelter;
    addProperty("shelter", shelter);
  }

  public void setType(String type)
  {
    this.type = type;
    addProperty("type", type);
  }

  public void setWaitTimeColor(String waitTimeColor)
  {
    this.waitTimeColor = waitTimeColor;
    addProperty("waitTimeColor", waitTimeColor);
  }

  public void setWaitTimeDescription(String waitTimeDescription)
  {
    this.waitTimeDescription = waitTimeDescription;
    addProperty("setWaitTimeDescription", waitTimeDescription);
  }
}
