package com.evdalix.ekinglink.webbrowser;

import android.text.TextUtils;

import com.evdalix.ekinglink.util.url.ServerConfig;

public class UrlNormalizer {

    public static String normalizeUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            url = "http://portal.example";
        }
        if(!(url.startsWith("http:") || url.startsWith("file:") || url.startsWith("https:") || url.startsWith("Http:") || url.startsWith("Https:"))) {
            url = "http://" + url;
        }
        return ServerConfig.toLoginUrl(url);
    }
}
