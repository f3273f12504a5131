/*
 * Builds QQ share parameters from a ShareEntity, and refuses to share when the QQ client is not
 * installed. Image sources are tried in a fixed order: image string, then resource id, then
 * Bitmap. A resource or Bitmap is written to a file through ShareHelper.saveBitmap and passed as a
 * path. When no image and no link exist, a bundled default drawable is saved and used instead.
 */
package com.cyvirex.library.channel;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

import com.cyvirex.library.R;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.AppInstallChecker;
import com.cyvirex.library.util.ShareHelper;

public class ShareByQQ extends ShareBase {
    public ShareByQQ(Context context) {
        super(context);
    }

    @Override
    public Platform.ShareParams buildShareParams(ShareEntity entity) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(entity.getTitle());
        sp.setText(entity.getText());

        boolean imageEmpty = false;
        String imageSrc = entity.getImage();
        if (!TextUtils.isEmpty(imageSrc)) {
            if (imageSrc.startsWith("http")) {
                sp.setImageUrl(entity.getImage());
            } else {
                sp.setImagePath(entity.getImage());
            }
        } else if (entity.getImageRes() != 0) {
        	sp.setImagePath(ShareHelper.saveBitmap(context, ShareHelper.toBitmap(ShareHelper.loadResource(context, entity.getImageRes()))));
        } else if (entity.getBitmap() != null) {
            sp.setImagePath(ShareHelper.saveBitmap(context, entity.getBitmap()));
        } else {
            imageEmpty = true;
        }

        // A link clears imageEmpty. With a URL but no image, the share therefore goes out without
        // the default picture.
        if (!TextUtils.isEmpty(entity.getUrl())) {
            sp.setTitleUrl(entity.getUrl());
            imageEmpty = false;
        }

        if (imageEmpty) {
            sp.setImagePath(ShareHelper.saveBitmap(context, ShareHelper.toBitmap(ShareHelper.loadResource(context, R.drawable.share_default))));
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
        return QQ.NAME;
    }

    @Override
    public String getChannelName() {
        return "QQ";
    }
}
