/*
 * Holds one station exit as an integer id and a label, read from a SOAP object by fromSoapResponse
 * and stored through setters that also register each value with addProperty under the keys id and
 * label.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.b.a.m;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class TrainStationExit extends m implements SoapDeserializable {

    private Integer id;
    private String label;

    public TrainStationExit(final String namespace) {
        super(namespace, "TrainStationExit");
    }

    /**
     * Returns a new TrainStationExit in the receiver's namespace; TrainStation builds its exits
     * array from entries of this type.
     */
    @Override
    public SoapDeserializable fromSoapResponse(final m soapObject) {
        final TrainStationExit trainStationExit = new TrainStationExit(namespace);
        trainStationExit.setId(SoapPropertyReader.readInteger(soapObject, "id"));
        trainStationExit.setLabel(SoapPropertyReader.readString(soapObject, "label"));
        return trainStationExit;
    }

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The property key matches the field name, so renaming only one of them makes the field and
     * its property key differ.
     */
    public void setId(final Integer id) {
        this.id = id;
        this.addProperty("id", id);
    }

    public void setLabel(final String label) {
        this.label = label;
        this.addProperty("label", label);
    }
}
