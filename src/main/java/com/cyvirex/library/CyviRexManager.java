package com.cyvirex.library;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the share library's registration: the share service key and secret and the developer
 * credentials of each platform (Wechat/WechatMoments, QQ/QZone, SinaWeibo), by platform name.
 */
public class CyviRexManager {

    private static Context appContext;
    private static String appKey;
    private static String appSecret;
    private static final Map<String, Map<String, String>> platformInfo = new HashMap<String, Map<String, String>>();

    public static void init(Context context, String key, String secret,
                            String wechatAppId, String wechatAppSecret,
                            String qqAppId, String qqAppKey,
                            String weiboAppKey, String weiboAppSecret, String weiboRedirectUrl) {
        appContext = context.getApplicationContext();
        appKey = key;
        appSecret = secret;
        platformInfo.put("Wechat", info("AppId", wechatAppId, "AppSecret", wechatAppSecret));
        platformInfo.put("WechatMoments", info("AppId", wechatAppId, "AppSecret", wechatAppSecret));
        platformInfo.put("QQ", info("AppId", qqAppId, "AppKey", qqAppKey));
        platformInfo.put("QZone", info("AppId", qqAppId, "AppKey", qqAppKey));
        Map<String, String> weibo = info("AppKey", weiboAppKey, "AppSecret", weiboAppSecret);
        weibo.put("RedirectUrl", weiboRedirectUrl);
        platformInfo.put("SinaWeibo", weibo);
    }

    private static Map<String, String> info(String k1, String v1, String k2, String v2) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }
}
