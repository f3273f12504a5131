/*
 * Base for requests that are parsed with an XmlPullParser only after the reply's RetCode tag reads
 * "0". handleResponse stores RetCode and RetMsg, then walks the start and end tags. It hands each
 * start tag to the subclass's XmlElementHandler together with the live parser, so the handler can
 * read element text itself. It uses the DialogRequest base URL and keeps no list or current item
 * of its own.
 */
package com.evdalix.ekinglink.api;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.evdalix.net.util.DeviceUtils;

public abstract class XmlRequest<T> extends DialogRequest {
    private final static String logTag = "d";


    /**
     * Passes null params up, so ApiRequest.parse never unescapes &lt; and &gt; for these requests.
     */
    protected XmlRequest() {
        super(null);
    }

    @Override
    public boolean handleResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            retCode = DeviceUtils.extractTag(response, "RetCode");
            retMsg = DeviceUtils.extractTag(response, "RetMsg");
            // Only RetCode "0" leads to element parsing. "1" and every other code leave the
            // handler uncalled. The method returns true unless parsing of a "0" response fails.
            if ("0".equals(retCode)) {
                try {
                    XmlPullParserFactory pullParser = XmlPullParserFactory.newInstance();
                    pullParser.setNamespaceAware(true);
                    XmlPullParser parser = pullParser.newPullParser();
                    parser.setInput(new StringReader(response));

                    parseElements(parser);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else if ("1".equals(retCode)) {
            }
        }
        return true;
    }

    /**
     * The handler may advance the parser, for example with nextText. The loop then calls next from
     * wherever the handler left it, so any event the handler consumed is not seen again.
     */
    protected void parseElements(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        XmlElementHandler handler = getHandler();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                handler.onStartElement(parser.getName(), parser);
            } else if (eventType == XmlPullParser.END_TAG) {
                handler.onEndElement(parser.getName());
            }
            eventType = parser.next();
        }

    }

    /**
     * A null content produces an empty CDATA section, <![CDATA[]]>.
     */
    protected static String wrapCdata(String content) {
        return "<![CDATA[" + nullToEmpty(content) + "]]>";
    }


    protected static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    protected abstract XmlElementHandler getHandler();

    /**
     * Subclasses return one of these from getHandler. Unlike ListElementHandler, it receives the
     * live parser on every start tag.
     */
    protected interface XmlElementHandler {

        void onStartElement(String tagName, XmlPullParser parser);

        void onEndElement(String tagName);

    }
}
