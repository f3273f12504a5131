package com.evdalix.net.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 报文处理(标签截取, 转义, CDATA)与设备/网络信息
 */
public class DeviceUtils {

    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END = "]]>";

    /**
     * 截取第一个 &lt;tag&gt; 与其后第一个 &lt;/tag&gt; 之间的文本; 输入为空或标签不存在时返回 null
     */
    public static String extractTag(String xml, String tag) {
        return extractTagBetween(xml, tag, tag);
    }

    /**
     * 截取 &lt;startTag&gt; 与其后第一个 &lt;/endTag&gt; 之间的文本, startTag 可带属性文本
     * (如 string xmlns="http://tempuri.org/"); 找不到时返回 null
     */
    public static String extractTagBetween(String xml, String startTag, String endTag) {
        if (xml == null || startTag == null || endTag == null) {
            return null;
        }
        String open = "<" + startTag + ">";
        String close = "</" + endTag + ">";
        int start = xml.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        int end = xml.indexOf(close, start);
        if (end < 0) {
            return null;
        }
        return xml.substring(start, end);
    }

    /**
     * 还原 XML 实体
     */
    public static String unescapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&#xD;", "\r")
                .replace("&#xA;", "\n")
                .replace("&amp;", "&");
    }

    /**
     * 转义 XML 特殊字符
     */
    public static String escapeXml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String wrapCdata(String text) {
        return CDATA_START + (text == null ? "" : text) + CDATA_END;
    }

    /**
     * 已是 CDATA 时原样返回
     */
    public static String wrapCdataIfAbsent(String text) {
        if (text != null && text.startsWith(CDATA_START) && text.endsWith(CDATA_END)) {
            return text;
        }
        return wrapCdata(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型: WIFI, 2G/3G/4G(移动网络), UNKNOWN, 无网络时 NONE
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String sub = info.getSubtypeName();
            return TextUtils.isEmpty(sub) ? "MOBILE" : "MOBILE_" + sub;
        }
        return "UNKNOWN";
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读取 assets 下的文件内容, 失败时返回 "ERROR_FILE_READ"
     */
    public static String readAssetFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return "ERROR_FILE_READ";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 设备信息报文
     */
    public static String buildDeviceInfoXml(Context context) {
        AppInfoProvider info = AppInfoProvider.getInstance();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "<DeviceInfo>"
                + "<DevID>" + escapeXml(info.getDeviceId(context)) + "</DevID>"
                + "<Brand>" + escapeXml(Build.BRAND) + "</Brand>"
                + "<Model>" + escapeXml(Build.MODEL) + "</Model>"
                + "<Platform>Android</Platform>"
                + "<OSVersion>" + escapeXml(Build.VERSION.RELEASE) + "</OSVersion>"
                + "<Resolution>" + dm.widthPixels + "*" + dm.heightPixels + "</Resolution>"
                + "<Language>" + Locale.getDefault().getLanguage() + "</Language>"
                + "<NetworkType>" + getNetworkType(context) + "</NetworkType>"
                + "<AppID>" + escapeXml(info.getPackageName(context)) + "</AppID>"
                + "<AppVer>" + escapeXml(info.getAppVersion(context)) + "</AppVer>"
                + "</DeviceInfo>";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
