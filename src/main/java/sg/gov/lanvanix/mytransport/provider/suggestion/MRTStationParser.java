/*
 * Reads a UTF-8 XML stream of MRT stations into a list of MRTStationSugg in one pull-parser pass.
 * Each stn element makes one bean, filled from its id and name children.
 */
package sg.gov.lanvanix.mytransport.provider.suggestion;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sg.gov.lanvanix.mytransport.bean.MRTStationSugg;

public class MRTStationParser {

    public List<MRTStationSugg> parse(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int mrtEvent = xmlPullParser.getEventType();

        List<MRTStationSugg> mrtList = null;
        MRTStationSugg mrtStation = null;

        // The list is created on START_DOCUMENT, the parser's first event, so input with no stn
        // elements returns an empty list.
        while (mrtEvent != XmlPullParser.END_DOCUMENT) {
            switch (mrtEvent) {
                case XmlPullParser.START_DOCUMENT:
                    mrtList = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("stn")) {
                        mrtStation = new MRTStationSugg();
                    } else if (xmlPullParser.getName().equals("id")) {
                        // Moves to the text event inside the element so getText returns its
                        // content; <name>X</name> sets the name to "X".
                        xmlPullParser.next();
                        mrtStation.setTrainStationId(xmlPullParser.getText());
                    } else if (xmlPullParser.getName().equals("name")) {
                        xmlPullParser.next();
                        mrtStation.setName(xmlPullParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlPullParser.getName().equals("stn")) {
                        // The bean is added only at the closing stn tag and then cleared, so
                        // fields read after that go to the next station's bean.
                        mrtList.add(mrtStation);
                        mrtStation = null;
                    }
                    break;
            }
            mrtEvent = xmlPullParser.next();
        }

        return mrtList;
    }

}
