/*
 * Builds the SOAP request that asks for public announcements, tagging it with the Android platform
 * and the app version that DeviceUtil reports.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

import com.evdalix.ekinglink.base.DeviceUtil;

/**
 * 公告相关 API
 *
 */
public class AnnouncementApi {

    /**
     * 获取公共公告列表。
     */
    public static SoapRequest getPublicAnnouncement(Context context) {
        return RequestBuilder.buildRequest(
                context,
                "GetPublicAnnouncement",
                new String[]{"Platform", "VersionNum"},
                new String[]{"Android", DeviceUtil.getVersionNum(context)});

    }

}
