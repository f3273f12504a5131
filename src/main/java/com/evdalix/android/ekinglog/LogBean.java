package com.evdalix.android.ekinglog;

import android.support.annotation.Keep;

import c.a.r;
import c.d.b.j;
import c.d.b.n;
import c.d.b.q;
import c.f.g;

import java.util.HashMap;
import java.util.Map;

/**
 * Log record whose eleven string fields all live in one map, so that map can be written as a table
 * row and a row map can be wrapped back into a bean.
 */
@Keep
public final class LogBean {
    /**
     * Position in this array is the index every accessor below uses, from 0 for _id to 10 for
     * content. Reordering or inserting entries without updating those indices makes a getter read
     * another field's entry.
     */
    static final g[] delegatedProperties = new g[]{(g) q.a(new n(q.a(LogBean.class), "_id", "get_id()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "appID", "getAppID()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "deviceID", "getDeviceID()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "account", "getAccount()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "hostIp", "getHostIp()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "logTag", "getLogTag()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "functionName", "getFunctionName()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "logTimestamp", "getLogTimestamp()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "parameters", "getParameters()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "requestTime", "getRequestTime()Ljava/lang/String;")), (g) q.a(new n(q.a(LogBean.class), "content", "getContent()Ljava/lang/String;"))};
    private Map<String, Object> map;
    private final Map _idDelegate;
    private final Map appIDDelegate;
    private final Map deviceIDDelegate;
    private final Map accountDelegate;
    private final Map hostIpDelegate;
    private final Map logTagDelegate;
    private final Map functionNameDelegate;
    private final Map logTimestampDelegate;
    private final Map parametersDelegate;
    private final Map requestTimeDelegate;
    private final Map contentDelegate;

    public final Map<String, Object> getMap() {
        return this.map;
    }

    public final void setMap(Map<String, Object> map) {
        j.b(map, "<set-?>");
        this.map = map;
    }

    /**
     * The map is kept as given, not copied. Setters write into the caller's map, and the caller's
     * later changes show up in the getters.
     */
    public LogBean(Map<String, Object> map) {
        j.b(map, "map");
        this.map = map;
        // All eleven delegates alias this one map and are fixed here. A later setMap changes what
        // getMap returns, but not what the accessors read and write.
        this._idDelegate = (Map)this.map;
        this.appIDDelegate = (Map)this.map;
        this.deviceIDDelegate = (Map)this.map;
        this.accountDelegate = (Map)this.map;
        this.hostIpDelegate = (Map)this.map;
        this.logTagDelegate = (Map)this.map;
        this.functionNameDelegate = (Map)this.map;
        this.logTimestampDelegate = (Map)this.map;
        this.parametersDelegate = (Map)this.map;
        this.requestTimeDelegate = (Map)this.map;
        this.contentDelegate = (Map)this.map;
    }

    /**
     * Starts from an empty map and sets all eleven fields, so a bean built here has an entry for
     * every property. LogManager passes an empty _id, which an insert replaces with a random UUID.
     */
    public LogBean(String _id, String appID, String deviceID, String account, String hostIp, String logTag, String functionName, String logTimestamp, String parameters, String requestTime, String content) {
        this(new HashMap());
        j.b(_id, "_id");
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
        this.set_id(_id);
        this.setAppID(appID);
        this.setDeviceID(deviceID);
        this.setAccount(account);
        this.setHostIp(hostIp);
        this.setLogTag(logTag);
        this.setFunctionName(functionName);
        this.setLogTimestamp(logTimestamp);
        this.setParameters(parameters);
        this.setRequestTime(requestTime);
        this.setContent(content);
    }

    public final String getAccount() {
        return (String)r.a(this.accountDelegate, delegatedProperties[3].f());
    }

    public final String getAppID() {
        return (String)r.a(this.appIDDelegate, delegatedProperties[1].f());
    }

    public final String getContent() {
        return (String)r.a(this.contentDelegate, delegatedProperties[10].f());
    }

    public final String getDeviceID() {
        return (String)r.a(this.deviceIDDelegate, delegatedProperties[2].f());
    }

    public final String getFunctionName() {
        return (String)r.a(this.functionNameDelegate, delegatedProperties[6].f());
    }

    public final String getHostIp() {
        return (String)r.a(this.hostIpDelegate, delegatedProperties[4].f());
    }

    public final String getLogTag() {
        return (String)r.a(this.logTagDelegate, delegatedProperties[5].f());
    }

    public final String getLogTimestamp() {
        return (String)r.a(this.logTimestampDelegate, delegatedProperties[7].f());
    }

    public final String getParameters() {
        return (String)r.a(this.parametersDelegate, delegatedProperties[8].f());
    }

    public final String getRequestTime() {
        return (String)r.a(this.requestTimeDelegate, delegatedProperties[9].f());
    }

    public final String get_id() {
        return (String)r.a(this._idDelegate, delegatedProperties[0].f());
    }

    /**
     * Setters put into the shared map, so the change is visible through getMap and is what an
     * insert writes as the row.
     */
    public final void setAccount(String value) {
        j.b(value, "<set-?>");
        this.accountDelegate.put(delegatedProperties[3].f(), value);
    }

    public final void setAppID(String value) {
        j.b(value, "<set-?>");
        this.appIDDelegate.put(delegatedProperties[1].f(), value);
    }

    public final void setContent(String value) {
        j.b(value, "<set-?>");
        this.contentDelegate.put(delegatedProperties[10].f(), value);
    }

    public final void setDeviceID(String value) {
        j.b(value, "<set-?>");
        this.deviceIDDelegate.put(delegatedProperties[2].f(), value);
    }

    public final void setFunctionName(String value) {
        j.b(value, "<set-?>");
        this.functionNameDelegate.put(delegatedProperties[6].f(), value);
    }

    public final void setHostIp(String value) {
        j.b(value, "<set-?>");
        this.hostIpDelegate.put(delegatedProperties[4].f(), value);
    }

    public final void setLogTag(String value) {
        j.b(value, "<set-?>");
        this.logTagDelegate.put(delegatedProperties[5].f(), value);
    }

    public final void setLogTimestamp(String value) {
        j.b(value, "<set-?>");
        this.logTimestampDelegate.put(delegatedProperties[7].f(), value);
    }

    public final void setParameters(String value) {
        j.b(value, "<set-?>");
        this.parametersDelegate.put(delegatedProperties[8].f(), value);
    }

    public final void setRequestTime(String value) {
        j.b(value, "<set-?>");
        this.requestTimeDelegate.put(delegatedProperties[9].f(), value);
    }

    public final void set_id(String value) {
        j.b(value, "<set-?>");
        this._idDelegate.put(delegatedProperties[0].f(), value);
    }
}
