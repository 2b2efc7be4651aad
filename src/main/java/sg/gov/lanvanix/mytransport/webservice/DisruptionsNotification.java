/*
 * Wraps a single Boolean "success" flag from a SOAP object of type "DisruptionsNotification".
 * fromSoapResponse reads the flag into a new instance through setSuccess, which also adds it as a
 * ksoap2 property.
 */
package sg.gov.lanvanix.mytransport.webservice;

import org.ksoap2.serialization.SoapObject;
import sg.gov.lanvanix.mytransport.soap.SoapDeserializable;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;

public class DisruptionsNotification extends SoapObject implements SoapDeserializable {
    /**
     * Boxed, so getSuccess returns null until setSuccess has run.
     */
    private Boolean success;

    public DisruptionsNotification(String namespace) {
        super(namespace, "DisruptionsNotification");
    }

    @Override
    public SoapDeserializable fromSoapResponse(SoapObject response) {
        DisruptionsNotification result = new DisruptionsNotification(namespace);
        result.setSuccess(SoapPropertyReader.readBoolean(response, "success"));
        return result;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
        addProperty("success", success);
    }
}
