package com.evdalix.ekinglink.cordovaplugin.login;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base for handlers that take a raw response string. Subclasses override handleContent; by default
 * it does nothing and returns false.
 */
public abstract class BaseXmlHandler
{
    protected ParserSettings settings;
    protected String tag;
    public int version;
    public String returnMsg = "";
    public String returnCode = "";
    public boolean parsed = false;

    protected boolean handleContent(String paramString) throws XmlPullParserException, IOException
    {
        return false;
    }

    public BaseXmlHandler(String tag, ParserSettings s)
    {
        this.tag = tag;
        this.settings = s;
        this.version = 2;
    }

    /**
     * Only "&lt;" and "&gt;" become angle brackets again, and other entities stay as they are.
     * Null or empty input is returned unchanged.
     */
    public static String unescapeXml(String xml)
    {
        if (TextUtils.isEmpty(xml)) {
            return xml;
        }
        String newXml = xml.replaceAll("&lt;", "<");
        newXml = newXml.replace("&gt;", ">");
        return newXml;
    }

    /**
     * Null content is ignored. Parse exceptions are printed, not rethrown.
     */
    public void process(String content)
    {
        if (content != null)
        {
            String xml = content;
            // escaped markup is only restored when settings are given
            if (this.settings != null) {
                xml = unescapeXml(xml);
            }
            try {
                handleContent(xml);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
