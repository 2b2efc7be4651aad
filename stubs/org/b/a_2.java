// Stand-in for the SOAP library's HTTP header property (a name/value pair sent or received as an
// HTTP header).
package org.b;

public class a_2 {

    private final String key;
    private final String value;

    public a_2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + ": " + value;
    }
}
