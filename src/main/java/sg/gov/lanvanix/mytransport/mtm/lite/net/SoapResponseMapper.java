package sg.gov.lanvanix.mytransport.mtm.lite.net;

import org.b.a.m;

/**
 * Maps a SOAP object from a response to a result object.
 */
public interface SoapResponseMapper {
    
    /**
     * SoapPropertyReader calls this on one instance for every element, so return a new object to
     * keep list entries distinct.
     */
    public SoapResponseMapper fromSoapResponse (m loSoapObject);
}
