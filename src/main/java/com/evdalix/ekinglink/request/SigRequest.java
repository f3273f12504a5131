package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.KeyValueBean;

/**
 * Reply of CreateSig: key = Sig (the IM signature), content = ErrorCode ("1" = failure).
 */
public class SigRequest extends XmlListRequest<KeyValueBean> {

    public SigRequest(SoapRequest request, Context context) {
        super(request, context);
        current = new KeyValueBean();
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("Sig".equalsIgnoreCase(name)) {
                    current.setKey(nextTextOrEmpty(parser));
                } else if ("ErrorCode".equalsIgnoreCase(name)) {
                    current.setContent(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
