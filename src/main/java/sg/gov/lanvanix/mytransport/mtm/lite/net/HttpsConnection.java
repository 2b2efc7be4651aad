/*
 * Wraps one javax HttpsURLConnection, opened from host, port and path, and forwards each
 * one-letter method to it: request method, headers and fixed length go in, and status, header
 * pairs and streams come out. Timeouts and stream flags are set once in the constructor. Setup
 * calls must come before d(), e() or c(), since HttpsURLConnection refuses them once connected.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpsConnection
implements org.b.b.g {

    private HttpsURLConnection connection;

    public HttpsConnection (
            String psHost,
            int piPort,
            String psPath,
            int piConnectTimeout,
            int piReadTimeout)
    throws IOException {
        // The cast holds because the protocol is "https"; openConnection does not connect yet.
        connection = (HttpsURLConnection) new URL("https", psHost, piPort, psPath).openConnection();
        configureTimeouts(piConnectTimeout, piReadTimeout);
    }

    private void configureTimeouts (int piConnectTimeout, int piReadTimeout) {
        connection.setConnectTimeout(piConnectTimeout);
        connection.setReadTimeout(piReadTimeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
    }

    @Override
    public void a () {
        connection.disconnect();
    }

    @Override
    public void a (int piFixedLength) {
        // The count must match the bytes later written to d(), or the write fails.
        connection.setFixedLengthStreamingMode(piFixedLength);
    }

    @Override
    public void a (String psMethod)
    throws ProtocolException {
        connection.setRequestMethod(psMethod);
    }

    @Override
    public void a (String psKey, String psValue) {
        connection.setRequestProperty(psKey, psValue);
    }

    @Override
    public List<org.b.a_2> b () {
        // The status line usually appears here under a null key, so one pair may carry a null
        // name.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        Set<String> headerKeys = headerFields.keySet();
        List<org.b.a_2> headerList = new LinkedList<>();
        // A header with several values yields one pair per value, in the map's order.
        for(String key : headerKeys) {
            List<String> headerValues = headerFields.get(key);
            for(int i = 0; i < headerValues.size(); i++) {
                headerList.add(new org.b.a_2(key, headerValues.get(i)));
            }
        }
        return headerList;
    }

    @Override
    public int c ()
    throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public OutputStream d ()
    throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream e ()
    throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream f () {
        // Null when the server sent no error body.
        return connection.getErrorStream();
    }
}
