/*
 * Holds one row of a train service timetable as a single lineString value. fromSoapResponse makes
 * a new instance in the receiver's namespace from the "lineString" child. setLineString stores the
 * string and passes it to addProperty under the same key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TrainServiceTimeTableBody extends org.b.a.m
  implements SoapEntity
{
  private String lineString;

  public TrainServiceTimeTableBody(String namespace)
  {
    super(namespace, "TrainServiceTimeTableBody");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    TrainServiceTimeTableBody timeTableBody = new TrainServiceTimeTableBody(this.namespace);
    timeTableBody.setLineString(SoapParser.getString(response, "lineString"));
    return timeTableBody;
  }

  public String getLineString()
  {
    return this.lineString;
  }

  public void setLineString(String lineString)
  {
    this.lineString = lineString;
    addProperty("lineString", lineString);
  }
}
