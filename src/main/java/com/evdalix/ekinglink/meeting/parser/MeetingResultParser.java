/*
 * Turns a generic SOAP result into NamedItem records, one per ReturnStr element, each holding an
 * error code and message. The base class reports each opening tag. The handler appends items to
 * the shared list and fills the most recent one.
 */
package com.evdalix.ekinglink.meeting.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.meeting.data.NamedItem;

import java.util.ArrayList;

/**
 * 返回结果解析
 */
public class MeetingResultParser extends XmlListRequest<NamedItem>
{
    public MeetingResultParser(Context context, SoapRequest request)
    {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler()
    {
        return new ListElementHandler()
        {

            @Override
            public void onStartElement(String name)
            {
                // Each ReturnStr creates the list on first use and starts the item that the
                // ErrorCode and Message tags after it will fill.
                if (name.equals("ReturnStr"))
                {
                    if (list == null)
                    {
                        list = new ArrayList<NamedItem>();
                    }
                    current = new NamedItem();
                    list.add(current);
                } else if(name.equals("ErrorCode"))
                {
                    // ErrorCode is stored as the item's id and Message as its title.
                    current.setId(nextTextOrEmpty(parser));
                } else if(name.equals("Message"))
                {
                    current.setTitle(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name)
            {

            }
        };
    }

}
