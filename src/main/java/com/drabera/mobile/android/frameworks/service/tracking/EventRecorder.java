/*
 * Turns event details into StatisticBean records saved through the inherited
 * StatisticCache.saveRecord. recordEvent fills in the app package and version from AppInfoProvider
 * and formats the millisecond time as yyyy-MM-dd HH:mm:ss, then delegates to recordEventFull,
 * which hex-encodes the params text and saves the bean. PageTracker overrides recordEventFull to
 * count each saved record, and getCurrentTime supplies timestamps from TimeSyncManager.
 */
package com.drabera.mobile.android.frameworks.service.tracking;

import android.text.TextUtils;

import com.evdalix.net.crypto.HexCodec;
import com.evdalix.net.util.AppInfoProvider;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticBean;
import com.drabera.mobile.android.frameworks.service.util.TimeSyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventRecorder extends StatisticCache {
    /**
     * The pattern formats in the device's default time zone, so the same millisecond value yields
     * different text on devices in different zones.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 事件记录
     */
    public void recordEvent(
            String userAccount,
            String sessionId,
            String loginId,
            String orderTicker,
            String pageId,
            String parentPageId,
            String event,
            String params,
            String type,
            String lightAppId,
            String lightAppVersion,
            long currentTime
    ) {
        // The device id is passed as empty here; only the app id and version are looked up,
        // through the context supplied by StatisticCache.
        recordEventFull("",
                AppInfoProvider.getInstance().getPackageName(getContext()),
                AppInfoProvider.getInstance().getAppVersion(getContext()),
                userAccount,
                sessionId,
                loginId,
                dateFormat.format(new Date(currentTime)),
                orderTicker,
                pageId,
                parentPageId,
                event,
                params,
                type,
                lightAppId,
                lightAppVersion);
    }

    public void recordEventFull(String deviceId,
                                String appId,
                                String appVersion,
                                String userAccount,
                                String sessionId,
                                String loginId,
                                String timeTicker,
                                String orderTicker,
                                String pageId,
                                String parentPageId,
                                String event,
                                String params,
                                String type,
                                String lightAppId,
                                String lightAppVersion
    ) {
        // Argument order must match the StatisticBean constructor exactly: all fields are Strings,
        // so a swap still compiles.
        StatisticBean bean = new StatisticBean(deviceId,
                appId,
                appVersion,
                userAccount,
                sessionId,
                loginId,
                timeTicker,
                orderTicker,
                pageId,
                parentPageId,
                event,
                encodeValue(params),  // Hex编码
                type,
                lightAppId,
                lightAppVersion
        );
        saveRecord(bean);
    }

    /**
     * Hex-encodes the bytes of value in the platform default charset; null or empty input is
     * returned unchanged. For example, ab becomes the two hex pairs 61 and 62.
     */
    private String encodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            value = HexCodec.encode(value.getBytes());
        }
        return value;
    }

    public long getCurrentTime() {
        return TimeSyncManager.getInstance().getCurrentTime();
    }
}
