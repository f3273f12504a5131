// Stand-in for ShareSDK (cn.sharesdk, not served by any registry):
// hands out the share platforms by name (one instance each). setCancelShares lets the host say
// that the user cancels the next shares instead of completing them.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    static volatile boolean cancelShares;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) platform = new Wechat();
            else if (WechatMoments.NAME.equals(name)) platform = new WechatMoments();
            else if (QQ.NAME.equals(name)) platform = new QQ();
            else if (QZone.NAME.equals(name)) platform = new QZone();
            else if (SinaWeibo.NAME.equals(name)) platform = new SinaWeibo();
            else if (ShortMessage.NAME.equals(name)) platform = new ShortMessage();
            else return null;
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Host/test switch: true makes shares end in onCancel, false (default) in onComplete. */
    public static void setCancelShares(boolean cancel) {
        cancelShares = cancel;
    }
}
