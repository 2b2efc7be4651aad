package sg.gov.lanvanix.mytransport.soap;

import java.util.ArrayList;
import java.util.List;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapServiceBase;

/**
 * Base of the SOAP clients: the endpoint, transport and logging of SoapServiceBase, with this
 * package's envelope and response mapping.
 */
public abstract class BaseWebService extends SoapServiceBase {

    /**
     * The last argument is taken as given; nothing in the clients reads it.
     */
    public BaseWebService(String host, String path, int port, int connectTimeout, int readTimeout,
            String namespace, boolean bodyOutExplicitType) {
        super(host, path, port, connectTimeout, readTimeout, namespace, bodyOutExplicitType);
    }

    @Override
    protected RequestEnvelope makeEnvelope(String operation) {
        return new RequestEnvelope(NAMESPACE, operation);
    }

    /** Maps every complex property of the response body (each "return" element) in order. */
    @SuppressWarnings("unchecked")
    protected <T extends SoapDeserializable> List<T> getList(m body, T template) {
        List<T> result = new ArrayList<T>();
        int count = body.getPropertyCount();
        for (int index = 0; index < count; index++) {
            Object value = body.getProperty(index);
            if (value instanceof m) {
                result.add((T) template.fromSoapResponse((m) value));
            }
        }
        return result;
    }
}
