/*
 * Reads a result reply into a one-entry list holding its error number and message.
 */
package com.evdalix.ekinglink.lightapp.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.lightapp.javabean.ErrorResultBean;

import java.util.ArrayList;

public class ResultParser extends XmlListRequest<ErrorResultBean> {

    public ResultParser(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {

            @Override
            public void onStartElement(String name) {
                // Matched ignoring case; each returnStr starts a new list with one fresh entry, so
                // only the last one survives.
                if ("returnStr".equalsIgnoreCase(name)) {
                    list = new ArrayList<>();
                    current = new ErrorResultBean();
                    list.add(current);
                } else if ("ErrorNo".equals(name)) {
                    current.ErrorNo = nextTextOrEmpty(parser);
                } else if ("Message".equals(name)) {
                    current.Message = nextTextOrEmpty(parser);
                }

            }

            @Override
            public void onEndElement(String name) {
            }

        };
    }
}
