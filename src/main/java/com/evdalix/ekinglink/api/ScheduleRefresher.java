/*
 * Refreshes two local schedule stores from the server. Each request method sends an async
 * NetRequest and reads the ErrorCode tag. On "0" it parses the reply with a list request and saves
 * the result through ScheduleDao. Any other non-empty code except "-1" clears the store, while
 * "-1", an empty code or a network event leaves it untouched. The IfDue wrappers gate each request
 * through KeyboardUtils.shouldTriggerForced with its own tag, so the desk list and the calendar
 * are gated separately.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.util.DeviceUtils;
import com.evdalix.ekinglink.dao.ScheduleDao;
import com.evdalix.ekinglink.request.MeetingListRequest;
import com.evdalix.ekinglink.request.ScheduleListRequest;
import com.evdalix.ekinglink.session.PushManager;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.AppInfoProvider;

public class ScheduleRefresher {

    /**
     * The desk list reply is stored as calendar schedules, keyed by the current account's
     * userEname.
     */
    public static void requestDeskList(final Context context) {

        NetRequest.create("GetDeskList")
                .addParam("userEname", UserSession.getCurrentUserAccount())
                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onEvent(String name, String type, String error) {
                    }

                    @Override
                    public void onMessage(String response) {
                        // For example, ErrorCode "0" replaces the calendar schedules, "2" clears
                        // them, and "-1" or a missing tag keeps what is stored.
                        String errorCode = DeviceUtils.extractTag(response, "ErrorCode");
                        if (!TextUtils.isEmpty(errorCode)) {
                            if (errorCode.equals("0")) {
                                // handleResponse is called directly, which skips the &lt;/&gt;
                                // unescaping that ApiRequest.parse would do.
                                ScheduleListRequest scheduleListRequest = new ScheduleListRequest(context, new SoapRequest());
                                scheduleListRequest.handleResponse(response);
                                ScheduleDao.saveCalendarSchedules(scheduleListRequest.getList());

                            } else if (!errorCode.equals("-1")) {
                                ScheduleDao.clearCalendarSchedules();
                            }
                        }
                    }
                });

    }


    /**
     * Sends the current account, the password from PushManager and the device id, and stores the
     * reply as meeting schedules.
     */
    public static void requestExchangeCalendar(final Context context) {

        NetRequest.create("GetExchangeCalendarNew")
                .addParam("userAccount ", UserSession.getCurrentUserAccount())
                .addParam("password", PushManager.getInstance().getPassword(context))
                .addParam("deviceNo", AppInfoProvider.getInstance().getDeviceId(context))
                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onEvent(String name, String type, String error) {
                    }

                    @Override
                    public void onMessage(String response) {
                        String errorCode = DeviceUtils.extractTag(response, "ErrorCode");
                        if (!TextUtils.isEmpty(errorCode)) {
                            if (errorCode.equals("0")) {
                                // handleResponse is called directly here as well, so this reply is
                                // parsed without the &lt;/&gt; unescaping.
                                MeetingListRequest meetingListRequest = new MeetingListRequest(context, new SoapRequest());
                                meetingListRequest.handleResponse(response);
                                ScheduleDao.saveMeetingSchedules(meetingListRequest.getList());
                            } else if (!errorCode.equals("-1")) {
                                ScheduleDao.clearMeetingSchedules();
                            }
                        }
                    }
                });
    }

    /**
     * requestDeskList runs only when shouldTriggerForced returns true for
     * CALENDAR_SCHEDULE_REFRESH_TAG with 60000L and forced.
     */
    public static void refreshDeskListIfDue(Context context, boolean forced) {
        if (KeyboardUtils.shouldTriggerForced("CALENDAR_SCHEDULE_REFRESH_TAG", 60000L, forced)) {
            ScheduleRefresher.requestDeskList(context);
        }
    }

    /**
     * Same gate on MEETING_SCHEDULE_REFRESH_TAG, which is independent of the desk-list tag.
     */
    public static void refreshExchangeCalendarIfDue(Context context, boolean forced) {
        if (KeyboardUtils.shouldTriggerForced("MEETING_SCHEDULE_REFRESH_TAG", 60000L, forced)) {
            ScheduleRefresher.requestExchangeCalendar(context);
        }
    }

}
