/*
 * Tracks page visits and turns them into network calls and local record batches. The page
 * lifecycle methods decide when a module visit is submitted or confirmed through GKNetWorkUtil;
 * each pause schedules uploadTask on the handler, and a resume cancels it. If the task runs while
 * the app is in the background, it drains visit times, confirms the paused page and flushes the
 * file batch once at least 50 records are waiting. writeRecord and flushRecords share the lock on
 * this instance, so appends cannot interleave with reading, uploading and deleting the record
 * file.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evdalix.android.ekingutils.SystemServices;
import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.client.MainHandler;
import com.evdalix.net.util.ApiException;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.RequestBuilder;
import com.drabera.mobile.android.frameworks.service.response.ServiceListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends module-visit records to a local file and uploads them in batches. It also reports
 * page visits as the app moves between foreground and background.
 */
public class VisitRecordReporter {
    /**
     * Delay before uploadTask runs after a pause: 10 * 60 * 1000 = 600,000 ms, ten minutes.
     */
    public static int uploadDelayMs = 10 * 60 * 1000;
    private static VisitRecordReporter instance;
    private Context context = null;
    /**
     * Set by uploadTask when it finds the app in the background; the next cancelUpload then calls
     * forceSend once and clears it.
     */
    private boolean offline = false;

    /**
     * File-backed log created in the constructor; writeRecord appends to it, and flushRecords
     * uploads and clears it.
     */
    private ServiceListener recordLog;

    public Handler handler;

    /**
     * Page most recently submitted; it blocks a repeat submit of the same page.
     */
    private String lastPage = "";
    /**
     * Page last paused, kept so that resuming it does not submit a new record and so that
     * uploadTask can confirm it if the app stays in the background.
     */
    private String pausedPage = "";

