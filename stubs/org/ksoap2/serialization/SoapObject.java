// Stand-in for the SOAP library's SoapObject under its unobfuscated name. It is the same class as
// org.b.a.m; the response parser builds instances of this class, so a parsed object is both.
package org.ksoap2.serialization;

public class SoapObject extends org.b.a.m {

    public SoapObject(String namespace, String name) {
        super(namespace, name);
    }
}
