/*
 * Fetches the current account's unread app messages, drops incomplete ones and stores the rest in
 * ScheduleDao. Unlike the inspection and report refreshers, it sends the request even when no user
 * profile is loaded.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.javabean.SecretBoxBean;
import com.evdalix.ekinglink.request.AppUnReadInfoRequest;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class SecretBoxRefresher {
    public static void loadSecretBoxUnread(Context context) {
        NetRequest.create("GetAppUnReadInfo")
                .addParam("account", UserSession.getCurrentUserAccount())
                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onMessage(String soapMsg) {

                        String targetTag = "ErrorCode";
                        String errorCode = DeviceUtils.extractTag(soapMsg, targetTag);
                        // ErrorCode "0" saves the filtered list, any other non-empty code clears
                        // saved messages, and a reply without the tag changes nothing.
                        if (!TextUtils.isEmpty(errorCode)) {
                            if (errorCode.equals("0")) {
                                // code=0 success

                                AppUnReadInfoRequest appUnReadInfoRequest = new AppUnReadInfoRequest(context, new SoapRequest());
                                appUnReadInfoRequest.handleResponse(soapMsg);
                                List<SecretBoxBean> list = appUnReadInfoRequest.getList();
                                // A null parse result becomes an empty list, so
                                // saveSecretBoxMessages receives an empty list rather than null.
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                // Entries with an empty title or empty content are collected first
                                // and removed afterwards, because removing while iterating would
                                // throw ConcurrentModificationException. For three messages where
                                // one lacks a title, two are saved.
                                List<SecretBoxBean> empty = new ArrayList<>();
                                for (SecretBoxBean me : list) {
                                    if (TextUtils.isEmpty(me.getMsgContent()) || TextUtils.isEmpty(me.getMsgTitle())) {
                                        empty.add(me);
                                    }
                                }
                                list.removeAll(empty);
                                ScheduleDao.saveSecretBoxMessages(list);
                            } else {
                                ScheduleDao.clearSecretBoxMessages();
                            }
                        }
                    }

                    // Transport errors are ignored, keeping the saved messages.
                    @Override
                    public void onEvent(String name, String type, String error) {
                    }
                });
    }

    /**
     * Loads only when shouldTriggerForced, given this tag, 60000 ms and the always flag, returns
     * true.
     */
    public static void refreshSecretBoxIfDue(Context context, boolean always) {
        if (KeyboardUtils.shouldTriggerForced("SECRET_BOX_SCHEDULE_REFRESH_TAG", 60000L, always)) {
            loadSecretBoxUnread(context);
        }
    }
}
