// Stand-in for the SOAP library's PropertyInfo: the name and value of one property of a SOAP
// object, filled by m.getPropertyInfo and handed to a marshal when it reads a value.
package org.b.a;

public class l {

    String name;
    Object value;

    public l() {
    }

    /** The property name. */
    public String b() {
        return name;
    }
}
