/*
 * Shares plain text through Android's system chooser instead of ShareSDK. It overrides share
 * entirely, so the ShareSDK callbacks in ShareBase never run for it. The entity's text, followed
 * by its link, is sent in an ACTION_SEND intent of type text/plain. The reported result says
 * whether the chooser could be started, not whether the user finished sharing.
 */
package com.cyvirex.library.channel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.cyvirex.library.R;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareDispatcher;

public class ShareBySystem extends ShareBase {
    public ShareBySystem(Context context) {
        super(context);
    }

    @Override
    public void share(ShareEntity entity, ShareListener listener) {
        // An entity without text is rejected with code 2 before any intent is built.
        if (null == entity || TextUtils.isEmpty(entity.getText())) {
        	if (listener != null) {
                listener.onResult(getChannelName(), 2, context.getString(R.string.share_empty_tip));
        	}
        	return;
        }
        String text;
        if (TextUtils.isEmpty(entity.getText())) {
            text = entity.getTitle() + entity.getUrl();
        } else {
            text = entity.getText() + entity.getUrl();
        }
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		
		// startActivitySafely returns false instead of throwing when the chooser cannot start.
		// That maps to code 2 with the failure string, and a true result maps to code 1 with an
		// empty message.
		if (ShareDispatcher.startActivitySafely(context, Intent.createChooser(intent, context.getString(R.string.share_to)))) {
			if (listener != null) {
				listener.onResult(getChannelName(), 1, "");
			}
		} else {
			if (listener != null) {
				listener.onResult(getChannelName(), 2, context.getString(R.string.share_failed));
			}
		}
    }

    @Override
    public Platform.ShareParams buildShareParams(ShareEntity entity) {
        return null;
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public String getChannelName() {
        return "System";
    }
}
