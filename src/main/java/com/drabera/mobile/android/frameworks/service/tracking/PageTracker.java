/*
 * Records page enter and exit events and ad hoc events on top of EventRecorder. Each event carries
 * a per-session UUID and a sequence number that the recordEventFull override raises after every
 * saved record. The two enter methods keep the last entered page in currentPage and a from-page id
 * per object hash in pageIds for the parent-page field. Activity resume and pause calls are
 * handled on a Handler after 800 ms, and a background pause postpones the exit so a quick return
 * cancels it.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evdalix.net.client.MainHandler;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticPageId;
import com.drabera.mobile.android.frameworks.service.util.MdmConfigLoader;
import com.drabera.mobile.android.frameworks.service.util.VisitRecordReporter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 页面跟踪：记录“页面进入”事时件，考虑到前后一段事件是个对儿
 *          因此在进入一个页面时，需要保存此页面的“事件Id”，
 *          以便将来调用离开此页面时使用。
 *          如果没有使用 trackPageEnter 导致无需保存“事件Id”
 *          可以直接调用 trackPageEnterDirect，省掉由哈希表
 *          保存页面Id的过程。
 *
 */
public class PageTracker extends EventRecorder {

    /** 当前页页面Id */
    private StatisticPageId currentPage = null;
    /** 保存页面上次退出时的Id，用于本次页面进入时 */
    private Map<String, String> pageIds = new HashMap<String, String>();
    /**
     * Sent in the loginId position of every event; empty until setAppId is called.
     */
    private String appId = "";
    /** 当前用户的会话Id */
    private String sessionId = "";
    /** 当前用户本次会话的当前顺序 */
    private int sequence = 1;

    /**
     * Each initialize call also starts a new session, so events before and after it get different
     * session ids.
     */
    @Override
    public void initialize(Context context) {
        super.initialize(context);
        resetSession();
    }

    /**
     * After this, the next event gets orderTicker 1; reporting is switched off through the
     * inherited setReportEnabled.
     */
    public void resetSession() {
        sessionId = UUID.randomUUID().toString();
        sequence = 1;
        setReportEnabled(false);
    }

    public void setAppId(String value) {
        this.appId = value;
    }

    /**
     * 页面进入，返回本次页面的Id
     * @param userAccount 用户账号
     * @param object   用于取得页面Id（对象的哈希编号）
     * @param moduleId 页面的模块编号
     * @param page     页面名称
     * @param type     页面类别（1(行内应用)，2(其它应用)，3(轻应用目录)，0或其它(其它页面)）
     * @param lightAppId      轻应用Id      （来自轻应用平台的参数）
     * @param lightAppVersion 轻应用Version （来自轻应用平台的参数）
     * @param currentTime     事件时间
     */
    public void trackPageEnter(String userAccount, Object object, String moduleId, String page,
                               String type, String lightAppId, String lightAppVersion, long currentTime) {
        if (this.currentPage != null) {
            if (this.currentPage == object && this.currentPage.getPageId().equals(moduleId)) {
                return;
            }
        }
        StatisticPageId statisticPageId = new StatisticPageId(object, moduleId, type, lightAppId, lightAppVersion);
        // 查找此“页面跟对象”所对应的页面跟
        String pageIdFrom = pageIds.get("" + statisticPageId.getPage().hashCode());
        // With no stored from-id, the previous page, if any, is closed first and its own stored
        // from-id is carried over. Example starting at sequence 1: the exit is saved with
        // orderTicker 1, the enter with 2, and sequence ends at 3.
        if (pageIdFrom == null) {
            pageIdFrom = "";
            if (this.currentPage != null) {
                // 当前页退出
                this.recordEvent(userAccount, sessionId, appId, sequence + "",
                        this.currentPage.getPageId(), "", "页面退出",
                        page, this.currentPage.getType(), this.currentPage.getLightAppId(), this.currentPage.getLightAppVersion(), currentTime);
                // 找到“上一页”的“从哪个页面跳过来的”的页面Id，用来填入下一页面请的“从哪个页面跳过来”
                pageIdFrom = pageIds.get("" + this.currentPage.getPage().hashCode());
                // A previous page with no stored entry contributes an empty from-id.
                if (pageIdFrom == null) {
                    pageIdFrom = "";
                }
            }
        }
        // 为“当前页面”设置此
        this.pageIds.put("" + object.hashCode(), pageIdFrom);
        // 跳入下一页的进入事件
        this.recordEvent(userAccount, sessionId, appId, sequence + "", moduleId, pageIdFrom, "页面进入",
                page, type, lightAppId, lightAppVersion, currentTime);
        // 记录“上一页”页面Id及页面对象，用于再下一页时计算本页退出事件时使用
        this.currentPage = new StatisticPageId(object, moduleId, type, lightAppId, lightAppVersion);
    }

