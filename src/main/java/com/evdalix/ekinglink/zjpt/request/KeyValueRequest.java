/*
 * Builds the GetZJPTKeyValue SOAP call for one key and parses the reply into a KeyValueResponse
 * held in current, which KeyValueStore reads after the request succeeds.
 */
package com.evdalix.ekinglink.zjpt.request;

import android.content.Context;

import com.evdalix.ekinglink.api.RequestBuilder;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.zjpt.model.KeyValueResponse;

/**
 * 获取服务器常量
 */
public class KeyValueRequest extends XmlListRequest<KeyValueResponse> {

    public static KeyValueRequest create(Context context, String key) {
        // Unlike the file-piece request, this one goes through buildRequest and passes the key as
        // its own Key parameter.
        SoapRequest soapRequest = RequestBuilder.buildRequest(context, "GetZJPTKeyValue", new String[]{"Key"}, new String[]{key});
        KeyValueRequest keyValueRequest = new KeyValueRequest(soapRequest, context);
        return keyValueRequest;
    }

    public KeyValueRequest(SoapRequest request, Context context) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String tag) {
                // A returnStr start opens a new response, and ErrorCode and Value fill it only
                // after that; tag names match without regard to case.
                if (tag.equalsIgnoreCase("returnStr")) {
                    current = new KeyValueResponse();
                } else if (tag.equalsIgnoreCase("ErrorCode")) {
                    if (current != null) {
                        current.setErrorCode(nextTextOrEmpty(parser));
                    }
                } else if (tag.equalsIgnoreCase("Value")) {
                    if (current != null) {
                        current.setValue(nextTextOrEmpty(parser));
                    }
                }
            }

            @Override
            public void onEndElement(String tag) {

            }
        };
    }
}
