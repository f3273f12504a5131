/*
 * Parses a function-permission reply into a list of ValueBean entries. Each entry holds one Id
 * text.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.ValueBean;

import java.util.ArrayList;

/**
 * 功能权限列表
 */
public class FunctionListRequest extends XmlListRequest<ValueBean> {

    public FunctionListRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                // FunctionList resets list, and each Function appends a new bean. FunctionList
                // must therefore come first.
                if (name.equals("FunctionList")) {
                    list = new ArrayList<>();
                } else if (name.equals("Function")) {
                    current = new ValueBean();
                    list.add(current);
                } else if (name.equals("Id")) {
                    // The Id text is stored as the bean's value; names are case-sensitive.
                    current.setValue(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
