package com.drabera.mobile.android.frameworks.service.tracking;

import android.text.TextUtils;

import com.evdalix.net.crypto.HexCodec;
import com.evdalix.net.util.AppInfoProvider;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticBean;
import com.drabera.mobile.android.frameworks.service.util.TimeSyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventRecorder extends StatisticCache {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 事件记录
     */
    public void recordEvent(
            String sessionId,
            String software_version,
            String software_code,
            String event_id,
            String eventCode,
            String selectValue,
            String selfTagKey,
            String selfTagValue,
            String type,
            String urljpush,
            String phone,
            long currentTime
    ) {
        recordEventFull("",
                AppInfoProvider.getInstance().getPackageName(getContext()),
                AppInfoProvider.getInstance().getAppVersion(getContext()),
                sessionId,
                software_version,
                software_code,
                dateFormat.format(new Date(currentTime)),
                event_id,
                eventCode,
                selectValue,
                selfTagKey,
                selfTagValue,
                type,
                urljpush,
                phone);
    }

    public void recordEventFull(String deviceId,
                                String app_id,
                                String app_version,
                                String sessionId,
                                String software_version,
                                String software_code,
                                String access_date,
                                String event_id,
                                String eventCode,
                                String selectValue,
                                String selfTagKey,
                                String selfTagValue,
                                String type,
                                String urljpush,
                                String phone
    ) {
        StatisticBean bean = new StatisticBean(deviceId,
                app_id,
                app_version,
                sessionId,
                software_version,
                software_code,
                access_date,
                event_id,
                eventCode,
                selectValue,
                selfTagKey,
                encodeValue(selfTagValue),  // Hex编码
                type,
                urljpush,
                phone
        );
        saveRecord(bean);
    }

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
