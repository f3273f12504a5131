package com.im.cache;

import android.content.Context;

import com.evdalix.ekinglink.util.PreferenceUtil;

/**
 * 消息提醒设置:声音、振动、桌面角标、通知显示详情，以及当前正在聊天的会话(该会话的新消息不提醒)
 */
public class MessageNotifyHelper {
    private static final String KEY_VOICE = "MSG_VOICE_KEY";
    private static final String KEY_VIBRATE = "MSG_VIBRATE_KEY";
    private static final String KEY_SHOW_BADGE = "isShowBadgeNum";
    private static final String KEY_SHOW_DETAIL = "isShowMsgDetail";

    /** 提醒总开关，只存内存 */
    private static volatile boolean soundEnabled = true;
    /** 当前打开的聊天对象(帐号或群组ID) */
    private static volatile String activePartnerId = "";

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static boolean isVoiceEnabled(Context context) {
        return PreferenceUtil.getBooleanPref(context, KEY_VOICE, true);
    }

    public static boolean isVibrateEnabled(Context context) {
        return PreferenceUtil.getBooleanPref(context, KEY_VIBRATE, true);
    }

    public static boolean isShowBadgeNum(Context context) {
        return PreferenceUtil.getBooleanPref(context, KEY_SHOW_BADGE, true);
    }

    public static void setShowBadgeNum(Context context, boolean show) {
        PreferenceUtil.saveBoolean(context, KEY_SHOW_BADGE, show);
    }

    public static boolean isShowMsgDetail(Context context) {
        return PreferenceUtil.getBooleanPref(context, KEY_SHOW_DETAIL, true);
    }

    public static void setShowMsgDetail(Context context, boolean show) {
        PreferenceUtil.saveBoolean(context, KEY_SHOW_DETAIL, show);
    }

    public static String getActivePartnerId() {
        return activePartnerId;
    }

    public static void setActivePartnerId(String partnerId) {
        activePartnerId = partnerId == null ? "" : partnerId;
    }
}
