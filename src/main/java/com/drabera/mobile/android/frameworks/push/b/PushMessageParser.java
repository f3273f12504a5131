package com.drabera.mobile.android.frameworks.push.b;

import android.text.TextUtils;

import com.drabera.mobile.android.frameworks.push.a.PushInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Reads a push payload into PushInfo: the root element's name is the message kind ("mdmcmd" or
 * "pushmsg"), its "id" attribute (or child element) the message id and its "type" attribute (or
 * child element) the command/content type. Unreadable payloads give null.
 */
public class PushMessageParser {

    public static PushInfo parse(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(payload));
            PushInfo info = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (info == null) {
                        info = new PushInfo();
                        info.setName(name);
                        String id = parser.getAttributeValue(null, "id");
                        String type = parser.getAttributeValue(null, "type");
                        if (id != null) {
                            info.setValue(id);
                        }
                        if (type != null) {
                            info.setType(type);
                        }
                    } else if ("id".equalsIgnoreCase(name)) {
                        info.setValue(parser.nextText());
                    } else if ("type".equalsIgnoreCase(name)) {
                        info.setType(parser.nextText());
                    }
                }
                event = parser.next();
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
