// Stand-in for the SOAP library's ServiceConnection: the HTTP connection a transport sends one
// request over.
package org.b.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface g {

    /** Disconnects. */
    void a();

    /** Sets a fixed request body length. */
    void a(int length);

    /** Sets the request method. */
    void a(String method) throws IOException;

    /** Sets a request header. */
    void a(String key, String value);

    /** The response headers, as org.b.a_2 entries. */
    List b();

    /** The response status code. */
    int c() throws IOException;

    /** The stream the request body is written to. */
    OutputStream d() throws IOException;

    /** The response body stream of a successful response. */
    InputStream e() throws IOException;

    /** The response body stream of a failed response, or null. */
    InputStream f();
}