    /**
     * 页面进入，但因为已经记录了“每个页面进入”时的“从哪个页面进入”
     * 所以不需要在内存中记录“页面id --> 从页面id”，直接在进入时就
     * 为此页面的“入口id”进行设置
     * @param userAccount 用户账号
     * @param object   用于取得页面Id（对象的哈希编号）
     * @param moduleId 页面的模块编号
     * @param page     页面名称
     * @param type     页面类别（1(行内应用)，2(其它应用)，3(轻应用目录)，0或其它(其它页面)）
     * @param lightAppId      轻应用Id      （来自轻应用平台的参数）
     * @param lightAppVersion 轻应用Version （来自轻应用平台的参数）
     * @param currentTime     事件时间
     */
    public void trackPageEnterDirect(String userAccount, Object object, String moduleId, String page,
                                     String type, String lightAppId, String lightAppVersion, long currentTime) {
        if (this.currentPage != null) {
            if (this.currentPage == object && this.currentPage.getPageId().equals(moduleId)) {
                return;
            }
        }
        StatisticPageId statisticPageId = new StatisticPageId(object, moduleId, type, lightAppId, lightAppVersion);
        // 查找此“页面跟对象”所对应的页面跟
        String pageIdFrom = pageIds.get("" + statisticPageId.getPage().hashCode());
        // Differs from trackPageEnter here: no exit event is written, and the from-id is the
        // previous page's own id rather than its stored from-id.
        if (pageIdFrom == null) {
            pageIdFrom = "";
            if (this.currentPage != null) {
                // 当前页就是“本页从哪个页过来的”
                pageIdFrom = this.currentPage.getPageId();
            }
        }
        // 为“当前页面”设置此
        this.pageIds.put("" + object.hashCode(), pageIdFrom);
        // 跳入下一页的进入事件
        this.recordEvent(userAccount, sessionId, appId, sequence + "", moduleId, pageIdFrom, "页面进入",
                page, type, lightAppId, lightAppVersion, currentTime);
        // 记录“上一页”页面Id及页面对象，用于再下一页时计算本页退出事件时使用
        this.currentPage = new StatisticPageId(object, moduleId, type, lightAppId, lightAppVersion);
    }

    /**
     * 事件跟
     * @param userAccount 用户账号
     * @param moduleId  事件的模块编号
     * @param page      事件名称
     * */
    public void trackEvent(String userAccount, String moduleId, String page) {
        // Attaches the event to the current page, reusing its id, type and light-app values, or
        // empty strings when none was entered; moduleId fills the event position and page the
        // params position, which is hex-encoded. The time is read now, not passed in.
        this.recordEvent(userAccount, sessionId, appId, sequence + "", this.currentPage != null ? this.currentPage.getPageId() : "", "",
                moduleId, page, this.currentPage != null ? this.currentPage.getType() : "", this.currentPage != null ? this.currentPage.getLightAppId() : "",
                this.currentPage != null ? this.currentPage.getLightAppVersion() : "", getCurrentTime());
    }

    /**
     * 动作跟
     * @param userAccount 用户账号
     * @param moduleId  动作的模块编号
     * @param page      动作名称
     * @param type      动作类别（1：页面事件，2：业务事件，3：其它类别，0：异常事件）
     * */
    public void trackAction(String userAccount, String moduleId, String page, String type) {
        // The positions differ from trackEvent: moduleId, with null made empty, is the page field,
        // page is the event name, type goes in the params position and is hex-encoded, and the
        // type field is fixed to 1 with empty light-app values.
        this.recordEvent(userAccount, sessionId, appId, sequence + "", moduleId != null ? moduleId : "", "",
                page, type, "1", "", "", getCurrentTime());
    }

    /**
     * 页面退出
     * @param userAccount 用户账号
     * @param object   用于取得页面Id（对象的哈希编号）
     * @param moduleId 页面的模块编号
     * @param page     页面名称
     * @param type     页面类别（1(行内应用)，2(其它应用)，3(轻应用目录)，0或其它(其它页面)）
     * @param lightAppId      轻应用Id      （来自轻应用平台的参数）
     * @param lightAppVersion 轻应用Version （来自轻应用平台的参数）
     * @param currentTime     事件时间
     */
    public void trackPageExit(String userAccount, Object object, String moduleId, String page,
                              String type, String lightAppId, String lightAppVersion, long currentTime) {
        // Writes only the exit record; object is not read, and neither currentPage nor pageIds
        // changes.
        this.recordEvent(userAccount, sessionId, appId, sequence + "", moduleId,
                "", "页面退出", page, type, lightAppId, lightAppVersion, currentTime);
    }

