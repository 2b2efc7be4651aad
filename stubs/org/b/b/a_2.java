// Stand-in for the SOAP library's HttpResponseException: the server answered with an HTTP status
// that carries no SOAP response.
package org.b.b;

import java.io.IOException;

public class a_2 extends IOException {

    private final int statusCode;

    public a_2(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
