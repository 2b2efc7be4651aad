/*
 * Reads a UTF-8 XML stream of regular bus services into a list of RegularBusServiceSugg in one
 * pull-parser pass. Each svc element makes one bean, filled from its id and desc children, and
 * other tags are passed over.
 */
package sg.gov.lanvanix.mytransport.provider.suggestion;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sg.gov.lanvanix.mytransport.bean.RegularBusServiceSugg;

public class RegularBusParser {

    public List<RegularBusServiceSugg> parse(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int regularBusEvent = xmlPullParser.getEventType();

        List<RegularBusServiceSugg> regularBusList = null;
        RegularBusServiceSugg regularBus = null;

        // START_DOCUMENT is reported first and creates the list, so a stream with no svc elements
        // returns an empty list.
        while (regularBusEvent != XmlPullParser.END_DOCUMENT) {
            switch (regularBusEvent) {
                case XmlPullParser.START_DOCUMENT:
                    regularBusList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("svc")) {
                        regularBus = new RegularBusServiceSugg();
                    } else if (xmlPullParser.getName().equals("id")) {
                        // Moves onto the element's text before reading it, so <id>X</id> sets the
                        // id to "X". For an empty element the parser lands on the end tag instead.
                        xmlPullParser.next();
                        regularBus.setBusServiceId(xmlPullParser.getText());
                    } else if (xmlPullParser.getName().equals("desc")) {
                        xmlPullParser.next();
                        regularBus.setDescription(xmlPullParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlPullParser.getName().equals("svc")) {
                        // The bean is added when its svc element closes and then cleared;
                        // <svc><id>X</id><desc>Y</desc></svc> yields one entry with both fields
                        // set.
                        regularBusList.add(regularBus);
                        regularBus = null;
                    }
                    break;
            }
            regularBusEvent = xmlPullParser.next();
        }

        return regularBusList;
    }
}
