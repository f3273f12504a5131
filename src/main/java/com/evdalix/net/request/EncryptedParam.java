/*
 * Key-value pair for a request parameter; when the value is flagged encrypted, it is returned
 * through DeviceUtils.wrapCdataIfAbsent.
 */
package com.evdalix.net.request;

import com.evdalix.net.util.DeviceUtils;

public class EncryptedParam {
    private final String key;
    private final String value;
    private boolean encrypted = false;

    public EncryptedParam(String key, String value, boolean encrypted) {
        this.key = key;
        this.value = value;
        this.encrypted = encrypted;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        // Unflagged values are returned exactly as stored.
        if (encrypted)
            return DeviceUtils.wrapCdataIfAbsent(value);
        return value;
    }
}
