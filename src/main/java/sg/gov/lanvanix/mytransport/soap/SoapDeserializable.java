package sg.gov.lanvanix.mytransport.soap;

import org.b.a.m;
import org.ksoap2.serialization.SoapObject;

/**
 * A model that builds a new instance of itself from a SOAP object of a response. Implementers
 * override one of the two overloads; each default hands on to the other, which works because the
 * response parser builds every object as a SoapObject.
 */
public interface SoapDeserializable {

    public default SoapDeserializable fromSoapResponse(m soapObject) {
        return fromSoapResponse((SoapObject) soapObject);
    }

    public default SoapDeserializable fromSoapResponse(SoapObject soapObject) {
        return fromSoapResponse((m) soapObject);
    }
}