    // 应用处于后台时上报访问记录
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // Checked when the task fires, not when it was scheduled, so a return to the
            // foreground in between skips all uploads.
            offline = !isForeground(context);
            if (offline) {
                drainRecords();
                if (!TextUtils.isEmpty(pausedPage)) {
                    confirmRecord(pausedPage);
                    // Cleared after confirming, so a later run does not confirm the same page
                    // again.
                    pausedPage = "";
                }
                flushIfNeeded(false);
            }
        }
    };

    private VisitRecordReporter(Context context) {
        this.context = context;
        this.recordLog = new DefaultRecordModuleTickCallback(this.context);
        this.handler = new MainHandler();
    }

    public static VisitRecordReporter getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and its application context is kept rather
            // than the caller's.
            instance = new VisitRecordReporter(context.getApplicationContext());
        }
        return instance;
    }

    public void onPageResumed(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            // No new record is submitted when returning with the paused page or the one
            // already submitted. pausedPage is cleared in every case with a non-empty page name.
            if (!pageName.equals(pausedPage) && !pageName.equals(lastPage)) {
                submitRecord(pageName);
                lastPage = pageName;
            }
            pausedPage = "";
        }
        // Runs even for an empty page name, so any pending background upload is always cancelled.
        cancelUpload();
    }

    public void onPagePaused(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            confirmRecord(pageName);
            // lastPage is cleared so that onPageCreated submits again for this same page
            // later.
            lastPage = "";
            pausedPage = pageName;
        }
        scheduleUpload();
    }

    public void onPageCreated(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            if (!pageName.equals(lastPage)) {
                submitRecord(pageName);
                lastPage = pageName;
            }
        }
    }

    /**
     * Removing first keeps a single pending task, so each pause restarts the full delay.
     */
    public void scheduleUpload() {
        handler.removeCallbacks(uploadTask);
        handler.postDelayed(uploadTask, uploadDelayMs);
    }

    public void cancelUpload() {
        handler.removeCallbacks(uploadTask);
        if (offline) {
            forceSend();
            offline = false;
        }
    }

    public void checkAppVersion(String appId, String version) {
        GKNetWorkUtil.getInstance(context).checkAppVersion(appId, version, new MessageListener() {
            @Override
            public void onMessage(String msg) {
                TraceLog.error("resultCallback:" + msg);
            }

            @Override
            public void onEvent(String code, String message, String detail) {
                TraceLog.error("resultCodeCallback:" + code + "-" + message + "-" + detail);
            }
        });
    }

    /**
     * Calls GKNetWorkUtil.checkInfo(true), printing and swallowing any exception; cancelUpload
     * uses it after a background period.
     */
    public void forceSend() {
        try {
            GKNetWorkUtil.getInstance(context).checkInfo(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listener callbacks are empty, so the outcome of updateVisitTime is ignored here.
     */
    public void drainRecords() {
        try {
            GKNetWorkUtil.getInstance(context).updateVisitTime(new MessageListener() {
                @Override
                public void onMessage(String msg) {
                }

                @Override
                public void onEvent(String code, String message, String detail) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * submitRecord and confirmRecord differ only in the GKNetWorkUtil call: addVisitModuleRecord
     * on entry to a page, and updateModuleVisitTime when the page is paused or confirmed by
     * uploadTask.
     */
    public void submitRecord(String moduleName) {
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onEvent(String code, String message, String detail) {
            }
        };
        try {
            GKNetWorkUtil.getInstance(context).addVisitModuleRecord(moduleName, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confirmRecord(String moduleName) {
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onEvent(String code, String message, String detail) {
            }
        };
        try {
            GKNetWorkUtil.getInstance(context).updateModuleVisitTime(moduleName, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportModule(String account, String moduleName) {
        // App id and version come from AppInfoProvider for this context; recordVisit then adds the
        // timestamp.
        String appId = AppInfoProvider.getInstance().getPackageName(context);
        String appVer = AppInfoProvider.getInstance().getAppVersion(context);
        recordVisit(account, appId, appVer, moduleName);
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void recordVisit(String account, String appid, String appVersion, String moduleName) {
        // The time comes from TimeSyncManager, so it follows the server-based clock once a sync
        // has finished, and device time before that.
        String visitTime = dateFormat.format(new Date(TimeSyncManager.getInstance().getCurrentTime()));
        writeRecord(account, appid, appVersion, moduleName, visitTime);
    }

    public void writeRecord(String account, String appid, String appVersion, String moduleName, String visitTime) {
        synchronized (this) {
            // Each call yields one Info element with AppID, Appver, ModuleName, VisitTime and
            // CreateAccount children, and the file holds these elements back to back.
            StringBuilder sb = new StringBuilder();
            sb.append("<Info>");
            {
                sb.append("<AppID>").append(appid).append("</AppID>");
                sb.append("<Appver>").append(appVersion).append("</Appver>");
                sb.append("<ModuleName>").append(moduleName).append("</ModuleName>");
                sb.append("<VisitTime>").append(visitTime).append("</VisitTime>");
                sb.append("<CreateAccount>").append(account).append("</CreateAccount>");
            }
            sb.append("</Info>");
            String info = sb.toString();
            if (recordLog != null) {
                // appendRecord appends the record to the log file. addRecordCount(1) raises the
                // stored count by one.
                recordLog.appendRecord(info);
                recordLog.addRecordCount(1);
            }
        }

    }

    public void flushIfNeeded(boolean forced) {
        if (!forced) {
            if (recordLog != null) {
                // An unforced flush happens only when the stored count has reached 50.
                if (recordLog.getRecordCount() >= 50) {
                    forced = true;
                }
            }
        }
        if (forced) {
            // flushRecords blocks on a network call, so here it runs on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    flushRecords();
                }
            }).start();
        }
    }

    public void flushRecords() {
        synchronized (this) {
            if (recordLog != null) {
                // readRecords closes the writer first, so the text read includes buffered records.
                String list = recordLog.readRecords();
                int recordCount = recordLog.getRecordCount();
                // An empty file with a nonzero stored count resets the counter, bringing the two
                // back in step and skipping the upload.
                if (TextUtils.isEmpty(list)) {
                    recordLog.reset();
                    recordCount = 0;
                }
                if (recordCount > 0) {
                    try {
                        // The whole file content, a run of Info elements, is sent as the List
                        // parameter of AddVisitModuleRecordList, and the reply is read
                        // synchronously.
                        RequestBuilder builder = RequestBuilder.create("AddVisitModuleRecordList").addParam("List", list);
                        String retVal = builder.executeSync(context, false);
                        if (!TextUtils.isEmpty(retVal)) {
                            String flag = DeviceUtils.extractTag(retVal, "VisitRecordID");
                            if (!TextUtils.isEmpty(flag)) {
                                int count = Integer.parseInt(flag);
                                // Because recordCount is positive here, any positive number in the
                                // VisitRecordID tag, for example 3 for a batch of 5, deletes the
                                // file and zeroes the counter; zero, a negative number or an empty
                                // tag keeps both for the next attempt.
                                if (count == recordCount || count > 0) {
                                    recordLog.deleteRecords();
                                    recordLog.reset();
                                }
                            }
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean isForeground(Context context) {
        return !isBackground(context);
    }

    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) SystemServices.lookupSystemService(context, Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, or when no running process matches the package name, the app
        // is treated as being in the foreground.
        if (activityManager == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND, including visible or service,
                // counts as background.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }
}
