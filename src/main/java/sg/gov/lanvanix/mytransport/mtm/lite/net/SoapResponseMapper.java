package sg.gov.lanvanix.mytransport.mtm.lite.net;

import org.b.a.m;
import org.ksoap2.serialization.SoapObject;

/**
 * Maps a SOAP object from a response to a result object.
 */
public interface SoapResponseMapper {
    
    /**
     * SoapPropertyReader calls this on one instance for every element, so return a new object to
     * keep list entries distinct. Implementers override this or the SoapObject overload; each
     * default hands on to the other, as the response parser builds every object as a SoapObject.
     */
    public default SoapResponseMapper fromSoapResponse (m loSoapObject) {
        return fromSoapResponse((SoapObject) loSoapObject);
    }

    public default SoapResponseMapper fromSoapResponse (SoapObject loSoapObject) {
        return fromSoapResponse((m) loSoapObject);
    }
}
