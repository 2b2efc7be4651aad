package sg.gov.lanvanix.mytransport.soap;

import java.util.ArrayList;
import java.util.List;

import org.b.a.m;
import org.b.b.b_2;

import android.util.Log;

import sg.gov.lanvanix.mytransport.mtm.lite.net.ServiceEndpoint;

/**
 * Base of the SOAP clients: keeps the endpoint settings and the service namespace, and builds a
 * new envelope and a new transport for each call.
 */
public abstract class BaseWebService {

    private static final String TAG = "BaseWebService";

    protected final String NAMESPACE;
    private final String host;
    private final String path;
    private final int port;
    private final int connectTimeout;
    private final int readTimeout;

    /**
     * The last argument is taken as given; nothing in the clients reads it.
     */
    public BaseWebService(String host, String path, int port, int connectTimeout, int readTimeout,
            String namespace, boolean bodyOutExplicitType) {
        this.host = host;
        this.path = path;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        NAMESPACE = namespace;
    }

    protected RequestEnvelope makeEnvelope(String operation) {
        return new RequestEnvelope(NAMESPACE, operation);
    }

    protected b_2 makeHttpTransport() {
        return new ServiceEndpoint(host, port, path, connectTimeout, readTimeout);
    }

    protected void logInfo(String operation, m response) {
        Log.i(TAG, operation + ": " + response);
    }

    protected void logError(b_2 transport, Exception e) {
        Log.e(TAG, "SOAP call to " + transport.url + " failed", e);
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
