/*
 * Holds one train station direction entry, an integer serviceTimeTableId with a label, used as the
 * element type of TrainStation's directions array. fromSoapResponse reads both keys through
 * SoapPropertyReader and applies them through setters that also call addProperty with the field
 * name.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TrainStationDirection extends m implements SoapDeserializable {

    private Integer serviceTimeTableId;
    private String label;

    public TrainStationDirection(final String namespace) {
        super(namespace, "TrainStationDirection");
    }

    /**
     * TrainStation passes a new instance of this class to readList for its directions; here that
     * instance contributes only its namespace to the entry built.
     */
    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        final TrainStationDirection trainStationDirection = new TrainStationDirection(namespace);
        trainStationDirection.setServiceTimeTableId(SoapPropertyReader.readInteger(soapObject, "serviceTimeTableId"));
        trainStationDirection.setLabel(SoapPropertyReader.readString(soapObject, "label"));
        return trainStationDirection;
    }

    public String getLabel() {
        return label;
    }

    public Integer getServiceTimeTableId() {
        return serviceTimeTableId;
    }

    public void setLabel(final String label) {
        this.label = label;
        this.addProperty("label", label);
    }

    /**
     * serviceTimeTableId is kept as the Integer read from the response and is not resolved to any
     * timetable in this class.
     */
    public void setServiceTimeTableId(final Integer serviceTimeTableId) {
        this.serviceTimeTableId = serviceTimeTableId;
        this.addProperty("serviceTimeTableId", serviceTimeTableId);
    }
}
