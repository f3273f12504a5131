/*
 * Parses a Commands XML reply into a StatisticHolder with a pull parser, copying some values into
 * the AppEnvironment singleton on the way. The Commands tag creates the holder, CheckVersion
 * creates a StatisticExtra attached to it, and the ver* tags fill that extra, so those tags are
 * expected after their parents in document order. Tag names are compared ignoring case, and
 * unknown tags are skipped.
 */
package com.drabera.mobile.android.frameworks.service.util;

import java.io.IOException;
import java.io.StringReader;

import com.drabera.mobile.android.frameworks.service.statistic.StatisticExtra;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticHolder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommandXmlParser
{

    /**
     * 功能简述:解析Command数据<br>
     * 功能详细描述:解析Command数据<br>
     * 
     * @param xms
     *            xml文档
     * @return StatisticHolder对象
     */
    public static StatisticHolder parseCommands(String xms)
    {
        StatisticHolder holder = null;
        StatisticExtra extra = null;
        // Null or empty input returns null without creating a parser.
        if (null == xms || xms.equals(""))
        {
            return null;
        }
        XmlPullParserFactory pullFactory;
        try
        {
            pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = pullFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(xms));
            int eventType = xmlPullParser.getEventType();
            // Walks events until END_DOCUMENT and does work only on START_TAG events; nextText
            // consumes the element's text and end tag, so the following next() moves past that
            // element.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name0 = xmlPullParser.getName();
                        if (name0.equalsIgnoreCase("Commands"))
                        {
                            // A second Commands tag would replace the holder, dropping the values
                            // set on the earlier one.
                            holder = new StatisticHolder();
                        }
                        else if (name0.equalsIgnoreCase("QueryDev"))
                        {
                            holder.setQueryDev(xmlPullParser.nextText());
                        }// visitRecordId
                        else if (name0.equalsIgnoreCase("VisitRecordID"))
                        {
                            String visitRecordId = xmlPullParser.nextText();
                            holder.setVisitRecordId(visitRecordId);
                            // The visit record id is written both to the holder and to
                            // AppEnvironment's shared state.
                            AppEnvironment.getInstance().setVisitRecordId(visitRecordId);
                        }
                        else if (name0.equalsIgnoreCase("CheckVersion"))
                        {
                            
                            extra = new StatisticExtra();
                            holder.setExtra(extra);
                        }
                        else if (name0.equalsIgnoreCase("MDMMangeUrl"))
                        {
                            holder.setMdmManageUrl(xmlPullParser.nextText());
                            // Besides storing the address, a MDMMangeUrl tag sets the upgrade flag
                            // in AppEnvironment.
                            AppEnvironment.getInstance().setUpgradeFlag(true);
                        }
                        else if (name0.equalsIgnoreCase("verUpgradeId"))
                        {
                            // The ver* setters write into the extra created by the most recent
                            // CheckVersion tag.
                            extra.setVerUpgradeId(xmlPullParser.nextText());
                        }
                        else if (name0.equalsIgnoreCase("verNumber"))
                        {
                            extra.setVerNumber(xmlPullParser.nextText());
                        }
                        else if (name0.equalsIgnoreCase("verDesc_CN"))
                        {
                            extra.setVerDescCn(xmlPullParser.nextText());
                        }
                        else if (name0.equalsIgnoreCase("verDesc_EN"))
                        {
                            extra.setVerDescEn(xmlPullParser.nextText());
                        }
                        else if (name0.equalsIgnoreCase("verUrl"))
                        {
                            extra.setVerUrl(xmlPullParser.nextText());
                        }
                        break;
                    
                }
                eventType = xmlPullParser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Every exception is printed and swallowed before reaching here, so the result may be null
        // or hold only the tags read before the failure.
        return holder;
    }
}
