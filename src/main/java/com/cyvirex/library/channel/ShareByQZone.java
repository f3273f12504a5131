/*
 * Builds QZone share parameters and, like the QQ channel, stops with code 2 when the QQ client is
 * absent. It takes the first available image among the image string, resource id and Bitmap,
 * saving the latter two to files. Unlike QQ, a link sets both the title URL and the site URL. The
 * default drawable is supplied only when there is a link and no image, and it goes in as in-memory
 * image data rather than a saved file.
 */
package com.cyvirex.library.channel;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;

import com.cyvirex.library.R;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.AppInstallChecker;
import com.cyvirex.library.util.ShareHelper;

public class ShareByQZone extends ShareBase {
    public ShareByQZone(Context context) {
        super(context);
    }

    @Override
    public Platform.ShareParams buildShareParams(ShareEntity entity) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(entity.getTitle());
        sp.setText(entity.getText());

        // Records whether any image source was set, so the default image is added only to link
        // shares that lack one.
        boolean hasImage = false;
        String imageSource = entity.getImage();
        if (!TextUtils.isEmpty(imageSource)) {
            if (imageSource.startsWith("http")) {
                sp.setImageUrl(entity.getImage());
            } else {
                sp.setImagePath(entity.getImage());
            }
            hasImage = true;
        } else if (entity.getImageRes()!= 0) {
			sp.setImagePath(ShareHelper.saveBitmap(context, ShareHelper.toBitmap(ShareHelper.loadResource(context, entity.getImageRes()))));
			hasImage = true;
        } else if (entity.getBitmap() != null) {
            sp.setImagePath(ShareHelper.saveBitmap(context, entity.getBitmap()));
            hasImage = true;
        }

        if (!TextUtils.isEmpty(entity.getUrl())) {
            sp.setTitleUrl(entity.getUrl());
            sp.setSiteUrl(entity.getUrl());
            // Example: url set and no image gives the default bitmap as image data. No url and no
            // image gives no image at all.
            if (!hasImage) {
                sp.setImageData(ShareHelper.toBitmap(ShareHelper.loadResource(context, R.drawable.share_default)));
            }
        }

        return sp;
    }

	@Override
	public void share(ShareEntity entity, ShareListener listener) {
		if (context != null && !AppInstallChecker.isQQInstalled(context)) {
			if (listener != null) {
				listener.onResult(getChannelName(), 2, context.getString(R.string.share_no_qq_client));
			}
			return;
		}
		super.share(entity, listener);
	}

	@Override
    public String getPlatformName() {
        return QZone.NAME;
    }

    @Override
    public String getChannelName() {
        return "QZone";
    }
}
