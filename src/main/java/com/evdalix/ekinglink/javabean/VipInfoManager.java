/*
 * Singleton that keeps the current user's VIP contact in three places: a to-do entry from sender
 * "VIPSE_ACCOUNT", a static in-memory cache, and JSON in preferences under infoKey.
 * requestFromServer sends GetVipServerInfo with the user's account, and VipInfoCallback then calls
 * saveInfo or clearInfo. saveInfo and clearInfo update all three places together. getInfo reads
 * the cache first and reloads from preferences when it is empty.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.dao.TodoMessageDao;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.im.javabean.message.TextMessage;

public final class VipInfoManager {
    private static VipInfo cachedInfo = null;
    public static final VipInfoManager INSTANCE = new VipInfoManager();
    private static final String infoKey = "VIPSE_INFO_KEY";
    private static final String scheduleRefreshTag = "VIPSE_SCHEDULE_REFRESH_TAG";

    private VipInfoManager() {
    }

    public final void refreshIfStale(Context context, boolean force) {
        // Whether to request is left to KeyboardUtils.shouldTriggerForced, given this tag, 60000
        // ms and the force flag.
        if (KeyboardUtils.shouldTriggerForced(scheduleRefreshTag, 60000L, force)) {
            requestFromServer(context);
        }
    }

    public final void requestFromServer(Context context) {
        // Sends no request when there is no user profile.
        if (UserSession.getUserProfile() != null) {
            NetRequest.create("GetVipServerInfo").addParam("account", UserSession.getCurrentUserAccount()).executeAsync(context, new VipInfoCallback());
        }
    }

    public final void saveInfo(VipInfo vipInfo) {
        // Builds the to-do entry shown for the VIP contact: send time -1, no unread count, and
        // content formatted from string resources with the name and phone.
        ScheduleBean scheduleBean = new ScheduleBean();
        scheduleBean.setSenderAccount("VIPSE_ACCOUNT");
        scheduleBean.setLastItemID("");
        scheduleBean.setModuleID("");
        scheduleBean.setSendTime(-1L);
        scheduleBean.setTodoContent(MainApplication.getInstance().getString(R.string.vipse_content, vipInfo.getUserName(), vipInfo.getUserPhone()));
        scheduleBean.setTodoTitle(MainApplication.getInstance().getString(R.string.vipse_title));
        scheduleBean.setTodoIcon("");
        scheduleBean.setChatUserData(new TextMessage(""));
        scheduleBean.setUnreadCount(0);
        TodoMessageDao.saveTodo(scheduleBean);
        // The cache and preferences are updated only after the to-do entry is saved.
        cachedInfo = vipInfo;
        PreferenceUtil.putString(MainApplication.getInstance(), infoKey, vipInfo.toJson());
    }

    public final void clearInfo() {
        TodoMessageDao.deleteBySender("VIPSE_ACCOUNT");
        cachedInfo = null;
        // Writes "" instead of removing the key; getInfo treats "" as no stored info.
        PreferenceUtil.putString(MainApplication.getInstance(), infoKey, "");
    }

    /**
     * Reads preferences only while the cache is null. An empty value, or JSON that fromJson turns
     * into null, leaves the cache null, so the next call reads again. Any exception is swallowed
     * and null is returned.
     */
    public final VipInfo getInfo() {
        if (cachedInfo == null) {
            try {
                String vipseJsonStr = PreferenceUtil.getString(MainApplication.getInstance(), infoKey);
                if (!TextUtils.isEmpty(vipseJsonStr)) {
                    cachedInfo = VipInfo.Companion.fromJson(vipseJsonStr);
                }
            } catch (Exception ignored) {
                // 读取失败时保留空缓存
            }
        }
        return cachedInfo;
    }
}
