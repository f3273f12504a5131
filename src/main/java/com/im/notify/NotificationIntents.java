package com.im.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.activity.ACT_NotifyIntent;
import com.evtavia.javabean.ImThread;

/**
 * 通知点击后的PendingIntent，都经ACT_NotifyIntent分发
 */
public class NotificationIntents {
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    /**
     * 打开主界面
     */
    public static PendingIntent getDefaultIntent(Context context) {
        return toPending(context, 1, ACT_NotifyIntent.createMainIntent(context, null));
    }

    /**
     * 通话中的通知:回到通话界面
     */
    public static PendingIntent getCallIntent(Context context) {
        return toPending(context, 2, ACT_NotifyIntent.createVoiceCallIntent(context, null));
    }

    /**
     * 语音会议中的通知:回到语音会议界面
     */
    public static PendingIntent getVoiceMeetingIntent(Context context) {
        return toPending(context, 4, ACT_NotifyIntent.createMeetingVoiceIntent(context, null));
    }

    /**
     * 视频会议中的通知:回到视频会议界面
     */
    public static PendingIntent getVideoMeetingIntent(Context context) {
        return toPending(context, 3, ACT_NotifyIntent.createMeetingVideoIntent(context, null));
    }

    /**
     * 新消息通知:打开该会话，每个会话一个请求码
     */
    public static PendingIntent getMessageIntent(Context context, ImThread thread) {
        Intent intent = ACT_NotifyIntent.createMsgIntent(context, thread.getMsgType(), thread.isGroup(),
                thread.getPartnerId(), thread.getSessionId(), thread.getDbUserData());
        return toPending(context, String.valueOf(thread.getSessionId()).hashCode(), intent);
    }

    private static PendingIntent toPending(Context context, int requestCode, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent, FLAGS);
    }
}
