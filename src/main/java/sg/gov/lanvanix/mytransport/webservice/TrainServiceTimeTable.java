/*
 * Holds a train service timetable as a header string and an array of body rows. fromSoapResponse
 * builds a new instance in the receiver's namespace and reads the header. It then collects the
 * "body" children through SoapParser.getList, with an empty TrainServiceTimeTableBody as the
 * element template, and converts the result to a typed array.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class TrainServiceTimeTable extends org.b.a.m
  implements SoapEntity
{
  private TrainServiceTimeTableBody[] body;
  private String header;

  public TrainServiceTimeTable(String namespace)
  {
    super(namespace, "TrainServiceTimeTable");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    TrainServiceTimeTable timeTable = new TrainServiceTimeTable(this.namespace);
    timeTable.setHeader(SoapParser.getString(response, "header"));
    // toArray with a zero-length array yields an array sized to the collection: five rows give a
    // length-5 array, and an empty collection gives a length-0 array.
    timeTable.setBody((TrainServiceTimeTableBody[])SoapParser.getList(response, new TrainServiceTimeTableBody(this.namespace), "body").toArray(new TrainServiceTimeTableBody[0]));
    return timeTable;
  }

  public TrainServiceTimeTableBody[] getBody()
  {
    return this.body;
  }

  public String getHeader()
  {
    return this.header;
  }

  public void setBody(TrainServiceTimeTableBody[] body)
  {
    this.body = body;
    addProperty("body", body);
  }

  public void setHeader(String header)
  {
    this.header = header;
    addProperty("header", header);
  }
}