    /**
     * 将此页面的Id从Map删除，用于关闭某页面，而未预先调用退出事件时使用
     * 调用此方法后，再关闭时，不再调用页面退出
     * @param object 页面对象
     */
    public void forgetPage(Object object) {
        // Keys are the decimal text of the object's hashCode, matching the put in both enter
        // methods; a null object is ignored.
        if (object != null) {
            pageIds.remove("" + object.hashCode());
        }
    }

    /**
     * recordEvent reaches this override too, so every record saved through this object raises
     * sequence after saving, giving consecutive orderTicker values within a session.
     */
    @Override
    public void recordEventFull(String deviceId, String appId, String appVersion, String userAccount,
                       String sessionId, String loginId, String timeTicker, String orderTicker,
                       String pageId, String parentPageId, String event,
                       String params, String type, String lightAppId, String lightAppVersion) {
        super.recordEventFull(deviceId, appId, appVersion, userAccount, sessionId, loginId, timeTicker, orderTicker,
                              pageId, parentPageId, event, params, type, lightAppId, lightAppVersion);
        this.sequence++;
    }

    /**
     * State for the pause-then-resume check: the activity paused in the background, the time of
     * that pause and the exit task scheduled for it.
     */
    private Activity currentActivity = null;
    private long activityStartTime = 0;
    private PageExitTask pendingExit = null;
    /**
     * All delayed posts go through this one handler, and removeCallbacks only cancels exit tasks
     * that were posted here.
     */
    public Handler handler = new MainHandler();

