// Stand-in for the SOAP library's HttpTransportSE: posts a SOAP envelope to a URL over the
// connection that getServiceConnection gives, and reads the reply into the envelope.
package org.b.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.b.a.o;
import org.xmlpull.v1.XmlPullParserException;

public abstract class b_2 {

    public String url;

    public b_2(String url) {
        this.url = url;
    }

    public String getHost() {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String getPath() {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public int getPort() {
        try {
            return new URL(url).getPort();
        } catch (MalformedURLException e) {
            return -1;
        }
    }

    /** The connection for the next call; subclasses decide how it is made. */
    public abstract g getServiceConnection() throws IOException;

    /**
     * Sends the envelope's request with the given headers and sets envelope.bodyIn from the reply.
     * A SOAP Fault throws an IOException; any other reply that is not HTTP 200 throws a_2.
     * Returns the response headers.
     */
    public List call(String soapAction, o envelope, List<org.b.a_2> headers)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequestData();
        g connection = getServiceConnection();
        try {
            connection.a("POST");
            connection.a("Content-Type", "text/xml;charset=utf-8");
            connection.a("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            connection.a("Connection", "close");
            if (headers != null) {
                for (org.b.a_2 header : headers) {
                    connection.a(header.getKey(), header.getValue());
                }
            }
            connection.a(request.length);
            OutputStream out = connection.d();
            out.write(request);
            out.flush();
            out.close();

            int status = connection.c();
            List responseHeaders = connection.b();
            if (status == HttpURLConnection.HTTP_OK) {
                envelope.parseResponse(new ByteArrayInputStream(readAll(connection.e())));
                return responseHeaders;
            }
            InputStream error = connection.f();
            byte[] body = error == null ? new byte[0] : readAll(error);
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && body.length > 0) {
                // A SOAP Fault throws from parseResponse; anything else falls through.
                try {
                    envelope.parseResponse(new ByteArrayInputStream(body));
                } catch (XmlPullParserException notSoap) {
                    // Not an envelope: reported by status below.
                }
            }
            throw new a_2("HTTP request failed, HTTP status: " + status, status);
        } finally {
            connection.a();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
