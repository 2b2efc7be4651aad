/*
 * Reads a UTF-8 XML stream of premium bus entries into a list of PremiumBusServiceSugg in one
 * pull-parser pass. Each bus element makes one bean, and its id and desc children fill it.
 */
package sg.gov.lanvanix.mytransport.provider.suggestion;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sg.gov.lanvanix.mytransport.bean.PremiumBusServiceSugg;

public class PremiumBusParser {

    public List<PremiumBusServiceSugg> parse(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int premiumBusEvent = xmlPullParser.getEventType();

        List<PremiumBusServiceSugg> premiumBusList = null;
        PremiumBusServiceSugg premiumBus = null;

        // START_DOCUMENT arrives first and creates the list, so a stream with no bus elements
        // still returns an empty list.
        while (premiumBusEvent != XmlPullParser.END_DOCUMENT) {
            switch (premiumBusEvent) {
                case XmlPullParser.START_DOCUMENT:
                    premiumBusList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("bus")) {
                        premiumBus = new PremiumBusServiceSugg();
                    } else if (xmlPullParser.getName().equals("id")) {
                        // Steps forward onto the text inside the element before reading it; for
                        // <desc>X</desc> the description becomes "X". The outer loop's next call
                        // then moves past the closing tag.
                        xmlPullParser.next();
                        premiumBus.setBusServiceId(xmlPullParser.getText());
                    } else if (xmlPullParser.getName().equals("desc")) {
                        xmlPullParser.next();
                        premiumBus.setDescription(xmlPullParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlPullParser.getName().equals("bus")) {
                        // Only a closing bus tag appends the bean; an id or desc seen before any
                        // bus tag has no bean to fill.
                        premiumBusList.add(premiumBus);
                        premiumBus = null;
                    }
                    break;
            }
            premiumBusEvent = xmlPullParser.next();
        }

        return premiumBusList;
    }

}
