/*
 * Wraps two asynchronous server calls for daily step counts. uploadSteps sends an account, a date
 * and a count and ignores any reply. querySteps asks for the stored count and turns the raw reply
 * into a StepResult through StepQueryParser. The answer reaches the caller through QueryCallback:
 * onResult for a parsed result whose error code is "0", onError for an empty reply, another code
 * or a network event.
 */
package com.evdalix.ekinglink.steps.core;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.steps.model.StepResult;
import com.evdalix.ekinglink.steps.parser.StepQueryParser;
import com.evdalix.net.callback.MessageListener;

public class StepApi {

    /**
     * Sends the count as a decimal string; both listener methods are empty, so the caller gets no
     * word of success or failure.
     */
    public static void uploadSteps(Context context, String account,
            String date, int steps) {

        NetRequest.create("PedometeMain").addParam("UserAccount", account)
                .addParam("PedometeDate", date)
                .addParam("pedometeNum", steps + "")
                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onMessage(String s) {

                    }

                    @Override
                    public void onEvent(String from, String event, String info) {
                    }
                });

    }

    /**
     * onResult only receives results whose error code is "0"; every other outcome goes to onError
     * with a short reason string.
     */
    public static interface QueryCallback {
        void onResult(StepResult result);

        void onError(String reason);
    }

    public static void querySteps(Context context, String account,
            String date, final QueryCallback callback) {
        NetRequest.create("QueryPedometeMain")
                .addParam("UserAccount", account)
                .addParam("PedometeDate", date)

                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onMessage(String s) {
                        if (callback != null) {
                            if (!TextUtils.isEmpty(s)) {
                                StepQueryParser parser = new StepQueryParser(
                                        context, new SoapRequest());

                                parser.parse(s);

                                // current is the StepResult created for the most recent ReturnStr
                                // tag, so a reply with several of them is judged by the last one
                                // only.
                                StepResult result = parser.current;
                                if (result != null
                                        && "0".equals(result.getErrorCode())) {
                                    callback.onResult(result);
                                } else {
                                    callback.onError("respone is error "
                                            + (result != null ? result.getErrorCode() : null));
                                }
                            } else {
                                callback.onError("result is null");
                            }
                        }
                    }

                    // A network event counts as a failure, and the event name itself becomes the
                    // error reason.
                    @Override
                    public void onEvent(String from, String event, String info) {
                        if (callback != null) {
                            callback.onError(event);
                        }
                    }
                });
    }

}
