/*
 * Extends LogManager to tag entries by source and upload stored rows to the server. Entries get
 * prefixes N_, H_ or C_, and HTTP entries for SaveLogToRedis are dropped so the upload call does
 * not log itself. flush runs the base flush and, once InitHelper allows, flushPendingLogs reads
 * every stored row, groups them by app and device, sorts each group and sends batches of at most
 * 60. uploadLogs builds the XML for a batch, deletes its rows and inserts them again unless the
 * server replies with ErrorCode 0.
 */
package com.evdalix.ekinglink.log;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.ekinglog.LogBean;
import com.evdalix.android.ekinglog.LogManager;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.session.InitHelper;
import com.evdalix.ekinglink.util.ArchiveUtils;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.service.util.TimeSyncManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DDLogManager extends LogManager {

    /**
     * 日志管理类的单例管理
     */
    private static DDLogManager instance;

    /**
     * Null until Companion.getInstance first creates it.
     */
    public static final DDLogManager getInstance() {
        return instance;
    }

    public static final void setInstance(DDLogManager instance) {
        DDLogManager.instance = instance;
    }

    public DDLogManager() {
        this(MainApplication.getInstance());
    }

    public DDLogManager(Context ctx) {
        super(ctx);
    }

    public final void logNative(String functionName, String parameters, String content) {
        logError("N_" + functionName, parameters, content);
    }

    public final void logHttpCall(String functionName, String parameters, String requestTime, String content) {
        if (!TextUtils.equals(functionName, "SaveLogToRedis")) {
            logInfo("H_" + functionName, parameters, requestTime, content);
        }
    }

    public final void logHttpResult(String functionName, String parameters, String requestTime, String content) {
        if (!TextUtils.equals(functionName, "SaveLogToRedis")) {
            logErrorAt("H_" + functionName, parameters, requestTime, content);
        }
    }

    public final void logClient(String functionName, String parameters, String content) {
        logError("C_" + functionName, parameters, content);
    }

    public final void info(String content) {
        log("info", "C_", "", "", content);
    }

    public final void warn(String content) {
        log("warn", "C_", "", "", content);
    }

    @Override
    public String currentTimestamp() {
        // Timestamps use TimeSyncManager's time rather than the device clock.
        return getDateFormat().format(new Date(TimeSyncManager.getInstance().getCurrentTime()));
    }

    @Override
    public void flush() {
        super.flush();
        // Stored rows stay in the table until InitHelper reports it can be used.
        if (InitHelper.getInstance().canUse()) {
            flushPendingLogs();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the instance lazily and sets the flush threshold and app id once. Synchronized
         * on the companion.
         */
        public final synchronized DDLogManager getInstance() {
            if (DDLogManager.getInstance() == null) {
                DDLogManager.setInstance(new DDLogManager());
                DDLogManager manager = DDLogManager.getInstance();
                // REPORT_SIZE, 50, is the threshold handed to the base class.
                manager.setFlushThreshold(REPORT_SIZE);
                manager = DDLogManager.getInstance();
                String appId = AppInfoProvider.getInstance().getPackageName(MainApplication.getInstance());
                manager.setAppID(appId);
            }

            return DDLogManager.getInstance();
        }
    }

    private static final int REPORT_SIZE = 50;
    /**
     * Guards against starting a second pass while one runs; the method is also synchronized.
     */
    private boolean flushing;
    public static final DDLogManager.Companion Companion = new DDLogManager.Companion();


    public final synchronized void flushPendingLogs() {
        if (!this.flushing) {
            this.flushing = true;
            Iterable<LogBean> logs = this.getTableManager().queryAll();
            Map<String, List<LogBean>> groups = new LinkedHashMap<>();
            for (LogBean item : logs) {
                // Rows sharing app id and device id land in one group; LinkedHashMap keeps groups
                // in first-seen order.
                String key = String.valueOf(item.getAppID()) + item.getDeviceID();
                List<LogBean> list = groups.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    groups.put(key, list);
                }
                list.add(item);
            }

            for (Map.Entry<String, List<LogBean>> entry : groups.entrySet()) {
                // Sorting by account plus host keeps rows of one account and host next to each
                // other, so each batch holds as few such groups as possible.
                entry.setValue((List) kotlin.collections.CollectionsKt.sortedWith((Iterable) entry.getValue(), (Comparator) new LogBeanComparator()));
                // 每次最多上传60条
                int from = 0;
                while (true) {
                    // Splits a group into batches of 60, e.g. 130 rows are sent as 0–60, 60–120
                    // and 120–130.
                    int to = Math.min(from + 60, entry.getValue().size());
                    this.uploadLogs(entry.getValue().subList(from, to));
                    if (to >= entry.getValue().size()) {
                        break;
                    }
                    from = to;
                }
            }

            this.flushing = false;
        }
    }

    public final void uploadLogs(final List<LogBean> logBeanList) {
        if (!logBeanList.isEmpty()) {
            StringBuilder xmlBuilder = new StringBuilder();
            // AppId and DeviceID come from the first row, which holds for the whole batch since
            // flushPendingLogs groups by both.
            LogBean bean = logBeanList.get(0);
            xmlBuilder.append("<Log>" +
                    "<AppId>" + bean.getAppID() + "</AppId>" +
                    "<DeviceID>" + bean.getDeviceID() + "</DeviceID>" +
                    "<LogInfoList>");

            Map<String, List<LogBean>> groups = new LinkedHashMap<>();
            for (LogBean item : logBeanList) {
                String key = String.valueOf(item.getAccount()) + item.getHostIp();
                List<LogBean> list = groups.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    groups.put(key, list);
                }
                list.add(item);
            }

            for (Map.Entry<String, List<LogBean>> entry : groups.entrySet()) {
                bean = entry.getValue().get(0);
                xmlBuilder.append("<Account>" + bean.getAccount() + "</Account>");
                xmlBuilder.append("<Host>" + bean.getHostIp() + "</Host>");

                for (LogBean logBean : entry.getValue()) {
                    // Parameters and content are gzip-encoded, and angle brackets in the function
                    // name are replaced so they cannot close XML tags.
                    String parameters = ArchiveUtils.gzipEncode(logBean.getParameters());
                    String content = ArchiveUtils.gzipEncode(logBean.getContent());
                    String functionName = logBean.getFunctionName().replace("<", "@lt;").replace(">", "@gt;");
                    xmlBuilder.append("<LogInfo>");
                    xmlBuilder.append("<Tag>" + logBean.getLogTag() + "</Tag>");
                    xmlBuilder.append("<FunctionName>" + functionName + "</FunctionName>");
                    xmlBuilder.append("<Timestamp>" + logBean.getLogTimestamp() + "</Timestamp>");
                    xmlBuilder.append("<LogParameters>" + parameters + "</LogParameters>");
                    xmlBuilder.append("<RequestTime>" + logBean.getRequestTime() + "</RequestTime>");
                    xmlBuilder.append("<Content>" + content + "</Content>");
                    xmlBuilder.append("</LogInfo>");
                }
            }

            xmlBuilder.append("</LogInfoList>" + "</Log>");
            // Rows leave the table before sending, and the callbacks put them back on failure, so
            // a flush started meanwhile does not send them twice.
            getTableManager().deleteByIds(logBeanList);
            // Sent with the method name that logHttpCall and logHttpResult ignore, so this call
            // leaves no log entries.
            NetRequest.create("SaveLogToRedis").addParam("xmlLog", DeviceUtils.wrapCdataIfAbsent(xmlBuilder.toString()))
                    .execute(MainApplication.getInstance(), false, new MessageListener() {
                @Override
                public void onMessage(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        // Only ErrorCode "0" counts as delivered; an empty reply or any other code
                        // restores the batch.
                        if ("0".equals(DeviceUtils.extractTag(response, "ErrorCode"))) {
                            return;
                        }
                    }
                    getTableManager().insertAll(logBeanList);
                }

                @Override
                public void onEvent(String event, String message, String exception) {
                    // A network event also restores the batch for the next flush.
                    getTableManager().insertAll(logBeanList);
                }
            });
        }
    }
}