    /**
     * Checked 800 ms after the call: a resume of the same activity less than uploadDelayMs after
     * its background pause cancels the pending exit and writes no enter. Any other resume writes
     * an enter through trackPageEnterDirect with type 1, unless the activity asks to skip it.
     * activityStartTime starts at 0, so before any background pause the gap is large and an enter
     * is written.
     */
    public void onActivityResumed(final Activity activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 同一页面在延迟时间内恢复时取消待记录的页面退出，否则记录页面进入
                long currentTime = getCurrentTime();
                if (currentTime - activityStartTime < VisitRecordReporter.uploadDelayMs && currentActivity == activity) {
                    handler.removeCallbacks(pendingExit);
                    currentActivity = null;
                } else {
                    if (activity instanceof PageTrackable && ((PageTrackable)activity).shouldSkipEnter()) {
                        return;
                    }
                    recordPageAt(activity, buildActivityParams(activity), "1", "", "", currentTime);
                }
            }
        }, 800);
    }

    /**
     * When VisitRecordReporter reports the app in the background, the exit is postponed by
     * uploadDelayMs and stamped with the pause time; otherwise the exit is written right away with
     * the current time, unless the activity asks to skip it.
     */
    public void onActivityPaused(final Activity activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 处理 onResume 时记录页面 ，处理 onPause 中记录页面耗时
                boolean isBackground = VisitRecordReporter.isBackground(activity);
                if (isBackground) {
                    currentActivity = activity;
                    activityStartTime = getCurrentTime();
                    pendingExit = new PageExitTask(currentActivity, activityStartTime);
                    //用于计算页面访问耗时
                    handler.postDelayed(pendingExit, VisitRecordReporter.uploadDelayMs);
                } else {
                    if (activity instanceof PageTrackable
                            && ((PageTrackable)activity).shouldSkipExit()) {
                        return;
                    }
                    recordLogAt(activity, "", "1", "", "", getCurrentTime());
                }
            }
        }, 800);
    }

    /**
     * Delays sendRecord by 800 ms, so the event takes whichever page is current when it runs.
     */
    public void sendDelayed(final String moduleId, final String page) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendRecord(moduleId, page);
            }
        }, 800);
    }

    /**
     * Writes the postponed exit with the pause time captured at construction, not the time it
     * runs; onActivityResumed cancels it through removeCallbacks.
     */
    private class PageExitTask implements Runnable {
        private Activity activity;
        private long enterTime;
        public PageExitTask(Activity activity, long enterTime) {
            this.activity = activity;
            this.enterTime = enterTime;
        }
        @Override
        public void run() {
            if (activity instanceof PageTrackable
                    && ((PageTrackable)activity).shouldSkipExit()) {
                return;
            }
            recordLogAt(activity, "", "1", "", "", enterTime);
        }
    }

    /**
     * Activity由于某种原因需要立即记录时
     */
    public void recordActivityNow(Activity activity) {
        // Goes through sendEventAt and so trackPageEnter, which also writes an exit for the
        // previous page when this activity has no stored from-id; the type is left empty.
        recordEventAt(activity, buildActivityParams(activity), "", "", "", getCurrentTime());
    }

    public void forgetActivity(Activity activity) {
        forgetPage(activity);
    }

    public void recordObject(Object object, String moduleId, String page, String lightAppId, String lightAppVersion) {
        // Enters the object as a page with type 2 without closing the previous page.
        trackPageEnterDirect(MdmConfigLoader.getInstance().getAccount(), object, moduleId, page, "2", lightAppId, lightAppVersion, getCurrentTime());
    }

    public void recordSimpleEvent(Object object, String moduleId, String lightAppId, String lightAppVersion) {
        // Writes a page exit for the object with an empty page name and type 2.
        trackPageExit(MdmConfigLoader.getInstance().getAccount(), object, moduleId, "", "2", lightAppId, lightAppVersion, getCurrentTime());
    }

    public void forgetObject(Object object) {
        forgetPage(object);
    }

    /**
     * The three record...At methods add the current MDM account and pass on to sendEventAt,
     * sendPageAt and sendLogAt, which lead to trackPageEnter, trackPageEnterDirect and
     * trackPageExit in that order.
     */
    public void recordEventAt(Object object, String page, String type, String lightAppId, String lightAppVersion, long time) {
        sendEventAt(MdmConfigLoader.getInstance().getAccount(), object, page, type, lightAppId, lightAppVersion, time);
    }

    public void recordPageAt(Object object, String page, String type, String lightAppId, String lightAppVersion, long time) {
        sendPageAt(MdmConfigLoader.getInstance().getAccount(), object, page, type, lightAppId, lightAppVersion, time);
    }

    public void recordLogAt(Object object, String page, String type, String lightAppId, String lightAppVersion, long time) {
        sendLogAt(MdmConfigLoader.getInstance().getAccount(), object, page, type, lightAppId, lightAppVersion, time);
    }

    public void sendEventAt (String userAccount, Object object, String page, String type, String lightAppId, String lightAppVersion, long time) {
        // The object's name serves as module id, and no record is written when no name is found,
        // as for a null object.
        String objectName = getObjectName(object);
        if (!TextUtils.isEmpty(objectName)) {
            trackPageEnter(userAccount, object, objectName, page, type, lightAppId, lightAppVersion, time);
        }
    }

    public void sendPageAt (String userAccount, Object object, String page, String type, String lightAppId, String lightAppVersion, long time) {
        String objectName = getObjectName(object);
        if (!TextUtils.isEmpty(objectName)) {
            trackPageEnterDirect(userAccount, object, objectName, page, type, lightAppId, lightAppVersion, time);
        }
    }

    public void sendLogAt (String userAccount, Object object, String page, String type, String lightAppId, String lightAppVersion, long time) {
        String objectName = getObjectName(object);
        if (!TextUtils.isEmpty(objectName)) {
            trackPageExit(userAccount, object, objectName, page, type, lightAppId, lightAppVersion, time);
        }
    }

    public void sendRecord(String moduleId, String page) {
        trackEvent(MdmConfigLoader.getInstance().getAccount(), moduleId, page);
    }

    public void sendTagged(String page, String type, String moduleId) {
        trackAction(MdmConfigLoader.getInstance().getAccount(), moduleId, page, type);
    }

    /**
     * A non-empty PageInfo name takes priority, otherwise the simple class name is used, which is
     * empty for an anonymous class, so such an object produces no record.
     */
    public String getObjectName(Object object) {
        String objectName = "";
        if (object != null) {
            if (object instanceof PageInfo) {
                objectName = ((PageInfo)object).getPageName();
            }
            if (TextUtils.isEmpty(objectName)) {
                objectName = object.getClass().getSimpleName();
            }
        }
        return objectName;
    }

    /**
     * A PageInfo supplies its own text as is; otherwise the intent extras are copied into a JSON
     * object, so extras id=5 give {"id":5}. An exception while copying is printed and the keys
     * copied so far are kept; activity must be non-null.
     */
    public String buildActivityParams(Activity activity) {
        String params = "";
        if (activity instanceof PageInfo) {
            params = ((PageInfo)activity).getPageParams();
        } else {
            JSONObject jsonDataObject = new JSONObject();
            try {
                if (activity.getIntent() != null) {
                    Bundle bundle = activity.getIntent().getExtras();
                    if (bundle != null) {
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            jsonDataObject.put(key, bundle.get(key));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params = jsonDataObject.toString();
        }
        return params;
    }
}
