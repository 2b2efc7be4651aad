/*
 * Holds one time range: a label plus start and end values kept as strings. fromSoapResponse
 * creates a new instance in the receiver's namespace and reads label, timeRangeStart and
 * timeRangeEnd from the response. The setters store each value and pass it to addProperty under
 * the same key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TrafficIncidentsNotificationTimeRange extends org.b.a.m
  implements SoapEntity
{
  private String label;
  /**
   * No parsing is done here, and nothing checks that start comes before end.
   */
  private String timeRangeEnd;
  private String timeRangeStart;

  public TrafficIncidentsNotificationTimeRange(String namespace)
  {
    super(namespace, "TrafficIncidentsNotificationTimeRange");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    // Only this.namespace comes from the receiver; all three values come from response.
    TrafficIncidentsNotificationTimeRange timeRange = new TrafficIncidentsNotificationTimeRange(this.namespace);
    timeRange.setLabel(SoapParser.getString(response, "label"));
    timeRange.setTimeRangeStart(SoapParser.getString(response, "timeRangeStart"));
    timeRange.setTimeRangeEnd(SoapParser.getString(response, "timeRangeEnd"));
    return timeRange;
  }

  public String getLabel()
  {
    return this.label;
  }

  public String getTimeRangeEnd()
  {
    return this.timeRangeEnd;
  }

  public String getTimeRangeStart()
  {
    return this.timeRangeStart;
  }

  public void setLabel(String label)
  {
    this.label = label;
    addProperty("label", label);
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
