// Stand-in for the SOAP library's SoapObject: a named, namespaced element holding an ordered list
// of named properties. A value is a String (a simple element's text), a nested m (a complex
// element), a number, a boolean or a String[] when built for a request.
package org.b.a;

import java.util.ArrayList;
import java.util.List;

public class m {

    protected String namespace;
    private String typeName;
    private final List<l> properties = new ArrayList<l>();

    public m() {
    }

    public m(String namespace, String name) {
        this.namespace = namespace;
        this.typeName = name;
    }

    public String getName() {
        return typeName;
    }

    /** Appends a property; a name may repeat, as for the items of a list. */
    public m addProperty(String name, Object value) {
        l info = new l();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** Returns the value of the first property with this name, and throws when there is none. */
    public Object getProperty(String name) {
        for (l info : properties) {
            if (name.equals(info.name)) {
                return info.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public void getPropertyInfo(int index, l info) {
        l source = properties.get(index);
        info.name = source.name;
        info.value = source.value;
    }

    /** The type name given at construction, whatever a subclass's getName returns. */
    String typeName() {
        return typeName;
    }

    /** Prints as {@code name{prop=value; prop=value; }}, so an empty object prints "anyType{}". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(typeName).append('{');
        for (l info : properties) {
            text.append(info.name).append('=').append(info.value).append("; ");
        }
        text.append('}');
        return text.toString();
    }
}
