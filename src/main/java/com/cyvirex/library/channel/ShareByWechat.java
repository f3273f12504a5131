/*
 * Serves both WeChat chat and Moments sharing, chosen by the channel name given at construction;
 * that name is also what listeners receive. It stops with code 2 when the WeChat client is absent.
 * Otherwise ShareBase shares through the platform returned by getPlatformName. buildShareParams
 * starts at text type, moves to image type when any image source exists, and moves to webpage type
 * whenever a link is present. The steps run in that order, so a link decides the final type.
 */
package com.cyvirex.library.channel;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyvirex.library.R;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.AppInstallChecker;
import com.cyvirex.library.util.ShareHelper;

public class ShareByWechat extends ShareBase {

    /**
     * getPlatformName maps "WechatMoments" to the Moments platform and any other value to chat.
     * ShareDispatcher passes either "Wechat" or "WechatMoments".
     */
    private String channelName;

	public ShareByWechat(Context context, String channelName) {
        super(context);
        this.channelName = channelName;
    }

    @Override
    public Platform.ShareParams buildShareParams(ShareEntity entity) {
        Platform.ShareParams sp;
        if (channelName == "WechatMoments") {
			sp = new Platform.ShareParams();
		} else {
			sp = new Platform.ShareParams();
		}
        sp.setTitle(entity.getTitle());
        sp.setText(entity.getText());
        // Starts as plain text. The image and link branches below overwrite the type.
        sp.setShareType(Platform.SHARE_TEXT);

        String imageSrc = entity.getImage();
        if (!TextUtils.isEmpty(imageSrc)) {
            if (imageSrc.startsWith("http")) {
                sp.setImageUrl(entity.getImage());
            } else {
                sp.setImagePath(entity.getImage());
            }
            sp.setShareType(Platform.SHARE_IMAGE);
        } else if (entity.getImageRes()!= 0) {
            // A resource or Bitmap image goes in as in-memory image data, not as a saved file as
            // in the QQ channels.
            sp.setImageData(ShareHelper.toBitmap(ShareHelper.loadResource(context, entity.getImageRes())));
            sp.setShareType(Platform.SHARE_IMAGE);
        } else if (entity.getBitmap() != null) {
            sp.setImageData(entity.getBitmap());
            sp.setShareType(Platform.SHARE_IMAGE);
        }

        if (!TextUtils.isEmpty(entity.getUrl())) {
            sp.setUrl(entity.getUrl());
            // A type still at text means no image was found, so the default drawable becomes the
            // link's thumbnail before the type turns to webpage. E.g. url only gives webpage type
            // with the default image, and image plus url gives webpage type with that image.
            if (sp.getShareType() == Platform.SHARE_TEXT) {
                sp.setImageData(ShareHelper.toBitmap(ShareHelper.loadResource(context, R.drawable.share_default)));
            }
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }

        return sp;
    }

	@Override
	public void share(ShareEntity entity, ShareListener listener) {
		if (context != null && !AppInstallChecker.isWeChatInstalled(context)) {
			if (listener != null) {
				listener.onResult(channelName, 2, context.getString(R.string.share_no_weixin_client));
			}
			return;
		}
		super.share(entity, listener);
	}

    @Override
    public String getPlatformName() {
        return this.channelName == "WechatMoments" ? WechatMoments.NAME : Wechat.NAME;
    }

    @Override
    public String getChannelName() {
        return this.channelName;
    }
}
