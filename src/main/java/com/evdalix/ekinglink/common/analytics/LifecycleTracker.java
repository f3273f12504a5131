/*
 * Activity lifecycle callbacks that keep ActivityStack in step with created and destroyed
 * activities. For each activity not marked with LifecycleMarker, it registers a local broadcast
 * receiver that finishes that activity on the kick-off action. It also forwards page creation,
 * resume and pause to VisitRecordReporter and the page tracker. Both stats flags copy
 * !AppConfig.hasLoadedConfig once, when the class loads. The two HashMaps are mutated only on
 * lifecycle callbacks.
 */
package com.evdalix.ekinglink.common.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.Toast;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ActivityStack;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.callback.MapAddressCallback;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticBean;
import com.drabera.mobile.android.frameworks.service.util.VisitRecordReporter;

import java.util.HashMap;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * 本地日志统计
     */
    public static final boolean localStatsEnabled = !AppConfig.hasLoadedConfig ;

    /**
     * 网络日志统计
     */
    public static final boolean networkStatsEnabled =  !AppConfig.hasLoadedConfig;
    /**
     * The two maps mirror each other: activityReceivers lets onActivityDestroyed find the
     * receiver, and receiverActivities lets a receiver find its activity. Entries are added and
     * removed together.
     */
    private HashMap<Activity, KickOffReceiver> activityReceivers = new HashMap<Activity, KickOffReceiver>();
    private HashMap<KickOffReceiver, Activity> receiverActivities = new HashMap<KickOffReceiver, Activity>();

    public LifecycleTracker() {

        // For each tracker record, it shows a debug toast only when the SHOW_STATISTIC_INFO
        // preference is true (default false). Page-entry events show "parent->page" at the top,
        // page-exit events show nothing, and any other event shows its name.
        GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().addListener(new MapAddressCallback() {
            @Override
            public void onResult(StatisticBean statisticBean) {

               final boolean showAnalytics =  PreferenceUtil.getBooleanPref(MainApplication.getInstance(),"SHOW_STATISTIC_INFO",false);
                if(showAnalytics) {

                    if ("页面进入".equals(statisticBean.getEvent())) {
                        ToastHelper.showToast(MainApplication.getInstance(), statisticBean.getParentPageId() + "->" + statisticBean.getPageId(), Toast.LENGTH_LONG, Gravity.TOP);
                    } else if ("页面退出".equals(statisticBean.getEvent())) {
                        // page exits are not shown
                    } else {
                        ToastHelper.getInstance().show(statisticBean.getEvent());
                    }
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every activity is pushed, including LifecycleMarker ones; only receiver registration is
        // skipped for those.
        ActivityStack.getInstance().pushActivity(activity);
        KickOffReceiver receiver = activityReceivers.get(activity);
        // The null check keeps a second onActivityCreated for the same instance from registering a
        // duplicate receiver.
        if ((receiver == null) && (isTrackable(activity))) {
            receiver = new KickOffReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.yuntongxun.Intent_ACTION_KICK_OFF");
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
            this.activityReceivers.put(activity, receiver);
            this.receiverActivities.put(receiver, activity);
        }
        try {

            // Activities that are not ACT_BaseRecord report an empty page name; reporter failures
            // are printed and do not block creation.
            VisitRecordReporter.getInstance(activity).onPageCreated(getPageName(activity));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (networkStatsEnabled) {

            //网络统计
            VisitRecordReporter.getInstance(activity).onPageResumed(getPageName(activity));
            GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().onActivityResumed(activity);

        } else if (localStatsEnabled) {

            //本地统计
            VisitRecordReporter.getInstance(activity).onPageResumed(getPageName(activity));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if (networkStatsEnabled) {

            //网络统计
            VisitRecordReporter.getInstance(activity).onPagePaused(getPageName(activity));
            GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().onActivityPaused(activity);

        } else if (localStatsEnabled) {

            //本地统计
            VisitRecordReporter.getInstance(activity).onPagePaused(getPageName(activity));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        ActivityStack.getInstance().removeActivity(activity);
        try {

            // Unregistering and removing both map entries happen together so neither map keeps a
            // stale Activity or receiver; any exception here is silently ignored.
            KickOffReceiver receiver = this.activityReceivers
                    .get(activity);
            if (receiver != null) {

                LocalBroadcastManager.getInstance(activity)
                        .unregisterReceiver(receiver);
                this.activityReceivers.remove(activity);
                this.receiverActivities.remove(receiver);
            }

        } catch (Exception e) {

        }

        if (networkStatsEnabled) {

            //网络统计
            GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().forgetActivity(activity);
        }
    }

    /**
     * 获取Activity标签
     */
    public String getPageName(Activity activity) {

        if (activity instanceof ACT_BaseRecord) {
            return ((ACT_BaseRecord) activity).getPageName();
        }
        return "";
    }

    /**
     * Returns false only for objects implementing LifecycleMarker, so any other object, Activity
     * or not, counts as trackable.
     */
    private boolean isTrackable(Object activity) {

        if (((activity instanceof LifecycleMarker))) {
            return false;
        }
        return true;
    }

    /**
     * Marker interface: activities implementing it get no kick-off receiver and are never finished
     * by one.
     */
    public interface LifecycleMarker {
    }

    /**
     * Both reportEvent overloads are no-ops when networkStatsEnabled is false.
     */
    public static void reportEvent(String name, String parent) {
        if (networkStatsEnabled)
            GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().sendRecord(name, parent);
    }

    public static void reportEvent(String name, String parentPageId, String event) {
        if (networkStatsEnabled)
            GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().sendTagged(name, parentPageId, event);
    }

    /**
     * Only type 1 is reported: each known platform name maps to a fixed label sent with an empty
     * parent. Unknown names and other types send nothing, and a null `to` with type 1 throws
     * NullPointerException from the string switch.
     */
    public static void trackShare(int type, String to) {

        if (type == 1) {
            switch (to) {

                case "WechatMoments":
                    reportEvent("选择微信朋友圈分享", "");
                    break;
                case "QQ":
                    reportEvent("选择QQ好友分享", "");
                    break;
                case "Email":
                    reportEvent("选择邮件分享", "");
                    break;
                case "ShortMessage":
                    reportEvent("选择短信分享", "");
                    break;
                case "Wechat":
                    reportEvent("选择微信好友分享", "");
                    break;
                case "SinaWeibo":
                    reportEvent("选择新浪微博分享", "");
                    break;
                case "QZone":
                    reportEvent("选择QQ空间分享", "");
                    break;
                case "WORKSOCIAL":
                    reportEvent("选择工作圈分享", "");
                    break;
                case "DOUDOU":
                    reportEvent("选择New.Do消息分享", "");
                    break;

            }
        }
    }

    class KickOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.yuntongxun.Intent_ACTION_KICK_OFF".equals(intent
                    .getAction())) {
                // When the delivered context is itself an Activity, it finishes that context (if
                // trackable) and returns without using the map. Otherwise it finishes the activity
                // this receiver was registered for.
                if ((context != null) && ((context instanceof Activity))) {
                    if (isTrackable(context)) {
                        ((Activity) context).finish();
                    }
                    return;
                }
                Activity act = receiverActivities
                        .get(this);
                if ((act != null) && (isTrackable(act))) {
                    act.finish();
                }
            }
        }
    }
}
