package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.io.IOException;

import org.b.a.l;
import org.b.a.o;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Defines a custom serializer for the "double" type, to enable support of floating-point data in the SOAP response.
 */
public class DoubleSerializer
implements org.b.a.f {

    @Override
    public Object readInstance (XmlPullParser poParser,
            String psNamespace,
            String psName,
            l poPropertyInfo)
    throws IOException, org.xmlpull.v1.XmlPullParserException {
        String lsText = poParser.nextText();
        // Empty or non-numeric text throws NumberFormatException.
        return Double.parseDouble(lsText);
    }

    @Override
    public void register (o poEnvelope) {
        poEnvelope.addMapping(poEnvelope.xsd, "double", Double.class, this);
    }

    @Override
    public void writeInstance (XmlSerializer poXmlSerializer, Object poInstance)
    throws IOException {
        // The value is written with Double.toString, so 1000.0 becomes "1000.0" and 1e7 becomes
        // "1.0E7".
        poXmlSerializer.text(poInstance.toString());
    }//end of method

}//end of class
