/*
 * Uploads a base64 image through the request built by ImageUploadApi.uploadImage. The reply is
 * parsed into one OptionBean held in current: enabled comes from IsOK, value from RtMsg, and extra
 * from ImageUri.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.ImageUploadApi;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.OptionBean;

public class UploadImageRequest extends XmlListRequest<OptionBean> {

	public UploadImageRequest(Context context, String userId, String imageBase64,
			String format) {
		super(ImageUploadApi.uploadImage(context, userId, imageBase64, format),
				context);
	}

	@Override
	protected ListElementHandler getHandler() {
		return new ListElementHandler() {

			@Override
			public void onEndElement(String tag) {
			}

			@Override
			public void onStartElement(String nodeName) {
				if ("UploadImageFileByUserID".equals(nodeName)) {
					// The wrapper tag must come before the field tags. The bean is kept only in
					// current and is not added to list.
					current = new OptionBean();
				} else if ("IsOK".equals(nodeName)) {
					String isOk = nextTextOrEmpty(parser);
					// Only the exact text "true" or "false" changes enabled. For example, "True"
					// or an empty value leaves the bean's existing setting.
					if("true".equals(isOk)) {
						current.setEnabled(true);
					}else if("false".equals(isOk)) {
						current.setEnabled(false);
					}
				} else if ("RtMsg".equals(nodeName)) {
					current.setValue(nextTextOrEmpty(parser));
				} else if ("ImageUri".equals(nodeName)) {
					current.setExtra(nextTextOrEmpty(parser));
				}
			}
		};
	}
}
