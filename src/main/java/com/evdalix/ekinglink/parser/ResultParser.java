/*
 * Parses an XML result into HomeAdItem objects, filling current as start tags arrive, with tag
 * names matched without regard to case. The values go into fields named differently from their
 * tags: ErrorCode into name, Message into url, SeqID into id and URL into type. Readers of
 * HomeAdItem must use that mapping.
 */
package com.evdalix.ekinglink.parser;

import android.content.Context;

import com.evdalix.ekinglink.webpage.HomeAdItem;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;

public class ResultParser extends XmlListRequest<HomeAdItem> {

    public ResultParser(Context cxt, SoapRequest request) {
        super(request, cxt);
        // Created before parsing so the handler can write into it from the first tag.
        current = new HomeAdItem();
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {

            @Override
            public void onStartElement(String name) {
                if (name.equalsIgnoreCase("ErrorCode"))
                    current.setName(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("Message"))
                    current.setUrl(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("SeqID"))
                    current.setId(nextTextOrEmpty(parser));
                else if (name.equalsIgnoreCase("URL"))
                    current.setType(nextTextOrEmpty(parser));
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
