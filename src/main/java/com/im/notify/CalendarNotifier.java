/*
 * Shows schedule and calendar push notices and triggers calendar refreshes. For each ScheduleBean
 * it first refreshes the desk list or exchange calendar when the attached push data asks for it.
 * Then, if calendar notices are on, it builds a NotificationData with icon, title, count and
 * session id and hands it to showNotification. When they are off, it only runs the background ring
 * and vibrate check.
 */
package com.im.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.ScheduleRefresher;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.javabean.ScheduleBean;
import com.evdalix.ekinglink.util.ImageUtils;
import com.im.javabean.message.CalendarPushData;
import com.im.javabean.message.ChatUserData;

public class CalendarNotifier extends BaseNotifier<ScheduleBean> {

    private static CalendarNotifier instance;

    /**
     * Toggled through setEnabled; it replaces BaseNotifier's sound check as the gate for showing
     * notices.
     */
    private boolean enabled = true;

    /**
     * Creates the single instance on first call and returns that same one afterwards.
     */
    public static CalendarNotifier getInstance() {
        if (instance == null) {
            instance = new CalendarNotifier();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showCalendarNotice(Context context, ScheduleBean scheduleBean) {
        Context appContext = getContext(context);
        // A notification is built only while calendar notices are enabled.
        boolean shouldNotice = isEnabled();

        ChatUserData chatUserData = scheduleBean.getChatUserData();
        if (chatUserData != null) {
            if (chatUserData instanceof CalendarPushData) {
                CalendarPushData calendarPushData = (CalendarPushData) chatUserData;
                // Refreshes run whether or not notices are enabled. Type "1" refreshes the desk
                // list, "4" the exchange calendar, and any other type neither.
                if (calendarPushData.getType().equals("1")) {
                    ScheduleRefresher.refreshDeskListIfDue(appContext, true);
                } else if (calendarPushData.getType().equals("4")) {
                    ScheduleRefresher.refreshExchangeCalendarIfDue(appContext, true);
                }
            }
        }

        if (shouldNotice) {
            NotificationData data = new NotificationData();
            if (chatUserData != null && chatUserData instanceof CalendarPushData) {
                CalendarPushData calendarPushData = (CalendarPushData) chatUserData;
                data.setContent(calendarPushData.getTypeName());
                Drawable icon = BitmapUtils.getDrawableSafe(appContext, calendarPushData.getTypeIconRes());
                Bitmap bitmap = ImageUtils.drawableToBitmap(icon);
                data.setBitmap(bitmap);
            } else {
                data.setContent(scheduleBean.getSenderAccount());
                Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_todo);
                data.setBitmap(bitmap);
            }
            data.setSubText(scheduleBean.getTodoContent());
            // The title is built before the count is appended. For example, content "Meeting",
            // subtext "Review" and 3 unread give title "Meeting:Review", and the content then gets
            // the formatted count added.
            data.setTitle(data.getContent() + ":" + data.getSubText());
            data.setUnreadCount(scheduleBean.getUnreadCount());
            if (data.getUnreadCount() > 0) {
                data.setContent(data.getContent() + appContext.getString(R.string.notification_calendar_count, data.getUnreadCount()));
            }

            PendingIntent intent = NotificationIntents.getDefaultIntent(appContext);
            // The last item id becomes the session, so each schedule item gets its own tag and a
            // new push for it replaces the old notice.
            data.setSessionId(scheduleBean.getLastItemID());
            data.setPendingIntent(intent);
            showNotification(appContext, data);
        } else {
            startCheck();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected String getTypeKey() {
        return "CalendarType";
    }

    @Override
    public int getNotifyId() {
        // All calendar notices share id 37 and differ only by tag.
        return 37;
    }
}
