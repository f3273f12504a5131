package com.drabera.mobile.android.frameworks.service.tracking;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evdalix.net.client.MainHandler;
import com.drabera.mobile.android.frameworks.service.util.MdmConfigLoader;
import com.drabera.mobile.android.frameworks.service.util.VisitRecordReporter;

import org.json.JSONObject;

import java.util.Set;

public class PageTracker extends PageTracker2 {

    private Activity currentActivity = null;
    private long activityStartTime = 0;
    private PageExitTask pendingExit = null;
    public Handler handler = new MainHandler();

    public void onActivityPaused(final Activity activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 同一页面在延迟时间内暂停时取消待记录任务，否则记录页面退出
                long currentTime = getCurrentTime();
                if (currentTime - activityStartTime < VisitRecordReporter.retryDelayMs && currentActivity == activity) {
                    handler.removeCallbacks(pendingExit);
                } else {
                    if (activity instanceof PageTrackable && ((PageTrackable)activity).shouldSkipExit()) {
                        return;
                    }
                    recordPageAt(activity, buildActivityParams(activity), "1", "", "", currentTime);
                }
            }
        }, 800);
    }

    public void onActivityResumed(final Activity activity) {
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
                    handler.postDelayed(pendingExit, VisitRecordReporter.retryDelayMs);
                } else {
                    if (activity instanceof PageTrackable
                            && ((PageTrackable)activity).shouldSkipEnter()) {
                        return;
                    }
                    recordLogAt(activity, "", "1", "", "", getCurrentTime());
                }
            }
        }, 800);
    }

    public void sendDelayed(final String sessionId, final String loginId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendRecord(sessionId, loginId);
            }
        }, 800);
    }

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
                    && ((PageTrackable)activity).shouldSkipEnter()) {
                return;
            }
            recordLogAt(activity, "", "1", "", "", enterTime);
        }
    }

    /**
     * Activity由于某种原因需要立即记录时
     */
    public void recordActivityNow(Activity activity) {
        recordEventAt(activity, buildActivityParams(activity), "", "", "", getCurrentTime());
    }

    public void recordActivity(Activity activity) {
        forgetPage(activity);
    }

    public void recordObject(Object object, String params, String customLoginId, String signature, String urlJpush) {
        trackPageEnterDirect(MdmConfigLoader.getInstance().getAccount(), object, params, customLoginId, "2", signature, urlJpush, getCurrentTime());
    }

    public void recordSimpleEvent(Object object, String loginId, String actionCode, String param) {
        trackPageExit(MdmConfigLoader.getInstance().getAccount(), object, loginId, "", "2", actionCode, param, getCurrentTime());
    }

    public void recordObject(Object object) {
        forgetPage(object);
    }

    public void recordEventAt(Object object, String params, String customLoginId, String signature, String urlJpush, long time) {
        sendEventAt(MdmConfigLoader.getInstance().getAccount(), object, params, customLoginId, signature, urlJpush, time);
    }

    public void recordPageAt(Object object, String params, String customLoginId, String signature, String urlJpush, long time) {
        sendPageAt(MdmConfigLoader.getInstance().getAccount(), object, params, customLoginId, signature, urlJpush, time);
    }

    public void recordLogAt(Object object, String params, String customLoginId, String s, String s1, long time) {
        sendLogAt(MdmConfigLoader.getInstance().getAccount(), object, params, customLoginId, s, s1, time);
    }

    public void sendEventAt (String context, Object object, String params, String customLoginId, String s1, String s2, long time) {
        String objectName = getObjectName(object);
        if (!TextUtils.isEmpty(objectName)) {
            trackPageEnter(context, object, objectName, params, customLoginId, s1, s2, time);
        }
    }

    public void sendPageAt (String context, Object object, String params, String customLoginId, String signature, String urlJpush, long time) {
        String objectName = getObjectName(object);
        if (!TextUtils.isEmpty(objectName)) {
            trackPageEnterDirect(context, object, objectName, params, customLoginId, signature, urlJpush, time);
        }
    }

    public void sendLogAt (String context, Object object, String params, String customLoginId, String signature, String urlJpush, long time) {
        String objectName = getObjectName(object);
        if (!TextUtils.isEmpty(objectName)) {
            trackPageExit(context, object, objectName, params, customLoginId, signature, urlJpush, time);
        }
    }

    public void sendRecord(String sessionId, String loginId) {
        super.trackEvent(MdmConfigLoader.getInstance().getAccount(), sessionId, loginId);
    }

    public void sendTagged(String loginId, String tag, String msg) {
        super.trackAction(MdmConfigLoader.getInstance().getAccount(), msg, loginId, tag);
    }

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
