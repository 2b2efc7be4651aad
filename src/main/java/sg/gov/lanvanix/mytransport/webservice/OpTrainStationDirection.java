/*
 * Holds one direction entry of a train station: a display label and the id of a service timetable.
 * fromSoapResponse builds a new instance in the receiver's namespace from the response's
 * "serviceTimeTableId" and "label" children. Both setters store the value and pass it to
 * addProperty under the matching key.
 */
package sg.gov.lanvanix.mytransport.webservice;

import sg.gov.lanvanix.mytransport.soap.SoapEntity;
import sg.gov.lanvanix.mytransport.soap.SoapParser;

public class OpTrainStationDirection extends org.b.a.m
  implements SoapEntity
{
  private String label;
  private Integer serviceTimeTableId;

  public OpTrainStationDirection(String namespace)
  {
    super(namespace, "OpTrainStationDirection");
  }

  @Override
  public SoapEntity fromSoapResponse(org.b.a.m response)
  {
    OpTrainStationDirection direction = new OpTrainStationDirection(this.namespace);
    direction.setServiceTimeTableId(SoapParser.getInteger(response, "serviceTimeTableId"));
    direction.setLabel(SoapParser.getString(response, "label"));
    return direction;
  }

  public String getLabel()
  {
    return this.label;
  }

  public Integer getServiceTimeTableId()
  {
    return this.serviceTimeTableId;
  }

  public void setLabel(String label)
  {
    this.label = label;
    addProperty("label", label);
  }

  public void setServiceTimeTableId(Integer serviceTimeTableId)
  {
    this.serviceTimeTableId = serviceTimeTableId;
    addProperty("serviceTimeTableId", serviceTimeTableId);
  }
}
