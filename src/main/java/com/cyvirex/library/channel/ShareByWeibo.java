/*
 * Builds Sina Weibo share parameters: one text body composed the same way as the SMS channel's,
 * plus an optional image and link. An image from a resource id or Bitmap goes in as image data.
 * The default drawable is added only when there is a link and no other image. No client check is
 * made before ShareBase.share.
 */
package com.cyvirex.library.channel;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.cyvirex.library.R;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.util.ShareHelper;

public class ShareByWeibo extends ShareBase {
	public ShareByWeibo(Context context) {
		super(context);
	}

	@Override
	public Platform.ShareParams buildShareParams(ShareEntity entity) {
		StringBuilder sb = new StringBuilder();
		// Same title wrapping as SMS: "Sale" becomes "[Sale]" plus two spaces, while a title
		// starting with "[" or "【" stays as given.
		if(!TextUtils.isEmpty(entity.getTitle())) {
			if (!entity.getTitle().startsWith("[") && !entity.getTitle().startsWith("【")) {
				sb.append("[");
				sb.append(entity.getTitle());
				sb.append("]");
			} else {
				sb.append(entity.getTitle());
			}
			sb.append("  ");
		}
		if(!TextUtils.isEmpty(entity.getText())) {
			sb.append(entity.getText());
		}
		// Skips the link when the body already ends with it, so a URL written into the text is not
		// repeated.
		if(entity.isAppendUrl() && !TextUtils.isEmpty(entity.getUrl()) && !sb.toString().endsWith(entity.getUrl())) {
			sb.append("  ");
			sb.append(entity.getUrl());
		}

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(sb.toString());

		boolean imageEmpty = false;
		String imageSrc = entity.getImage();
		if (!TextUtils.isEmpty(imageSrc)) {
			if (imageSrc.startsWith("http")) {
				sp.setImageUrl(entity.getImage());
			} else {
				sp.setImagePath(entity.getImage());
			}
		} else if (entity.getImageRes()!= 0) {
			sp.setImageData(ShareHelper.toBitmap(ShareHelper.loadResource(context, entity.getImageRes())));
		} else if (entity.getBitmap() != null) {
			sp.setImageData(entity.getBitmap());
		} else {
			imageEmpty = true;
		}

		// Example: a url with no image gives the url plus the default image. No url gives no
		// default image, even when imageEmpty is true.
		if(!TextUtils.isEmpty(entity.getUrl())) {
			sp.setUrl(entity.getUrl());
			if (imageEmpty) {
				sp.setImageData(ShareHelper.toBitmap(ShareHelper.loadResource(context, R.drawable.share_default)));
			}
		}

		return sp;
	}

	@Override
	public String getPlatformName() {
		return SinaWeibo.NAME;
	}

	@Override
	public String getChannelName() {
		return "SinaWeibo";
	}
}
