/*
 * Routes a share request to a channel by name. Each supported name gets a fresh channel object
 * whose share is called at once, so no state is kept between calls. Email and two other names
 * report success immediately without sharing anything, and unknown names get code 4. It also hands
 * multi-channel requests to MultiChannelShare, and provides startActivitySafely, which the system
 * channel uses to launch its chooser.
 */
package com.cyvirex.library.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.cyvirex.library.MultiChannelShare;
import com.cyvirex.library.R;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.channel.ShareByQQ;
import com.cyvirex.library.channel.ShareByQZone;
import com.cyvirex.library.channel.ShareBySms;
import com.cyvirex.library.channel.ShareBySystem;
import com.cyvirex.library.channel.ShareByWechat;
import com.cyvirex.library.channel.ShareByWeibo;

import java.util.List;

public class ShareDispatcher {
    public static void dispatchShare(Context context, String channelName, ShareEntity entity, ShareListener listener) {
		// A null entity stops dispatch with code 4 before any channel is built.
		if (null == entity
				|| null == entity) {
        	if (listener != null) {
        		listener.onResult(channelName, 4, context.getString(R.string.share_empty_tip));
        	}
            return;
        }
        // A null channelName makes this switch throw a NullPointerException before any case is
        // tested.
        switch (channelName) {
            case "System":
                new ShareBySystem(context).share(entity, listener);
                break;
            case "ShortMessage":
                new ShareBySms(context).share(entity, listener);
                break;
            case "SinaWeibo":
                new ShareByWeibo(context).share(entity, listener);
                break;
            // Both WeChat cases use one class, and the name passed to it selects chat or Moments.
            case "Wechat":
                new ShareByWechat(context, "Wechat").share(entity, listener);
                break;
            case "WechatMoments":
                new ShareByWechat(context, "WechatMoments").share(entity, listener);
                break;
            case "QQ":
                new ShareByQQ(context).share(entity, listener);
                break;
            case "QZone":
                new ShareByQZone(context).share(entity, listener);
                break;
            // These three names report code 1 with the success string without calling any channel.
            case "WORKSOCIAL":
            case "DOUDOU":
            case "Email":
				if (listener != null) {
					listener.onResult(channelName, 1, context.getString(R.string.share_success));
				}
                break;
            default:
                if (listener != null) {
                	listener.onResult(channelName, 4, context.getString(R.string.share_channel_notsupport));
                }
                break;
        }
    }

    public static void shareToChannels(Context context, List<String> channelNames, ShareEntity entity, ShareListener listener) {
        // Hands the whole list to a new MultiChannelShare and starts it.
        new MultiChannelShare(context, channelNames, entity, listener).share();
    }

    /**
     * Launches the intent and returns true only if startActivity did not throw. Every exception is
     * caught and printed, so callers just branch on the boolean.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
		boolean success = false;
		try {
			context.startActivity(intent);
			success = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

}
