/*
 * Parses a SOAP reply through the XmlListRequest base class, reading only the IsSetOK element and
 * keeping its text as the current String value.
 */
package com.drabera.file.loader;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;

public class SettingLoader extends XmlListRequest<String> {

    public SettingLoader(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                // All other start elements, and every end element, are ignored; parser and current
                // come from the base class.
                switch (name) {
                    case "IsSetOK":
                        current = nextTextOrEmpty(parser);
                        break;
                }
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
