/*
 * Builds the envelope for one namespace and operation, passing 0 and null to the parent;
 * addParameter adds one named property.
 */
package sg.gov.lanvanix.mytransport.soap;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapRequestEnvelope;

/**
 * Request envelope for one operation, without client credentials.
 */
public class RequestEnvelope extends SoapRequestEnvelope {

    public RequestEnvelope(String namespace, String operation) {
        super(namespace, operation, 0, null);
    }

    public void addParameter(String name, Object value) {
        addProperty(name, value);
    }
}
