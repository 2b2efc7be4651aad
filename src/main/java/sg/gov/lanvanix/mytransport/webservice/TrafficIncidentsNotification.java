/*
 * Holds a traffic-incident notification entry: a success flag, an expressway, and the start and
 * end of a time range, both kept as strings. fromSoapResponse builds a new instance in the
 * receiver's namespace from the four response children. Each setter stores its value and passes it
 * to addProperty under the same key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TrafficIncidentsNotification extends org.b.a.m
  implements SoapEntity
{
  private String expressway;
  /**
   * As a Boolean wrapper it has three states, true, false, and null before setSuccess is called,
   * so callers unboxing it must check for null first.
   */
  private Boolean success;
  /**
   * Start and end are plain strings, and no ordering check between them is made here.
   */
  private String timeRangeEnd;
  private String timeRangeStart;

  public TrafficIncidentsNotification(String namespace)
  {
    super(namespace, "TrafficIncidentsNotification");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    TrafficIncidentsNotification notification = new TrafficIncidentsNotification(this.namespace);
    notification.setSuccess(SoapParser.getBoolean(response, "success"));
    notification.setExpressway(SoapParser.getString(response, "expressway"));
    notification.setTimeRangeStart(SoapParser.getString(response, "timeRangeStart"));
    notification.setTimeRangeEnd(SoapParser.getString(response, "timeRangeEnd"));
    return notification;
  }

  public String getExpressway()
  {
    return this.expressway;
  }

  public Boolean getSuccess()
  {
    return this.success;
  }

  public String getTimeRangeEnd()
  {
    return this.timeRangeEnd;
  }

  public String getTimeRangeStart()
  {
    return this.timeRangeStart;
  }

  public void setExpressway(String expressway)
  {
    this.expressway = expressway;
    addProperty("expressway", expressway);
  }

  public void setSuccess(Boolean success)
  {
    this.success = success;
    addProperty("success", success);
  }

  public void setTimeRangeEnd(String timeRangeEnd)
  {
    this.timeRangeEnd = timeRangeEnd;
    addProperty("timeRangeEnd", timeRangeEnd);
  }

  public void setTimeRangeStart(String timeRangeStart)
  {
    this.timeRangeStart = timeRangeStart;
    addProperty("timeRangeStart", timeRangeStart);
  }
}
