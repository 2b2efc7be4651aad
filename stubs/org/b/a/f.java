// Stand-in for the SOAP library's Marshal: reads and writes the values of one XML schema type.
package org.b.a;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface f {

    /** Reads the value of the element the parser stands on and leaves it on the end tag. */
    Object readInstance(XmlPullParser parser, String namespace, String name, l info)
            throws IOException, XmlPullParserException;

    /** Writes the content of one element holding the value. */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /** Registers the types this marshal handles with the envelope. */
    void register(o envelope);
}
