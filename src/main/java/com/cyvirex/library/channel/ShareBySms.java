/*
 * Composes one text message from the title, text and link, and hands it to ShareSDK's ShortMessage
 * platform through ShareBase. Only the text and an optional address are set, and the entity's
 * image fields are not read.
 */
package com.cyvirex.library.channel;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.system.text.ShortMessage;

import com.cyvirex.library.bean.ShareEntity;

public class ShareBySms extends ShareBase {
    public ShareBySms(Context context) {
        super(context);
    }

    @Override
    public Platform.ShareParams buildShareParams(ShareEntity entity) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(entity.getTitle())) {
            // A title not already starting with "[" or "【" gets wrapped, e.g. "News" becomes
            // "[News]" followed by two spaces. A title like "【News】" is kept as given.
            if (!entity.getTitle().startsWith("[") && !entity.getTitle().startsWith("【")) {
                sb.append("[");
                sb.append(entity.getTitle());
                sb.append("]");
            } else {
                sb.append(entity.getTitle());
            }
            sb.append("  ");
        }
        if (!TextUtils.isEmpty(entity.getText())) {
            sb.append(entity.getText());
        }
        if (entity.isAppendUrl() && !TextUtils.isEmpty(entity.getUrl()) && !sb.toString().endsWith(entity.getUrl())) {
            sb.append("  ");
            sb.append(entity.getUrl());
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(sb.toString());
        if (!TextUtils.isEmpty(entity.getAddress())) {
            sp.setAddress(entity.getAddress());
        }

        return sp;
    }

    @Override
    public String getPlatformName() {
        return ShortMessage.NAME;
    }

    @Override
    public String getChannelName() {
        return "ShortMessage";
    }
}
