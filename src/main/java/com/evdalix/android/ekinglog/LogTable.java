package com.evdalix.android.ekinglog;

/**
 * Name of the log table and of its columns. The column names are the LogBean property names, so a
 * bean's map can be inserted as a row and a row map read back into a bean.
 */
public final class LogTable {
    public static final LogTable INSTANCE = new LogTable();

    private LogTable() {
    }

    public final String getTableName() {
        return "LogTable";
    }

    public final String getIdColumn() {
        return "_id";
    }

    public final String getAppIdColumn() {
        return "appID";
    }

    public final String getDeviceIdColumn() {
        return "deviceID";
    }

    public final String getAccountColumn() {
        return "account";
    }

    public final String getHostIpColumn() {
        return "hostIp";
    }

    public final String getLogTagColumn() {
        return "logTag";
    }

    public final String getFunctionNameColumn() {
        return "functionName";
    }

    public final String getLogTimestampColumn() {
        return "logTimestamp";
    }

    public final String getParametersColumn() {
        return "parameters";
    }

    public final String getRequestTimeColumn() {
        return "requestTime";
    }

    public final String getContentColumn() {
        return "content";
    }
}
