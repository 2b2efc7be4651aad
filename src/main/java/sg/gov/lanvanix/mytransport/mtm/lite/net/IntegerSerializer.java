package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.io.IOException;

import org.b.a.l;
import org.b.a.o;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Defines a custom serializer for the "integer" type; values are read as floating-point data from the SOAP response.
 */
public class IntegerSerializer
implements org.b.a.f {

    @Override
    public Object readInstance (XmlPullParser poParser,
            String psNamespace,
            String psName,
            l poPropertyInfo)
    throws IOException, org.xmlpull.v1.XmlPullParserException {
        String lsText = poParser.nextText();
        // The text is parsed as a double even though the mapping names Integer.class, so "42"
        // comes back as the Double 42.0 and "4.5" is accepted.
        return Double.parseDouble(lsText);
    }

    @Override
    public void register (o poEnvelope) {
        poEnvelope.addMapping(poEnvelope.xsd, "integer", Integer.class, this);
    }

    @Override
    public void writeInstance (XmlSerializer poXmlSerializer, Object poInstance)
    throws IOException {
        poXmlSerializer.text(poInstance.toString());
    }//end of method

}//end of class
