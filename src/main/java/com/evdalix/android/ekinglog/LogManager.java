package com.evdalix.android.ekinglog;

import android.content.Context;

import c.d.b.j;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds log records from the configured identity fields and stores them through its own
 * LogTableManager. The class is open, and flush is the hook a subclass can override.
 */
public class LogManager {
    private SimpleDateFormat dateFormat;
    /**
     * Zero by default, which never triggers flush. Any value at or below zero disables it.
     */
    private int flushThreshold;
    private String appID;
    private String deviceID;
    private String account;
    private String hostIp;
    private LogTableManager tableManager;

    public final SimpleDateFormat getDateFormat() {
        return this.dateFormat;
    }

    public final LogTableManager getTableManager() {
        return this.tableManager;
    }

    public final void setFlushThreshold(int flushThreshold) {
        this.flushThreshold = flushThreshold;
    }

    public final void setAppID(String appID) {
        j.b(appID, "<set-?>");
        this.appID = appID;
    }

    public final void setDeviceID(String deviceID) {
        j.b(deviceID, "<set-?>");
        this.deviceID = deviceID;
    }

    public final void setAccount(String account) {
        j.b(account, "<set-?>");
        this.account = account;
    }

    public final void setHostIp(String hostIp) {
        j.b(hostIp, "<set-?>");
        this.hostIp = hostIp;
    }

    public LogManager(Context ctx) {
        j.b(ctx, "ctx");
        // Fixed-width numeric pattern in the default time zone with no zone marker, so timestamps
        // from one zone sort correctly as text. SimpleDateFormat is not thread-safe, and every
        // call to currentTimestamp shares this one formatter.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Empty until the setters run. Records saved before then store empty strings for these
        // four fields.
        this.appID = "";
        this.deviceID = "";
        this.account = "";
        this.hostIp = "";
        this.tableManager = new LogTableManager(ctx);
    }

    /**
     * Empty here. saveBean calls it once the row count reaches flushThreshold.
     */
    public void flush() {
    }

    public final void logError(String functionName, String parameters, String content) {
        j.b(functionName, "functionName");
        j.b(parameters, "parameters");
        j.b(content, "content");
        // Errors logged this way carry an empty requestTime.
        this.logErrorAt(functionName, parameters, "", content);
    }

    public final void logErrorAt(String functionName, String parameters, String requestTime, String content) {
        j.b(functionName, "functionName");
        j.b(parameters, "parameters");
        j.b(requestTime, "requestTime");
        j.b(content, "content");
        this.log("error", functionName, parameters, requestTime, content);
    }

    public final void logInfo(String functionName, String parameters, String requestTime, String content) {
        j.b(functionName, "functionName");
        j.b(parameters, "parameters");
        j.b(requestTime, "requestTime");
        j.b(content, "content");
        this.log("info", functionName, parameters, requestTime, content);
    }

    public String currentTimestamp() {
        String timestamp = this.dateFormat.format(new Date(System.currentTimeMillis()));
        j.a(timestamp, "fullFormatter.format(Dat\u2026tem.currentTimeMillis()))");
        return timestamp;
    }

    public final void log(String logTag, String functionName, String parameters, String requestTime, String content) {
        j.b(logTag, "logTag");
        j.b(functionName, "functionName");
        j.b(parameters, "parameters");
        j.b(requestTime, "requestTime");
        j.b(content, "content");
        // The timestamp is taken when log runs. Use writeLog to supply a different one.
        this.writeLog(logTag, functionName, this.currentTimestamp(), parameters, requestTime, content);
    }

    public final void writeLog(String logTag, String functionName, String logTimestamp, String parameters, String requestTime, String content) {
        j.b(logTag, "logTag");
        j.b(functionName, "functionName");
        j.b(logTimestamp, "logTimestamp");
        j.b(parameters, "parameters");
        j.b(requestTime, "requestTime");
        j.b(content, "content");
        this.saveRecord(this.appID, this.deviceID, this.account, this.hostIp, logTag, functionName, logTimestamp, parameters, requestTime, content);
    }

    public final void saveRecord(String appID, String deviceID, String account, String hostIp, String logTag, String functionName, String logTimestamp, String parameters, String requestTime, String content) {
        j.b(appID, "appID");
        j.b(deviceID, "deviceID");
        j.b(account, "account");
        j.b(hostIp, "hostIp");
        j.b(logTag, "logTag");
        j.b(functionName, "functionName");
        j.b(logTimestamp, "logTimestamp");
        j.b(parameters, "parameters");
        j.b(requestTime, "requestTime");
        j.b(content, "content");
        // The empty _id is a placeholder that insert overwrites with a random UUID.
        this.saveBean(new LogBean("", appID, deviceID, account, hostIp, logTag, functionName, logTimestamp, parameters, requestTime, content));
    }

    public final void saveBean(LogBean logBean) {
        j.b(logBean, "logBean");
        // insert raises rowCount first, so the check counts this record. rowCount only falls when
        // rows are deleted by id. With a threshold of 100, the 100th save flushes, and every later
        // save flushes again until deletions bring the count below 100.
        this.tableManager.insert(logBean);
        // flush once the stored row count reaches a positive threshold
        if (this.flushThreshold > 0 && this.tableManager.getRowCount() >= this.flushThreshold) {
            this.flush();
        }

    }
}
