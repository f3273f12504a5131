package com.drabera.sdk.core.wifi;

import android.content.Context;

/**
 * The connected Wi-Fi network, or null when not connected to one.
 */
public class WifiManager {

    public static WifiInfo getConnectInfo(Context ctx) {
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) ctx.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        android.net.wifi.WifiInfo info = wm.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return new WifiInfo(ssid);
    }
}
