/*
 * Immutable value holding one statistics record made of fifteen string fields, from deviceId
 * through lightAppVersion. Values are set only through the constructors. The masked constructor
 * and the no-argument one let callers fall back to empty strings for chosen fields. Equality, hash
 * code and string form all cover every field, so records with the same values are interchangeable
 * as map keys or set members.
 */
package com.drabera.mobile.android.frameworks.service.statistic;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StatisticBean {

    private final String deviceId;
    private final String appId;
    private final String appVersion;
    private final String userAccount;
    private final String sessionId;
    private final String loginId;
    private final String timeTicker;
    private final String orderTicker;
    private final String pageId;
    private final String parentPageId;
    private final String event;
    private final String params;
    private final String type;
    private final String lightAppId;
    private final String lightAppVersion;

    /**
     * Stores each argument as given, nulls included; nothing is validated or trimmed.
     */
    public StatisticBean(String deviceId, String appId, String appVersion, String userAccount, String sessionId, String loginId, String timeTicker, String orderTicker, String pageId, String parentPageId, String event, String params, String type, String lightAppId, String lightAppVersion) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.appVersion = appVersion;
        this.userAccount = userAccount;
        this.sessionId = sessionId;
        this.loginId = loginId;
        this.timeTicker = timeTicker;
        this.orderTicker = orderTicker;
        this.pageId = pageId;
        this.parentPageId = parentPageId;
        this.event = event;
        this.params = params;
        this.type = type;
        this.lightAppId = lightAppId;
        this.lightAppVersion = lightAppVersion;
    }

    // Default-argument constructor: each set bit in mask replaces that argument with ""
    public StatisticBean(String deviceId, String appId, String appVersion, String userAccount, String sessionId, String loginId, String timeTicker, String orderTicker, String pageId, String parentPageId, String event, String params, String type, String lightAppId, String lightAppVersion, int mask, DefaultConstructorMarker marker) {
        // The bit for each parameter follows declaration order, from 1 for deviceId up to 0x4000
        // for lightAppVersion. For example, mask 0x401 blanks deviceId and event and keeps the
        // other thirteen arguments. Bits above 0x4000 have no effect, and marker is never read.
        this((mask & 1) != 0 ? "" : deviceId, (mask & 2) != 0 ? "" : appId, (mask & 4) != 0 ? "" : appVersion,
                (mask & 8) != 0 ? "" : userAccount, (mask & 0x10) != 0 ? "" : sessionId,
                (mask & 0x20) != 0 ? "" : loginId, (mask & 0x40) != 0 ? "" : timeTicker,
                (mask & 0x80) != 0 ? "" : orderTicker, (mask & 0x100) != 0 ? "" : pageId,
                (mask & 0x200) != 0 ? "" : parentPageId, (mask & 0x400) != 0 ? "" : event,
                (mask & 0x800) != 0 ? "" : params, (mask & 0x1000) != 0 ? "" : type,
                (mask & 0x2000) != 0 ? "" : lightAppId, (mask & 0x4000) != 0 ? "" : lightAppVersion);
    }

    public StatisticBean() {
        // 32767 is 0x7FFF, with all fifteen bits set, so every field becomes an empty string
        // rather than null and the null arguments are never used.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null);
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getUserAccount() {
        return userAccount;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getLoginId() {
        return loginId;
    }

    public final String getTimeTicker() {
        return timeTicker;
    }

    public final String getOrderTicker() {
        return orderTicker;
    }

    public final String getPageId() {
        return pageId;
    }

    public final String getParentPageId() {
        return parentPageId;
    }

    public final String getEvent() {
        return event;
    }

    public final String getParams() {
        return params;
    }

    public final String getType() {
        return type;
    }

    public final String getLightAppId() {
        return lightAppId;
    }

    public final String getLightAppVersion() {
        return lightAppVersion;
    }

    /**
     * component1 to component6 return the first six fields in declaration order, for positional
     * destructuring.
     */
    public final String component1() {
        return deviceId;
    }

    public final String component2() {
        return appId;
    }

    public final String component3() {
        return appVersion;
    }

    public final String component4() {
        return userAccount;
    }

    public final String component5() {
        return sessionId;
    }

    public final String component6() {
        return loginId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatisticBean)) {
            return false;
        }
        StatisticBean other = (StatisticBean) o;
        return Intrinsics.areEqual(deviceId, other.deviceId) && Intrinsics.areEqual(appId, other.appId)
                && Intrinsics.areEqual(appVersion, other.appVersion) && Intrinsics.areEqual(userAccount, other.userAccount)
                && Intrinsics.areEqual(sessionId, other.sessionId) && Intrinsics.areEqual(loginId, other.loginId)
                && Intrinsics.areEqual(timeTicker, other.timeTicker) && Intrinsics.areEqual(orderTicker, other.orderTicker)
                && Intrinsics.areEqual(pageId, other.pageId) && Intrinsics.areEqual(parentPageId, other.parentPageId)
                && Intrinsics.areEqual(event, other.event) && Intrinsics.areEqual(params, other.params)
                && Intrinsics.areEqual(type, other.type) && Intrinsics.areEqual(lightAppId, other.lightAppId)
                && Intrinsics.areEqual(lightAppVersion, other.lightAppVersion);
    }

    @Override
    public int hashCode() {
        int result = (deviceId != null ? deviceId.hashCode() : 0) * 31;
        result = (result + (appId != null ? appId.hashCode() : 0)) * 31;
        result = (result + (appVersion != null ? appVersion.hashCode() : 0)) * 31;
        result = (result + (userAccount != null ? userAccount.hashCode() : 0)) * 31;
        result = (result + (sessionId != null ? sessionId.hashCode() : 0)) * 31;
        result = (result + (loginId != null ? loginId.hashCode() : 0)) * 31;
        result = (result + (timeTicker != null ? timeTicker.hashCode() : 0)) * 31;
        result = (result + (orderTicker != null ? orderTicker.hashCode() : 0)) * 31;
        result = (result + (pageId != null ? pageId.hashCode() : 0)) * 31;
        result = (result + (parentPageId != null ? parentPageId.hashCode() : 0)) * 31;
        result = (result + (event != null ? event.hashCode() : 0)) * 31;
        result = (result + (params != null ? params.hashCode() : 0)) * 31;
        result = (result + (type != null ? type.hashCode() : 0)) * 31;
        result = (result + (lightAppId != null ? lightAppId.hashCode() : 0)) * 31;
        return result + (lightAppVersion != null ? lightAppVersion.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "StatisticBean(deviceId=" + deviceId + ", appId=" + appId + ", appVersion=" + appVersion
                + ", userAccount=" + userAccount + ", sessionId=" + sessionId + ", loginId=" + loginId
                + ", timeTicker=" + timeTicker + ", orderTicker=" + orderTicker + ", pageId=" + pageId
                + ", parentPageId=" + parentPageId + ", event=" + event + ", params=" + params + ", type=" + type
                + ", lightAppId=" + lightAppId + ", lightAppVersion=" + lightAppVersion + ")";
    }
}
