/*
 * Posts the ongoing notice for a call or meeting and removes it. Each show method builds the
 * notice with default lights and alerting off. It marks the notice non-clearable and posts it
 * without a tag under id 0x1000, and cancelCallNotice takes it down. Failures while showing are
 * printed and swallowed, while cancelling lets them through.
 */
package com.im.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.AlertHelper;

/**
 * 通话相关提示
 */
public class CallNotifier extends AbstractNotifier {

    private static CallNotifier instance;

    /**
     * Creates the single instance on first call and returns that same one afterwards.
     */
    public static CallNotifier getInstance() {
        if (instance == null) {
            instance = new CallNotifier();
        }
        return instance;
    }

    /**
     * Call, voice meeting and video meeting notices all use id 0x1000 with no tag, so each replaces whichever
     * one is showing. Only the tap intent differs. The title is used as both title and content,
     * and content becomes the subtext.
     */
    public void showCallNotice(Context context, String title, String content) {
        try {
            Context appContext = getContext(context);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = AlertHelper.buildNotification(appContext,
                    R.drawable.ic_app_link, Notification.DEFAULT_LIGHTS, false, title,
                    title, content, null, NotificationIntents.getCallIntent(appContext));
            // With the no-clear flag the notice survives the user's "clear all"; it goes only when
            // id 0x1000 is cancelled.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(getNotifyId(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVoiceMeetingNotice(Context context, String title, String content) {
        try {
            Context appContext = getContext(context);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same as showCallNotice, except the tap intent comes from getVoiceMeetingIntent.
            Notification notification = AlertHelper.buildNotification(appContext,
                    R.drawable.ic_app_link, Notification.DEFAULT_LIGHTS, false, title,
                    title, content, null, NotificationIntents.getVoiceMeetingIntent(appContext));
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(getNotifyId(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVideoMeetingNotice(Context context, String title, String content) {
        try {
            Context appContext = getContext(context);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same as showCallNotice, except the tap intent comes from getVideoMeetingIntent.
            Notification notification = AlertHelper.buildNotification(appContext,
                    R.drawable.ic_app_link, Notification.DEFAULT_LIGHTS, false, title,
                    title, content, null, NotificationIntents.getVideoMeetingIntent(appContext));
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(getNotifyId(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelCallNotice(Context context) {
        Context appContext = getContext(context);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by id without a tag, matching how the show methods post, so whichever call or
        // meeting notice is showing goes away.
        notificationManager.cancel(getNotifyId());
    }

    @Override
    protected String getTypeKey() {
        return "CallType";
    }

    @Override
    public int getNotifyId() {
        return 0x1000;
    }

}
