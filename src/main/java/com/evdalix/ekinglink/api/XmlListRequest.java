/*
 * Base for requests whose reply is a list parsed with an XmlPullParser. handleResponse stores the
 * raw reply and reads ReturnCode and ReturnMsg, not the RetCode tags that XmlRequest reads. It
 * then walks every start and end tag and passes the tag names to the subclass's
 * ListElementHandler. list and current are never assigned here, so getList returns only what the
 * handler stored, or null. Parse exceptions are caught and printed, which leaves list as far as
 * parsing got.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.net.util.DeviceUtils;

public abstract class XmlListRequest<T> extends DialogRequest {
    protected XmlPullParser parser;
    public ArrayList<T> list;
    public T current;
    /**
     * When false, handleResponse still records rawResponse but skips reading the codes and
     * parsing.
     */
    boolean autoParse = true;
    protected boolean skipParse = false;
    /**
     * When true, a parse exception sends 解析报文出错 to the error handler through showLoading.
     */
    protected boolean showErrorToast = false;
    String rawResponse = "";
    protected Context context;

    public XmlListRequest(SoapRequest params, Context context) {
        super(params);
        this.context = context;
    }

    public interface ListElementHandler {
        void onStartElement(String tagName);

        void onEndElement(String tagName);
    }

    /**
     * An empty or null response skips everything, leaving rawResponse empty and retCode unchanged.
     * The method returns true in every case, including after a parse failure.
     */
    @Override
    public boolean handleResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            if (response == null) {
                dismissLoading(context);
                return true;
            }
            Logger2.debug("解密后" + response);
            rawResponse = response;
            if (autoParse) {
                retCode = DeviceUtils.extractTag(response, "ReturnCode");
                retMsg = DeviceUtils.extractTag(response, "ReturnMsg");
                try {
                    XmlPullParserFactory pullParser = XmlPullParserFactory.newInstance();
                    pullParser.setNamespaceAware(true);
                    parser = pullParser.newPullParser();
                    parser.setInput(new StringReader(response));

                    parseElements(parser, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (showErrorToast) {
                        showLoading(context, "解析报文出错");
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only START_TAG and END_TAG events reach the handler, and they arrive with the tag name
     * alone. Handlers read element text through the protected parser field.
     */
    protected void parseElements(XmlPullParser parser, String response) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        ListElementHandler handler = getHandler();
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
     * Returns the element text, or "" when nextText throws, for example when the element holds a
     * nested tag.
     */
    protected static String nextTextOrEmpty(XmlPullParser p) {
        try {
            return p.nextText();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For example, text "42" gives 42, while text "abc" or "" logs a warning and gives
     * defaultValue.
     */
    protected static int nextIntOr(XmlPullParser p, int defaultValue) {
        String text = nextTextOrEmpty(p);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Logger2.warn("Fail format [" + text + "] to int, use default " + defaultValue + " instead");
        }
        return defaultValue;
    }

    /**
     * A null content produces an empty CDATA section, <![CDATA[]]>.
     */
    public static String wrapCdata(String content) {
        return "<![CDATA[" + nullToEmpty(content) + "]]>";
    }

    public ArrayList<T> getList() {
        return list;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    protected static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    protected abstract ListElementHandler getHandler();


}
