/*
 * Turns a SOAP XML reply into a list of Account records, one for each ReturnStr element. The base
 * request class walks the XML and calls onStartElement for each opening tag. The handler reads an
 * element's text with nextTextOrEmpty and writes it into the shared current and list fields.
 */
package com.evdalix.ekinglink.meeting.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.meeting.data.Account;

import java.util.ArrayList;

/**
 * 返回结果解析
 */
public class MeetingIdParser extends XmlListRequest<Account>
{
    public MeetingIdParser(Context context, SoapRequest request)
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
                // A ReturnStr tag creates the list on first use and appends a fresh Account. That
                // Account becomes the target for the child tags that follow it.
                if (name.equals("ReturnStr"))
                {
                    if (list == null)
                    {
                        list = new ArrayList<Account>();
                    }
                    current = new Account();
                    list.add(current);
                } else if(name.equals("ErrorCode"))
                {
                    // The mapping is: ErrorCode goes to id, Message to title, MtId to label and
                    // ConfId to value. A missing element leaves its field untouched.
                    current.setId(nextTextOrEmpty(parser));
                }else if(name.equals("Message"))
                {
                    current.setTitle(nextTextOrEmpty(parser));
                }else if(name.equals("MtId"))
                {
                    current.setLabel(nextTextOrEmpty(parser));
                }else if(name.equals("ConfId"))
                {
                    current.setValue(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name)
            {

            }
        };
    }

}
