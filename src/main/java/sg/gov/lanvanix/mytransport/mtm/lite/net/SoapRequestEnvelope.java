package sg.gov.lanvanix.mytransport.mtm.lite.net;

import org.b.a.m;
import org.b.a.o;

/**
 * Utility SOAP envelope class that automatically registers custom type serializers,
 * and adds the client credentials to its request object when a client number is given.
 */
public class SoapRequestEnvelope
extends o {

    private m soapRequest;


    public SoapRequestEnvelope (
            String psSecureNamespace, String psMethodCall,
            int piClientNumber, String psSessionKey) {
        super(110);
        soapRequest = new m(psSecureNamespace, psMethodCall);
        dotNet = false;
        setOutputSoapObject(soapRequest);
        // A client number of 0 sends no credentials, so the session key is left out as well.
        if (piClientNumber != 0) {
            // These are added before any addProperty call, so they always come first in the
            // request.
            soapRequest.addProperty("client", piClientNumber);
            soapRequest.addProperty("sesskey", psSessionKey);
        }//if
        // This runs inside the constructor, so an override executes before a subclass's own fields
        // are initialised.
        registerSerializers();
    }//end of method

    /**
     * Register any custom handling of specific XSD types, such as serializing floating-point
     * numbers and integer data.
     */
    protected void registerSerializers() {
        new DoubleSerializer().register(this);
        new org.b.a.i().register(this);
        new IntegerSerializer().register(this);
    }//end of method

    /**
     * Forwarder method to the SOAP object this SOAP request envelope encapsulates.
     * This convenience method enables the programmer to avoid having to manage the SOAP object directly.
     * 
     * @param psPropertyName {@link String}
     * @param poPropertyValue {@link Object}
     */
    public void addProperty (String psPropertyName, Object poPropertyValue) {
        soapRequest.addProperty(psPropertyName, poPropertyValue);
    }//end of method

}//end of class
