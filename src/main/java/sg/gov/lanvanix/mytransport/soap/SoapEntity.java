package sg.gov.lanvanix.mytransport.soap;

import org.b.a.m;
import org.ksoap2.serialization.SoapObject;

/**
 * A SoapDeserializable whose mapping returns a SoapEntity. As there, implementers override one of
 * the two overloads.
 */
public interface SoapEntity extends SoapDeserializable {

    @Override
    public default SoapEntity fromSoapResponse(m soapObject) {
        return fromSoapResponse((SoapObject) soapObject);
    }

    @Override
    public default SoapEntity fromSoapResponse(SoapObject soapObject) {
        return fromSoapResponse((m) soapObject);
    }
}
