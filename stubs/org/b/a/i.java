// Stand-in for the SOAP library's MarshalFloat: reads and writes xsd:float, xsd:double and
// xsd:decimal values.
package org.b.a;

import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class i implements f {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name, l info)
            throws IOException, XmlPullParserException {
        String text = parser.nextText().trim();
        if ("float".equals(name)) {
            return Float.valueOf(text);
        } else if ("double".equals(name)) {
            return Double.valueOf(text);
        } else if ("decimal".equals(name)) {
            return new BigDecimal(text);
        }
        // An unknown type name throws an IOException here, whereas the library's MarshalFloat
        // throws a RuntimeException.
        throw new IOException("MarshalFloat cannot read type " + name);
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(instance.toString());
    }

    @Override
    public void register(o envelope) {
        envelope.addMapping(envelope.xsd, "float", Float.class, this);
        envelope.addMapping(envelope.xsd, "double", Double.class, this);
        envelope.addMapping(envelope.xsd, "decimal", BigDecimal.class, this);
    }
}
