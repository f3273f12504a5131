/*
 * Turns the XML reply of the step query into StepResult objects by reacting to start tags. Each
 * ReturnStr tag opens a new result, which is appended to the inherited list and made current. The
 * value tags that follow fill that current result with text read through nextTextOrEmpty. StepApi
 * reads current after parse, so it gets the result opened by the last ReturnStr.
 */
package com.evdalix.ekinglink.steps.parser;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.steps.model.StepResult;

import java.util.ArrayList;

public class StepQueryParser extends XmlListRequest<StepResult> {

    public StepQueryParser(Context context, SoapRequest request) {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String tag) {

                // ReturnStr and the value tags match in any letter case, but ErrorCode and Message
                // must match exactly.
                if (tag.equalsIgnoreCase("ReturnStr")) {
                    if (list == null) {
                        list = new ArrayList<StepResult>();
                    }
                    current = new StepResult();
                    list.add(current);
                } else if (tag.equals("ErrorCode")) {
                    current.setErrorCode(nextTextOrEmpty(parser));
                } else if (tag.equals("Message")) {
                    current.setMessage(nextTextOrEmpty(parser));
                } else if (tag.equalsIgnoreCase("PedometeNum")) {
                    current.setPedometeNum(nextTextOrEmpty(parser));
                } else if (tag.equalsIgnoreCase("Kilometers")) {
                    current.setKilometers(nextTextOrEmpty(parser));
                } else if (tag.equalsIgnoreCase("PedometeNumAvg")) {
                    current.setPedometeNumAvg(nextTextOrEmpty(parser));
                } else if (tag.equalsIgnoreCase("KilometersAvg")) {
                    current.setKilometersAvg(nextTextOrEmpty(parser));
                } else if (tag.equalsIgnoreCase("SignedNum")) {
                    current.setSignedNum(nextTextOrEmpty(parser));
                }
            }

            // End tags need no handling, since each value is read together with its start tag.
            @Override
            public void onEndElement(String tag) {
            }
        };
    }

}
