/*
 * Fetches the current user's processing inspection tasks and mirrors them into ScheduleDao.
 * Nothing is sent when no user profile is loaded, and the account sent is the profile's QyyToken
 * rather than the current account name.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.javabean.InspectBean;
import com.evdalix.ekinglink.request.TaskListRequest;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;

public class InspectTaskRefresher {
    public static void refresh(Context context) {
        if (UserSession.getUserProfile() != null) {
            String account = UserSession.getUserProfile().getQyyToken();
            String version = "v1.0.0.1";
            NetRequest.create("InspectSys_GetProcessingTask")
                    .addParam("account", account)
                    .addParam("version", version)
                    .executeAsync(context, new MessageListener() {
                        @Override
                        public void onMessage(String soapMsg) {

                            String targetTag = "ErrorCode";
                            String errorCode = DeviceUtils.extractTag(soapMsg, targetTag);
                            // Unlike the mail and unread-info services, this one signals success
                            // with ErrorCode "1". That case parses and saves the tasks, any other
                            // non-empty code clears them, and a reply without the tag changes
                            // nothing.
                            if (!TextUtils.isEmpty(errorCode)) {
                                if (errorCode.equals("1")) {
                                    TaskListRequest taskListRequest = new TaskListRequest(context, new SoapRequest());
                                    taskListRequest.handleResponse(soapMsg);
                                    if (taskListRequest.getList() != null) {
                                        // disposeItemJson runs on every parsed task before the
                                        // list is saved.
                                        for (InspectBean inspectBean : taskListRequest.getList()) {
                                            inspectBean.disposeItemJson();
                                        }
                                    }
                                    ScheduleDao.saveInspectSchedules(taskListRequest.getList());
                                } else {
                                    ScheduleDao.clearInspectSchedules();
                                }
                            }
                        }

                        // Transport errors are ignored, so the last saved schedules stay in place.
                        @Override
                        public void onEvent(String name, String type, String error) {
                        }
                    });
        }
    }

    /**
     * Refreshes only when shouldTriggerForced, given this tag, 60000 ms and the always flag,
     * returns true.
     */
    public static void refreshIfDue(Context context, boolean always) {
        if (KeyboardUtils.shouldTriggerForced("INSPECT_SCHEDULE_REFRESH_TAG", 60000L, always)) {
            refresh(context);
        }
    }
}
