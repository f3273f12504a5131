/*
 * Turns logging calls into stored rows. logInfo, logError and logErrorAt pick a tag, log stamps
 * the current time, writeLog adds the manager's appID, deviceID, account and hostIp, saveRecord
 * wraps everything in a LogBean with an empty id, and saveBean inserts it through LogTableManager.
 * After each insert, the cached row count is compared with flushThreshold to decide whether to
 * call flush. The identity fields start as empty strings and can be changed at any time; each
 * record takes the values current when it is written.
 */
package com.evdalix.android.ekinglog;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogManager {
    /**
     * The pattern yyyy-MM-dd HH:mm:ss is formatted with Locale.CHINA, and because no time zone is
     * set, the JVM default zone applies.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Zero by default, which turns off the flush check in saveBean; any value of 1 or more turns
     * it on.
     */
    private int flushThreshold;
    private String appID;
    private String deviceID;
    private String account;
    private String hostIp;
    /**
     * Built in the constructor, which opens the shared database and reads the current row count.
     */
    private LogTableManager tableManager;

    public final SimpleDateFormat getDateFormat() {
        return this.dateFormat;
    }

    public final LogTableManager getTableManager() {
        return this.tableManager;
    }

    /**
     * Takes effect on the next saveBean. For example, with a threshold of 10 and 30 stored rows,
     * the next save reaches 31, which is at least 10, so it calls flush.
     */
    public final void setFlushThreshold(int flushThreshold) {
        this.flushThreshold = flushThreshold;
    }

    public final void setAppID(String appID) {
        Intrinsics.checkParameterIsNotNull(appID, "<set-?>");
        this.appID = appID;
    }

    public final void setDeviceID(String deviceID) {
        Intrinsics.checkParameterIsNotNull(deviceID, "<set-?>");
        this.deviceID = deviceID;
    }

    public final void setAccount(String account) {
        Intrinsics.checkParameterIsNotNull(account, "<set-?>");
        this.account = account;
    }

    public final void setHostIp(String hostIp) {
        Intrinsics.checkParameterIsNotNull(hostIp, "<set-?>");
        this.hostIp = hostIp;
    }

    public LogManager(Context ctx) {
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        this.appID = "";
        this.deviceID = "";
        this.account = "";
        this.hostIp = "";
        this.tableManager = new LogTableManager(ctx);
    }

    /**
     * saveBean calls this when the threshold is met; the class and the method are not final, so a
     * subclass can override it.
     */
    public void flush() {
    }

    public final void logError(String functionName, String parameters, String content) {
        Intrinsics.checkParameterIsNotNull(functionName, "functionName");
        Intrinsics.checkParameterIsNotNull(parameters, "parameters");
        Intrinsics.checkParameterIsNotNull(content, "content");
        // This variant has no request time and passes an empty string in its place.
        this.logErrorAt(functionName, parameters, "", content);
    }

    public final void logErrorAt(String functionName, String parameters, String requestTime, String content) {
        Intrinsics.checkParameterIsNotNull(functionName, "functionName");
        Intrinsics.checkParameterIsNotNull(parameters, "parameters");
        Intrinsics.checkParameterIsNotNull(requestTime, "requestTime");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.log("error", functionName, parameters, requestTime, content);
    }

    public final void logInfo(String functionName, String parameters, String requestTime, String content) {
        Intrinsics.checkParameterIsNotNull(functionName, "functionName");
        Intrinsics.checkParameterIsNotNull(parameters, "parameters");
        Intrinsics.checkParameterIsNotNull(requestTime, "requestTime");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.log("info", functionName, parameters, requestTime, content);
    }

    /**
     * Formats the current wall-clock time; a call 5 seconds past 14:03 yields a string ending in
     * "14:03:05". The method is public and not final, so a subclass can supply its own timestamps.
     */
    public String currentTimestamp() {
        String timestamp = this.dateFormat.format(new Date(System.currentTimeMillis()));
        Intrinsics.checkExpressionValueIsNotNull(timestamp, "fullFormatter.format(Dat\u2026tem.currentTimeMillis()))");
        return timestamp;
    }

    public final void log(String logTag, String functionName, String parameters, String requestTime, String content) {
        Intrinsics.checkParameterIsNotNull(logTag, "logTag");
        Intrinsics.checkParameterIsNotNull(functionName, "functionName");
        Intrinsics.checkParameterIsNotNull(parameters, "parameters");
        Intrinsics.checkParameterIsNotNull(requestTime, "requestTime");
        Intrinsics.checkParameterIsNotNull(content, "content");
        // The timestamp is taken here, when log is called, and is the same value that gets stored.
        this.writeLog(logTag, functionName, this.currentTimestamp(), parameters, requestTime, content);
    }

    public final void writeLog(String logTag, String functionName, String logTimestamp, String parameters, String requestTime, String content) {
        Intrinsics.checkParameterIsNotNull(logTag, "logTag");
        Intrinsics.checkParameterIsNotNull(functionName, "functionName");
        Intrinsics.checkParameterIsNotNull(logTimestamp, "logTimestamp");
        Intrinsics.checkParameterIsNotNull(parameters, "parameters");
        Intrinsics.checkParameterIsNotNull(requestTime, "requestTime");
        Intrinsics.checkParameterIsNotNull(content, "content");
        // The identity fields are read at this moment, so a later call such as setAccount does not
        // change records already saved.
        this.saveRecord(this.appID, this.deviceID, this.account, this.hostIp, logTag, functionName, logTimestamp, parameters, requestTime, content);
    }

    public final void saveRecord(String appID, String deviceID, String account, String hostIp, String logTag, String functionName, String logTimestamp, String parameters, String requestTime, String content) {
        Intrinsics.checkParameterIsNotNull(appID, "appID");
        Intrinsics.checkParameterIsNotNull(deviceID, "deviceID");
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(hostIp, "hostIp");
        Intrinsics.checkParameterIsNotNull(logTag, "logTag");
        Intrinsics.checkParameterIsNotNull(functionName, "functionName");
        Intrinsics.checkParameterIsNotNull(logTimestamp, "logTimestamp");
        Intrinsics.checkParameterIsNotNull(parameters, "parameters");
        Intrinsics.checkParameterIsNotNull(requestTime, "requestTime");
        Intrinsics.checkParameterIsNotNull(content, "content");
        // The empty _id is overwritten with a random UUID by LogTableManager.insert before the row
        // is written.
        this.saveBean(new LogBean("", appID, deviceID, account, hostIp, logTag, functionName, logTimestamp, parameters, requestTime, content));
    }

    public final void saveBean(LogBean logBean) {
        Intrinsics.checkParameterIsNotNull(logBean, "logBean");
        // insert raises the cached row count, so the check below already includes this record; for
        // example, a threshold of 100 with 99 stored rows triggers flush on this save.
        this.tableManager.insert(logBean);
        // flush once the stored row count reaches a positive threshold
        if (this.flushThreshold > 0 && this.tableManager.getRowCount() >= this.flushThreshold) {
            this.flush();
        }

    }
}
