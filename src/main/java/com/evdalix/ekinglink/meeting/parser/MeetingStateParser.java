/*
 * Reads a meeting-state reply into MeetingItem records, one per ReturnStr element. Each record
 * carries the error code, the message, the meeting state converted through
 * MeetingStatus.fromString, and the conference id. The base class reports each opening tag. The
 * handler appends records to the shared list and fills the newest one.
 */
package com.evdalix.ekinglink.meeting.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.meeting.data.MeetingItem;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;

import java.util.ArrayList;

/**
 * 返回结果解析
 */
public class MeetingStateParser extends XmlListRequest<MeetingItem>
{
    public MeetingStateParser(Context context, SoapRequest request)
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
                // ReturnStr creates the list on first use and appends the item that the tags after
                // it write into.
                if (name.equals("ReturnStr"))
                {
                    if (list == null)
                    {
                        list = new ArrayList<MeetingItem>();
                    }
                    current = new MeetingItem();
                    list.add(current);
                } else if(name.equals("ErrorCode"))
                {
                    // ErrorCode is stored as id and Message as title.
                    current.setId(nextTextOrEmpty(parser));
                }else if(name.equals("Message"))
                {
                    current.setTitle(nextTextOrEmpty(parser));
                }else if(name.equals("MtState"))
                {
                    // The state text goes through MeetingStatus.fromString, so what an empty or
                    // unknown code becomes depends on that method.
                    current.setStatus(MeetingStatus.fromString(nextTextOrEmpty(parser)));
                }else if(name.equals("ConfId"))
                {
                    // The conference id is stored in the item's name field.
                    current.setName(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name)
            {

            }
        };
    }

}
