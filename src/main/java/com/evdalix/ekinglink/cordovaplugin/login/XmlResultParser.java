/*
 * Base for typed parsers of XML replies. handleContent keeps the raw text, pulls ReturnCode and
 * ReturnMsg out of it, then streams the document through a pull parser and feeds each start and
 * end tag to the ElementHandler a subclass supplies, which writes into result. Parse errors are
 * printed and swallowed; only when showErrors is set do they also raise an account-kicked notice.
 */
package com.evdalix.ekinglink.cordovaplugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.util.DeviceUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlResultParser<T>  extends SessionNotifier
{
    /**
     * Set by the subclass (LoginResponseParser creates it in its constructor) and filled by its
     * handler; callers read it after process returns.
     */
    public T result;
    String rawXml = "";
    protected boolean errorShown = false;
    protected boolean showErrors = false;
    /**
     * Kept in a field so handlers can call readText on the parser that is currently being walked.
     */
    protected XmlPullParser parser;
    boolean parseEnabled = true;
    protected Context context;

    public XmlResultParser(ParserSettings settings, Context context)
    {
        super(settings);
        this.context = context;
    }

    protected static String nullToEmpty(String text)
    {
        return text == null ? "" : text;
    }

    protected static String toCdata(String text)
    {
        return "<![CDATA[" + nullToEmpty(text) + "]]>";
    }

    @Override
    protected boolean handleContent(String xml) {
        // Empty input returns early, leaving rawXml and the return fields from any earlier call
        // untouched.
        if(!TextUtils.isEmpty(xml)){
            if (xml == null) {
                notifySessionInvalid(context);
                return true;
            }
            this.rawXml = xml;
        }else{
            return true;
        }
        if (this.parseEnabled) {
            returnCode = DeviceUtils.extractTag(xml, "ReturnCode");
            returnMsg = DeviceUtils.extractTag(xml, "ReturnMsg");
            try
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                this.parser = factory.newPullParser();
                this.parser.setInput(new StringReader(xml));
                parseDocument(this.parser,xml);
            }catch (Exception e) {
                e.printStackTrace();
                if (this.showErrors) {
                    notifyAccountKicked(context,"解析报文出错");
                }
            }
        }
        return true;
    }

    /**
     * One handler is created per document. When a handler calls readText on a start tag, nextText
     * leaves the parser on that element's end tag and the loop's next() steps past it, so no
     * onEndElement arrives for that element. For example, for <ErrorNo>5</ErrorNo> the handler
     * only gets onStartElement("ErrorNo"), during which it reads "5".
     */
    protected void parseDocument(XmlPullParser parser,String xml) throws IOException, XmlPullParserException
    {
        int eventType = parser.getEventType();
        ElementHandler handler = createHandler();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                handler.onStartElement(parser.getName());
            } else if (eventType == XmlPullParser.END_TAG) {
                handler.onEndElement(parser.getName());
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns "" instead of failing when the element holds child elements or the stream breaks, so
     * a missing value and a malformed one look the same to the caller.
     */
    protected static String readText(XmlPullParser parser) {
        try {
            return parser.nextText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    protected abstract ElementHandler createHandler();

    protected interface ElementHandler {
        void onStartElement(String elementName);

        void onEndElement(String elementName);
    }
}
