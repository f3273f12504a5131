/*
 * Holds one log record as a string-keyed map and exposes eleven String properties that read and
 * write entries in it, each keyed by the property's own name. The delegatedProperties array
 * supplies those names by index, every delegate field points at the same map, getters read through
 * Kotlin's getOrImplicitDefaultNullable and setters put into the map. LogTableManager inserts a
 * bean by converting this map into column values, and RowToBeanMapper builds beans directly from
 * row maps.
 */
package com.evdalix.android.ekinglog;

import android.support.annotation.Keep;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Keep stops Android shrinking tools from removing or renaming this class and its members.
 */
@Keep
public final class LogBean {
    /**
     * Property references in fixed order: 0 _id, 1 appID, 2 deviceID, 3 account, 4 hostIp, 5
     * logTag, 6 functionName, 7 logTimestamp, 8 parameters, 9 requestTime, 10 content. Only
     * getName() is used, so an index yields its property's map key; for example, index 5 gives
     * "logTag". A getter or setter using the wrong index would read or write another field's
     * entry.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "_id", "get_id()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "appID", "getAppID()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "deviceID", "getDeviceID()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "account", "getAccount()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "hostIp", "getHostIp()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "logTag", "getLogTag()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "functionName", "getFunctionName()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "logTimestamp", "getLogTimestamp()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "parameters", "getParameters()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "requestTime", "getRequestTime()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogBean.class), "content", "getContent()Ljava/lang/String;"))};
    /**
     * Backing store for every property, keyed by the names in delegatedProperties; values are
     * expected to be Strings, because every getter casts to String.
     */
    private Map<String, Object> map;
    /**
     * Each delegate field holds the same map object that map held at construction, and the
     * accessors go through these fields rather than through map.
     */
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

    /**
     * Replacing the map does not move the delegate fields, so the property getters and setters
     * keep using the map given to the constructor while getMap returns the new one.
     */
    public final void setMap(Map<String, Object> map) {
        Intrinsics.checkParameterIsNotNull(map, "<set-?>");
        this.map = map;
    }

    /**
     * Wraps the given map without copying it, so property writes show up in the caller's map and
     * the reverse; a missing key is noticed only when its getter is called.
     */
    public LogBean(Map<String, Object> map) {
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.map = map;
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
     * Starts from an empty HashMap and puts each of the eleven non-null arguments under its
     * property name, so every key is present and every getter succeeds.
     */
    public LogBean(String _id, String appID, String deviceID, String account, String hostIp, String logTag, String functionName, String logTimestamp, String parameters, String requestTime, String content) {
        this(new HashMap());
        Intrinsics.checkParameterIsNotNull(_id, "_id");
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
        // After these puts the map holds exactly eleven entries, for example "_id" mapped to the
        // _id argument and "content" mapped to the content argument.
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
        // getOrImplicitDefaultNullable returns the stored value, or null if the key maps to null,
        // and throws NoSuchElementException if the key is absent; a stored value of another type
        // fails the String cast.
        return (String)MapsKt.getOrImplicitDefaultNullable(this.accountDelegate, delegatedProperties[3].getName());
    }

    public final String getAppID() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.appIDDelegate, delegatedProperties[1].getName());
    }

    public final String getContent() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.contentDelegate, delegatedProperties[10].getName());
    }

    public final String getDeviceID() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.deviceIDDelegate, delegatedProperties[2].getName());
    }

    public final String getFunctionName() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.functionNameDelegate, delegatedProperties[6].getName());
    }

    public final String getHostIp() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.hostIpDelegate, delegatedProperties[4].getName());
    }

    public final String getLogTag() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.logTagDelegate, delegatedProperties[5].getName());
    }

    public final String getLogTimestamp() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.logTimestampDelegate, delegatedProperties[7].getName());
    }

    public final String getParameters() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.parametersDelegate, delegatedProperties[8].getName());
    }

    public final String getRequestTime() {
        return (String)MapsKt.getOrImplicitDefaultNullable(this.requestTimeDelegate, delegatedProperties[9].getName());
    }

    public final String get_id() {
        // Beans built by LogManager carry an empty _id until LogTableManager's insert replaces it
        // with a random UUID string.
        return (String)MapsKt.getOrImplicitDefaultNullable(this._idDelegate, delegatedProperties[0].getName());
    }

    /**
     * Each setter rejects null, then overwrites the entry under the property's name or adds it if
     * the map lacked it, writing into the map passed to the constructor.
     */
    public final void setAccount(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.accountDelegate.put(delegatedProperties[3].getName(), value);
    }

    public final void setAppID(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.appIDDelegate.put(delegatedProperties[1].getName(), value);
    }

    public final void setContent(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.contentDelegate.put(delegatedProperties[10].getName(), value);
    }

    public final void setDeviceID(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.deviceIDDelegate.put(delegatedProperties[2].getName(), value);
    }

    public final void setFunctionName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.functionNameDelegate.put(delegatedProperties[6].getName(), value);
    }

    public final void setHostIp(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.hostIpDelegate.put(delegatedProperties[4].getName(), value);
    }

    public final void setLogTag(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.logTagDelegate.put(delegatedProperties[5].getName(), value);
    }

    public final void setLogTimestamp(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.logTimestampDelegate.put(delegatedProperties[7].getName(), value);
    }

    public final void setParameters(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.parametersDelegate.put(delegatedProperties[8].getName(), value);
    }

    public final void setRequestTime(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.requestTimeDelegate.put(delegatedProperties[9].getName(), value);
    }

    public final void set_id(String value) {
        // LogTableManager calls this just before inserting to assign a fresh UUID, so any id the
        // bean already had is overwritten.
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this._idDelegate.put(delegatedProperties[0].getName(), value);
    }
}
