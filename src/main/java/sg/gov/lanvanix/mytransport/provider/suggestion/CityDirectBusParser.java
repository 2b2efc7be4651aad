/*
 * Reads a UTF-8 XML stream of city direct bus entries into a list of CityDirectBusServiceSugg with
 * one pull-parser pass. Each bus element makes one bean, and its id and desc children fill it.
 */
package sg.gov.lanvanix.mytransport.provider.suggestion;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sg.gov.lanvanix.mytransport.bean.CityDirectBusServiceSugg;

public class CityDirectBusParser {

    public List<CityDirectBusServiceSugg> parse(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int cityDirectBusEvent = xmlPullParser.getEventType();

        List<CityDirectBusServiceSugg> cityDirectBusList = null;
        CityDirectBusServiceSugg cityDirectBus = null;

        // START_DOCUMENT is the parser's first event, so the list exists before any END_TAG adds
        // to it, and a document without bus elements returns an empty list.
        while (cityDirectBusEvent != XmlPullParser.END_DOCUMENT) {
            switch (cityDirectBusEvent) {
                case XmlPullParser.START_DOCUMENT:
                    cityDirectBusList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("bus")) {
                        cityDirectBus = new CityDirectBusServiceSugg();
                    } else if (xmlPullParser.getName().equals("id")) {
                        // Steps onto the element's text event before reading it, so <id>X</id>
                        // stores "X". If the element is empty, the step lands on its end tag
                        // instead.
                        xmlPullParser.next();
                        cityDirectBus.setBusServiceId(xmlPullParser.getText());
                    } else if (xmlPullParser.getName().equals("desc")) {
                        xmlPullParser.next();
                        cityDirectBus.setDescription(xmlPullParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlPullParser.getName().equals("bus")) {
                        // Only a closing bus tag adds the bean, so for
                        // <bus><id>X</id><desc>Y</desc></bus> one entry is added with both fields
                        // set; tags with other names are passed over.
                        cityDirectBusList.add(cityDirectBus);
                        cityDirectBus = null;
                    }
                    break;
            }
            cityDirectBusEvent = xmlPullParser.next();
        }

        return cityDirectBusList;
    }
}
