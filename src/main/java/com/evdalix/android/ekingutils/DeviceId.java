/*
 * Produces a device identifier and keeps it in a static field and in the "AppContant" preferences
 * under "AppDeviceId1", so it is generated only when both are empty. A static flag chooses the
 * generator: the hardware path hashes build-field lengths and the serial into a UUID, falling back
 * to the Android ID or a random UUID, while the property path joins up to two of serial, IMEI and
 * Wi-Fi MAC. The helpers turn failures into empty strings so generation carries on.
 */
package com.evdalix.android.ekingutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceId {
    protected static String deviceId;
    private static String fallbackId;
    /**
     * Selects the hardware path when true and the property path when false; it defaults to true.
     */
    private static boolean useBuildInfo = true;

    /**
     * 给出设备特征信息，获取设备的唯一标识
     */
    public static String getDeviceId(Context context) {
        // Lookup order is memory, then preferences, then generation. An empty string read from
        // preferences counts as absent and falls through to generation.
        if (TextUtils.isEmpty(deviceId)) {
            Object value = PreferenceUtils.getPreference(context, "AppContant", "AppDeviceId1", "");
            if (null != value) {
                deviceId = value.toString();
            }
            if (TextUtils.isEmpty(deviceId)) {
                if (useBuildInfo) {
                    deviceId = buildIdFromHardware(context);
                } else {
                    deviceId = buildIdFromProps(context);
                }
                // The new ID is persisted even when empty, and since an empty value counts as
                // absent, the next call tries again.
                PreferenceUtils.putPreference(context, "AppContant", "AppDeviceId1", deviceId);
            }
        }
        return deviceId;
    }

    public static void setUseBuildInfo(boolean use) {
        useBuildInfo = use;
    }

    @SuppressLint("MissingPermission")
    private static String buildIdFromHardware(Context context) {
        String serial = "";
        String buildInfo = "";
        try {
            // 由各项Build信息长度的个位数拼接而成
            buildInfo = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                    + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                    + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                    + Build.USER.length() % 10;
        } catch (Exception e) {
        }
        String androidId;
        try {
            androidId = getAndroidId(context);
        } catch (Exception e) {
            androidId = "";
        }
        try {
            // The serial is read only below Android Q, through getSerial from O and the SERIAL
            // field before that. Any exception, including a refused permission, leaves it empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serial = Build.getSerial();
                } else {
                    Field field = Build.class.getField("SERIAL");
                    serial = field.get(null).toString();
                }
            }
        } catch (Exception e) {
        }
        // Values equal to Build.UNKNOWN or to "serial", ignoring case, are treated as having no
        // serial.
        if (serial == null || TextUtils.equals(Build.UNKNOWN, serial.toLowerCase()) || TextUtils.equals("serial", serial.toLowerCase())) {
            serial = "";
        }
        if (TextUtils.isEmpty(serial)) {
            if (!TextUtils.isEmpty(androidId)) {
                // Both halves come from one hash: the high half is the hash sign-extended and the
                // low half is the hash shifted into the upper 32 bits. The same Android ID
                // therefore always gives the same UUID.
                return new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32)).toString();
            } else {
                // 上述方案都无法获取serial的情况
                return UUID.randomUUID().toString();
            }
        } else {
            // 使用硬件信息
            return new UUID(buildInfo.hashCode(), serial.hashCode()).toString();
        }
    }

    public static String getAndroidId(Context context) {
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return aid != null ? aid : "";
    }

    private static String buildIdFromProps(Context context) {
        // 可能获取不到，这里使用反射获取
        String serialNO = getSystemSerialNo();
        String imei = getImei(context);
        String wifiMac = getWifiMac(context);
        // 最多组合两个
        List<String> tempStrings = new ArrayList<String>();
        if (!TextUtils.isEmpty(serialNO)) {
            tempStrings.add(serialNO);
        }
        if (!TextUtils.isEmpty(imei)) {
            tempStrings.add(imei);
        }
        if (!TextUtils.isEmpty(wifiMac)) {
            tempStrings.add(wifiMac);
        }
        // Sources are kept in the order serial, IMEI, MAC. When all three are present the MAC is
        // dropped, and when none is present the result is empty.
        int number = tempStrings.size();
        StringBuilder tempSBuilder = new StringBuilder();
        if (number == 1) {
            tempSBuilder.append(tempStrings.get(0));
        } else if (number >= 2) {
            tempSBuilder.append(tempStrings.get(0));
            tempSBuilder.append("_");
            tempSBuilder.append(tempStrings.get(1));
        }

        return tempSBuilder.toString();
    }

    /**
     * 获得 IMEI号， 国际移动设备身份码
     */
    private static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) SystemServices.lookupSystemService(context, Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String mImei;
            try {
                // A SecurityException yields an empty IMEI; other exceptions propagate to the
                // caller.
                mImei = tm.getDeviceId();
            } catch (SecurityException e) {
                return "";
            }
            // Empty values and strings of exactly 13 or 15 zeros count as no IMEI.
            if (TextUtils.isEmpty(mImei) || mImei.equals("0000000000000") || mImei.equals("000000000000000")) {
                mImei = "";
            } else {
                mImei = tm.getDeviceId();
            }
            return mImei;
        }
        return "";
    }

    /**
     * 获取android设备的系列信息，可能获取不到
     */
    private static String getSystemSerialNo() {
        String serialNo = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            // Failures are printed and leave the empty string.
            serialNo = (String) get.invoke(c, "ro.serialno");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return serialNo;
    }

    private static String getWifiMac(Context context) {
        WifiManager wifi = (WifiManager) SystemServices.lookupSystemService(context, Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        // 非有线连接，获得无线网卡的mac地址
        String mac = wifi.getConnectionInfo().getMacAddress();
        // When the Wi-Fi manager reports no MAC, the ifconfig output is tried instead, and an
        // empty result there gives an empty string.
        if (android.text.TextUtils.isEmpty(mac)) {
            try {
                mac = getMacFromIfconfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(mac)) {
                return "";
            }
        }
        StringBuilder tempSBuilder = new StringBuilder();
        char temp;
        // Keeps only letters and digits and lowercases them, so separators never reach the result.
        for (int i = 0; i < mac.length(); i++) {
            temp = mac.charAt(i);
            if (Character.isLetter(temp) || Character.isDigit(temp)) {
                tempSBuilder.append(temp);
            }
        }
        return tempSBuilder.toString().replace(":", "").replace("-", "").toLowerCase();
    }

    private static String getMacFromIfconfig() {
        String str = execAndFindLine("busybox ifconfig", "HWaddr");
        if (null == str) {
            return "";
        }
        // Takes the text after the HWaddr marker up to, but not including, the line's last
        // character, then strips spaces and colons. A remainder of one character or less leaves
        // the whole line as the result.
        if ((str.length() > 0) && (str.contains("HWaddr"))) {
            String macSerial = str.substring(str.indexOf("HWaddr") + 6, str.length() - 1);
            if (macSerial.length() > 1) {
                String compact = macSerial.replace(" ", "");
                str = "";
                String[] tmp = compact.split(":");
                for (int i = 0; i < tmp.length; i++) {
                    str += tmp[i];
                }
            }
        }
        return str;
    }

    private static String execAndFindLine(String command, String FindStr) {
        String notFound = "";
        Process process = null;
        BufferedReader input = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(ir);
            String line;
            // Returns the first output line containing FindStr. If the output ends with no match,
            // the loop leaves line null and that null is returned.
            while ((line = input.readLine()) != null) {
                if (line.contains(FindStr)) {
                    return line;
                }
            }
            return line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed on every exit, including the early
            // return of a matching line.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return notFound;
    }
}
