package com.drabera.mobile.android.frameworks.push;

import android.content.Context;

import com.evdalix.android.ekingutils.DeviceId;

/**
 * Settings of the MQTT push connection of PushMessageService: topics and prefixes of the
 * receipts, subscription QoS, keep-alive and reconnect timing, and the ids the device is known by.
 */
public class PushConfig {

    /** null: the client keeps no persistent message store. */
    public static final String PERSISTENCE_DIR = null;

    public static final String USERNAME = "";
    public static final String PASSWORD = "";

    /** Receipts: "topic_reply" carries message and link receipts. */
    public static final String REPLY_TOPIC = "topic_reply";
    /** Link protocol: the device announces itself on "topic". */
    public static final String LINK_TOPIC = "topic";

    /** Receipt of a push message: prefix + message id. */
    public static final String REPLY_PREFIX = "reply_";
    /** Receipt of a connection: prefix + device id. */
    public static final String LINK_REPLY_PREFIX = "linkreply_";
    /** Link announcement: prefix + device id. */
    public static final String LINK_PREFIX = "link_";

    /** QoS of the one subscribed topic (at least once). */
    public static final int[] SUBSCRIBE_QOS = {1};

    public static final long KEEP_ALIVE_INTERVAL = 28 * 60 * 1000L;
    public static final long RETRY_INTERVAL_MIN = 10 * 1000L;
    public static final long RETRY_INTERVAL_MAX = 30 * 60 * 1000L;

    /**
     * The device id the management server knows this device by (the same as in
     * UpdateDeviceAppToken).
     */
    public static String getDeviceId(Context context) {
        return DeviceId.getDeviceId(context);
    }

    /**
     * MQTT client id: the device id, cut to the 23 characters MQTT 3.1 allows.
     */
    public static String getClientId(Context context) {
        String id = getDeviceId(context);
        if (id != null && id.length() > 23) {
            id = id.substring(0, 23);
        }
        return id;
    }
}
