/*
 * Initialises the imported share library with its own key and secret, plus the app ids, keys,
 * secrets and a redirect URI for three social platforms, all read from the given context's string
 * resources.
 */
package com.evdalix.ekinglink.share;

import android.content.Context;

import com.evdalix.ekinglink.R;
import com.cyvirex.library.CyviRexManager;

public class ShareConfig {
    public static void init(Context context) {
        CyviRexManager.init(context,
                context.getString(R.string.cyvirex_key),
                context.getString(R.string.cyvirex_appsecret),
                context.getString(R.string.weixin_appId),
                context.getString(R.string.weixin_appsecret),
                context.getString(R.string.tencent_qq_appid),
                context.getString(R.string.tencent_qq_appkey),
                context.getString(R.string.sina_weibo_key),
                context.getString(R.string.sina_weibo_appsecret),
                context.getString(R.string.sina_weibo_redirecturi));
    }
}
