/*
 * Turns the XML text returned by the Init call into a RequestInfo by walking it once, forward,
 * with a namespace-aware pull parser. Each start tag chooses which field receives that element's
 * text. A MobileInit tag creates the result, and a CheckAppVersion tag creates the SessionInfo
 * that the later version tags fill, so these container tags must come before their children. Any
 * exception is printed, and whatever was built so far is returned, which may be null.
 */
package com.evdalix.android.phone.framework.net.config;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.evdalix.android.phone.framework.net.model.RequestInfo;
import com.evdalix.android.phone.framework.net.model.SessionInfo;

public class InitResponseParser
{
    public static RequestInfo parseInit (String xml)
    {
        RequestInfo result = null;
        // Null or empty input returns null without creating a parser.
        if (xml == null || xml.equals (""))
        {
            return null;
        }

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
            factory.setNamespaceAware (true);
            XmlPullParser xpp = factory.newPullParser ();
            xpp.setInput (new StringReader (xml));
            int eventType = xpp.getEventType ();
            SessionInfo session = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    String name = xpp.getName ();
                    // Tag names are matched case-insensitively. A second MobileInit would replace
                    // the result built so far with a fresh one.
                    if (name.equalsIgnoreCase ("MobileInit"))
                    {
                        result = new RequestInfo ();
                    }
                    else if (name.equalsIgnoreCase ("DeviceInfoIsGot"))
                    {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the next() at the bottom of the loop moves past the whole element.
                        result.setDeviceInfoIsGot (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("SessionID"))
                    {
                        result.setSessionId (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("c2sKey"))
                    {
                        result.setC2sKey (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("s2cKey"))
                    {
                        result.setS2cKey (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("c2sType"))
                    {
                        result.setC2sType (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("s2cType"))
                    {
                        result.setS2cType (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("QueryDev"))
                    {
                        result.setQueryDev (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("CheckAppVersion"))
                    {
                        // Each CheckAppVersion creates a new SessionInfo and attaches it to
                        // result, and the version tags that follow write into the most recent one.
                        session = new SessionInfo ();
                        result.setSession (session);
                    }
                    else if (name.equalsIgnoreCase ("UpdateLevelID"))
                    {
                        session.setUpdateLevelId (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("IsNewVersion"))
                    {
                        session.setIsNewVersion (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("CurrentAppVersion"))
                    {
                        session.setCurrentAppVersion (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("CurrentDownloadURL"))
                    {
                        session.setCurrentDownloadUrl (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("CurrentAppVersionInfo"))
                    {
                        // 这个标签不处理
                    }
                    else if (name.equalsIgnoreCase ("VerChangeInfo"))
                    {
                        session.setVerChangeInfo (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("UpdateVerChangeInfo"))
                    {
                        session.setUpdateVerChangeInfo (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("CurrentReleaseTime"))
                    {
                        session.setCurrentReleaseTime (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("UpdateAppVer"))
                    {
                        session.setUpdateAppVer (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("UpdateAppVerInfo"))
                    {
                        session.setUpdateAppVerInfo (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("UpdateDownloadURL"))
                    {
                        session.setUpdateDownloadUrl (xpp.nextText ());
                    }
                    else if (name.equalsIgnoreCase ("UpdateReleaseTime"))
                    {
                        session.setUpdateReleaseTime (xpp.nextText ());
                    }
                    // Unrecognised start tags land here and are skipped. Only their start event is
                    // consumed, so any child elements are still visited and can match.
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                // End tags and text events only advance the parser, so values are taken through
                // nextText alone.
                eventType = xpp.next ();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace ();
        }
        catch (IOException e)
        {
            e.printStackTrace ();
        }
        catch (Exception e)
        {
            // The catch for Exception also catches runtime failures during setter calls, so a
            // malformed or out-of-order document yields a partly filled RequestInfo, or null,
            // instead of an exception.
            e.printStackTrace ();
        }
        return result;
    }
}
