package com.im.cache;

import com.evdalix.ekinglink.R;

/**
 * 登录设备类型。The code is the number the server and the QR login links use for a device.
 */
public enum DeviceType {
    ANDROID_PHONE(1, R.string.device_type_android_phone),
    Window(10, R.string.device_type_window);

    private final int code;
    private final int labelResId;

    DeviceType(int code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }

    public int getCode() {
        return code;
    }

    public int getLabelResId() {
        return labelResId;
    }

    /**
     * An unknown code throws IllegalArgumentException.
     */
    public static DeviceType fromCode(int code) {
        for (DeviceType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown device type " + code);
    }
}
