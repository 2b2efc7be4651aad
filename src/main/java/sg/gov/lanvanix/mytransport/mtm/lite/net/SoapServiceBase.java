package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.util.ArrayList;
import java.util.List;

import org.b.a.m;
import org.b.b.b_2;

import android.util.Log;

/**
 * Base of the SOAP service stub: keeps the endpoint settings and the service namespace, and builds
 * a new envelope and a new transport for each call.
 */
public abstract class SoapServiceBase {

    private static final String TAG = "SoapServiceBase";

    protected final String NAMESPACE;
    private final String host;
    private final String path;
    private final int port;
    private final int connectTimeout;
    private final int readTimeout;

    /**
     * The last argument is taken as given; nothing in the stub reads it.
     */
    public SoapServiceBase(String host, String path, int port, int connectTimeout, int readTimeout,
            String namespace, boolean encrypt) {
        this.host = host;
        this.path = path;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        NAMESPACE = namespace;
    }

    protected SoapRequestEnvelope makeEnvelope(String operation) {
        return new SoapRequestEnvelope(NAMESPACE, operation, 0, null);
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

    /** Maps every property of the response body (each "return" element) in order. */
    @SuppressWarnings("unchecked")
    protected <T extends SoapResponseMapper> List<T> getList(m body, T template) {
        List<T> result = new ArrayList<T>();
        for (SoapResponseMapper item : SoapPropertyReader.getAllObjects(body, template)) {
            result.add((T) item);
        }
        return result;
    }
}
