package com.drabera.sdk.verify.bean;

public enum MfaMethod {
    FINGERPRINT,
    VOICE,
    FACE,
    NATIVEPASS
}
