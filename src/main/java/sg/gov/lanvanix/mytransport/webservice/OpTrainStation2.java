/*
 * Holds one train station record read from a response through SoapParser: its id, name,
 * coordinates, distance, MRT and LRT flags, bicycle rack count and an extra message. It also holds
 * three nested arrays for park-and-ride spots, exits and directions. fromSoapResponse is called on
 * an existing instance and builds a fresh OpTrainStation2 in the same namespace, filling it field
 * by field through the setters. Each setter stores the value in its field and also passes it to
 * the inherited addProperty under the same key, so both stay in step as long as writes go through
 * the setters. The getters return the stored fields, which are null until set.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class OpTrainStation2 extends org.b.a.m
  implements SoapEntity
{
  private Integer bicycleRacksTotal;
  /**
   * Filled from the "directions" child list, where each entry carries a label and a service
   * timetable id.
   */
  private OpTrainStationDirection[] directions;
  private Integer distance;
  private TrainStationExit2[] exits;
  private String extraMessage;
  private Boolean isLrt;
  private Boolean isMrt;
  private Double latitude;
  private Double longitude;
  private String name;
  private TrainStationParkAndRide[] parkNRideNearby;
  private Integer trainStationId;

  public OpTrainStation2(String namespace)
  {
    // The superclass receives the name "OpTrainStation" rather than this class's own name.
    super(namespace, "OpTrainStation");
  }

  /**
   * Reads only from response, not from this. The receiver supplies nothing but its namespace, so
   * even an empty instance can act as the factory.
   */
  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    OpTrainStation2 trainStation = new OpTrainStation2(this.namespace);
    trainStation.setTrainStationId(SoapParser.getInteger(response, "trainStationId"));
    trainStation.setName(SoapParser.getString(response, "name"));
    trainStation.setBicycleRacksTotal(SoapParser.getInteger(response, "bicycleRacksTotal"));
    // For each nested list, a new empty element of the element type goes to SoapParser.getList as
    // the template, together with the child name. toArray(new X[0]) then lets the collection
    // allocate a typed array of exactly its size; for example, three exits give a length-3
    // TrainStationExit2 array.
    trainStation.setParkNRideNearby((TrainStationParkAndRide[])SoapParser.getList(response, new TrainStationParkAndRide(this.namespace), "parkNRideNearby").toArray(new TrainStationParkAndRide[0]));
    trainStation.setExits((TrainStationExit2[])SoapParser.getList(response, new TrainStationExit2(this.namespace), "exits").toArray(new TrainStationExit2[0]));
    trainStation.setDirections((OpTrainStationDirection[])SoapParser.getList(response, new OpTrainStationDirection(this.namespace), "directions").toArray(new OpTrainStationDirection[0]));
    // Longitude is read before latitude; this order only affects the sequence in which addProperty
    // receives the keys.
    trainStation.setLongitude(SoapParser.getDouble(response, "longitude"));
    trainStation.setLatitude(SoapParser.getDouble(response, "latitude"));
    trainStation.setExtraMessage(SoapParser.getString(response, "extraMessage"));
    trainStation.setDistance(SoapParser.getInteger(response, "distance"));
    trainStation.setIsMrt(SoapParser.getBoolean(response, "isMrt"));
    trainStation.setIsLrt(SoapParser.getBoolean(response, "isLrt"));
    return trainStation;
  }

  public Integer getBicycleRacksTotal()
  {
    return this.bicycleRacksTotal;
  }

  public OpTrainStationDirection[] getDirections()
  {
    return this.directions;
  }

  public Integer getDistance()
  {
    return this.distance;
  }

  public TrainStationExit2[] getExits()
  {
    return this.exits;
  }

  public String getExtraMessage()
  {
    return this.extraMessage;
  }

  public Boolean getIsLrt()
  {
    return this.isLrt;
  }

  public Boolean getIsMrt()
  {
    return this.isMrt;
  }

  public Double getLatitude()
  {
    return this.latitude;
  }

  public Double getLongitude()
  {
    return this.longitude;
  }

  /**
   * Overrides a getName declared in a supertype, so code calling getName through that type
   * receives the station name field.
   */
  @Override
  public String getName()
  {
    return this.name;
  }

  public TrainStationParkAndRide[] getParkNRideNearby()
  {
    return this.parkNRideNearby;
  }

  public Integer getTrainStationId()
  {
    return this.trainStationId;
  }

  /**
   * Like every setter in this class, it stores the value and also hands it to addProperty under
   * the same key. Assigning the field directly would skip that second step.
   */
  public void setBicycleRacksTotal(Integer bicycleRacksTotal)
  {
    this.bicycleRacksTotal = bicycleRacksTotal;
    addProperty("bicycleRacksTotal", bicycleRacksTotal);
  }

  public void setDirections(OpTrainStationDirection[] directions)
  {
    this.directions = directions;
    addProperty("directions", directions);
  }

  public void setDistance(Integer distance)
  {
    this.distance = distance;
    addProperty("distance", distance);
  }

  public void setExits(TrainStationExit2[] exits)
  {
    this.exits = exits;
    addProperty("exits", exits);
  }

  public void setExtraMessage(String extraMessage)
  {
    this.extraMessage = extraMessage;
    addProperty("extraMessage", extraMessage);
  }

  public void setIsLrt(Boolean isLrt)
  {
    this.isLrt = isLrt;
    addProperty("isLrt", isLrt);
  }

  public void setIsMrt(Boolean isMrt)
  {
    this.isMrt = isMrt;
    addProperty("isMrt", isMrt);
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

  public void setName(String name)
  {
    this.name = name;
    addProperty("name", name);
  }

  public void setParkNRideNearby(TrainStationParkAndRide[] parkNRideNearby)
  {
    this.parkNRideNearby = parkNRideNearby;
    addProperty("parkNRideNearby", parkNRideNearby);
  }

  public void setTrainStationId(Integer trainStationId)
  {
    this.trainStationId = trainStationId;
    addProperty("trainStationId", trainStationId);
  }
}
