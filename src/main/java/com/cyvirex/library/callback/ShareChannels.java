/*
 * Keeps an ordered list of channel name strings, filled once in a static block, plus a check that
 * rejects two numeric types.
 */
package com.cyvirex.library.callback;

import java.util.ArrayList;
import java.util.List;

public class ShareChannels {

    /**
     * Each name here is also a case label in ShareDispatcher.dispatchShare.
     */
    public static final List<String> CHANNEL_NAMES = new ArrayList<>();

    static {
        CHANNEL_NAMES.add("ShortMessage");//短信
        CHANNEL_NAMES.add("Wechat");//微信
        CHANNEL_NAMES.add("WechatMoments");//微信朋友圈
        CHANNEL_NAMES.add("QQ");//QQ
        CHANNEL_NAMES.add("QZone");//QQ空间
        CHANNEL_NAMES.add("SinaWeibo");//新浪微博
        CHANNEL_NAMES.add("Email");//邮箱
    }

    /**
     * Returns false only for 5 and 6; every other value, negatives included, passes.
     */
    public static boolean isShareable(int type) {
            return type != 5 && type != 6;
    }
}
