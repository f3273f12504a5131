/*
 * Reads a card reply into a single TitledItem that is created with the request. ErrorCode, Message
 * and CardUrl overwrite its title, content and subtitle.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.TitledItem;

public class CardRequest extends XmlListRequest<TitledItem> {

    public CardRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
        // The item is created here because no element in the handler starts one. Every recognised
        // field writes into this one object, and a repeated element overwrites the earlier value.
        current = new TitledItem();
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                // Names are matched ignoring case.
                if ("ErrorCode".equalsIgnoreCase(name)) {
                    current.setTitle(nextTextOrEmpty(parser));
                } else if ("Message".equalsIgnoreCase(name)) {
                    current.setContent(nextTextOrEmpty(parser));
                } else if ("CardUrl".equalsIgnoreCase(name)) {
                    current.setSubtitle(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
