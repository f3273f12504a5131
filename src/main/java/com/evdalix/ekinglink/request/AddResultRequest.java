/*
 * Parses an add-result reply into one FeedbackResult. A returnStr element starts a fresh result,
 * and the ErrorNo and Message texts that follow are copied into it through the shared current
 * field.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.FeedbackResult;

public class AddResultRequest extends XmlListRequest<FeedbackResult> {

    public AddResultRequest(SoapRequest soapRequest, Context context) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                // ErrorNo and Message write into current, so returnStr must open before them. A
                // second returnStr replaces current with a new empty result.
                if (name.equals("returnStr")) {
                    current = new FeedbackResult();

                } else if (name.equals("ErrorNo")) {
                    // The ErrorNo text is stored in IsAddOK as read; it is not turned into a
                    // number or a boolean here.
                    current.IsAddOK = nextTextOrEmpty(parser);


                } else if (name.equals("Message")) {
                    current.RtMsg = nextTextOrEmpty(parser);


                }

            }

            @Override
            public void onEndElement(String name) {


            }

        };
    }
}
