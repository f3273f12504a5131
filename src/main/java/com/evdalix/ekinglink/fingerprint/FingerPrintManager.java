package com.evdalix.ekinglink.fingerprint;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.evdalix.ekinglink.util.PreferenceUtil;

/**
 * Fingerprint unlock at start-up: whether the device can read fingerprints (sensor present and at
 * least one finger enrolled) and the user's on/off setting for it.
 */
public class FingerPrintManager {

    private static final String KEY_FINGERPRINT_ENABLED = "FINGERPRINT_LOGIN_ENABLED";

    private final FingerprintManagerCompat manager;

    public FingerPrintManager(Context context) {
        manager = FingerprintManagerCompat.from(context);
    }

    public boolean isHardwareSupported() {
        try {
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFingerPrintEnabled(Context context) {
        return PreferenceUtil.getBooleanPref(context, KEY_FINGERPRINT_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        PreferenceUtil.saveBoolean(context, KEY_FINGERPRINT_ENABLED, enabled);
    }
}
