package com.braderio.m9ikandian.entity.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a UPnP device description (the XML at an SSDP reply's LOCATION) for the maker of the
 * device, which the search managers compare with "Sony Corporation".
 */
public class SonyDevParser {

    /**
     * The text of the first manufacturer element, or null when there is none.
     */
    public String parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "manufacturer".equals(parser.getName())) {
                return parser.nextText().trim();
            }
        }
        return null;
    }
}
