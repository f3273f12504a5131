/*
 * Drives the common flow for channels that share through ShareSDK. share checks the entity and
 * context, asks the subclass for the platform name and parameters, registers this object as the
 * platform's action listener and starts the share. ShareSDK later calls onComplete, onError or
 * onCancel. Each of these turns the outcome into one listener callback and then calls
 * ShareHelper.onShareFinished. The listener is held in a field between share and those callbacks,
 * so one instance serves one share at a time.
 */
package com.cyvirex.library.channel;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cyvirex.library.R;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareHelper;

import java.util.HashMap;

public abstract class ShareBase implements PlatformActionListener {

    protected Context  context;
    protected ShareListener listener;

    public ShareBase(Context context) {
        this.context = context;
    }

    /**
     * Stores the listener before validating, so later SDK callbacks can reach it. A null entity or
     * null context ends the call with code 2, and no platform is touched.
     */
    public void share(ShareEntity entity, ShareListener listener) {
    	this.listener = listener;
        if (null == entity) {
        	if (listener != null) {
        		listener.onResult(this.getChannelName(), 2, context.getString(R.string.share_empty_tip));
        	}
            return;
        }
        // The message is empty here because there is no context to load strings from.
        if (null == context) {
        	if (listener != null) {
        		listener.onResult(this.getChannelName(), 2, "");
        	}
        	return;
        }
        Platform platform = ShareSDK.getPlatform(getPlatformName());
        // Registered before platform.share so that the platform's result callbacks land on this
        // object.
        platform.setPlatformActionListener(this);
        platform.share(buildShareParams(entity));
    }

    public abstract Platform.ShareParams buildShareParams(ShareEntity entity);

    public abstract String getPlatformName();

    public abstract String getChannelName();

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (listener != null) {
            listener.onResult(getChannelName(), 1, context.getString(R.string.share_success));
        }
        ShareHelper.onShareFinished(context);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (listener != null) {
            listener.onResult(getChannelName(), 2, context.getString(R.string.share_failed));
        }
        ShareHelper.onShareFinished(context);
    }

    @Override
    public void onCancel(Platform platform, int i) {
    	if (listener != null) {
            listener.onResult(getChannelName(), 3, context.getString(R.string.share_cancel));
    	}
        ShareHelper.onShareFinished(context);
    }
}
