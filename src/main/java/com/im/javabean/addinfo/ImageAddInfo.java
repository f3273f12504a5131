/*
 * Image attachment: a FileAddInfo plus a thumbnail path and pixel sizes, serialised under the
 * parent's keys plus ThumbnailFileUrl, Height and Width. createFromPath prepares an outgoing image
 * from a local file. showImage chooses whether to load the remote, local or thumbnail source into
 * a ChatImageView, and at what size. It reports itself as an image and as previewable, and
 * inherits the file download handling.
 */
package com.im.javabean.addinfo;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.ChatImageView;
import com.im.cache.ImConfig;
import com.im.cache.ImFileManager;
import com.squareup.picasso.ImageSize;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAddInfo extends FileAddInfo {
	
	public ImageAddInfo() {
		
	}

	public ImageAddInfo(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject j=new JSONObject(json);
				setLocalUrl(j.optString("LocalUrl"));
				setRemoteUrl(j.optString("RemoteUrl"));
				setFileName(j.optString("FileName"));
				setFileExt(j.optString("FileExt"));
				setLength(j.optLong("Lenght"));
				setThumbnailFileUrl(j.optString("ThumbnailFileUrl"));
				setWidth(j.optInt("Height"));
				setHeight(j.optInt("Width"));
				setCompress(j.optBoolean("isCompress"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String thumbnailFileUrl;
	public String getThumbnailFileUrl() {
		return thumbnailFileUrl;
	}

	public void setThumbnailFileUrl(String thumbnailFileUrl) {
		this.thumbnailFileUrl = thumbnailFileUrl;
	}

	private int height;	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private int width;
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public boolean isImage() {
		return true;
	}

	@Override
	public boolean isPreviewable() {
		return true;
	}
	
	@Override
	public String toJson() {
		JSONObject j=new JSONObject();
		try {
			j.put("LocalUrl", getLocalUrl());
			j.put("RemoteUrl", getRemoteUrl());
			j.put("FileName", getFileName());
			j.put("FileExt", getFileExt());
			j.put("Lenght", getLength());
			j.put("ThumbnailFileUrl", getThumbnailFileUrl());
			j.put("Height", getWidth());
			j.put("Width", getHeight());
			j.put("isCompress", isCompress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	/**
	 * A GIF is used in place and uncompressed, with no thumbnail. Any other path is saved again as
	 * a large JPEG plus a small thumbnail in the image dir, named take_photo_ plus the current
	 * time. The suffix check is case-sensitive, so ".GIF" takes the JPEG route. Sizes are read
	 * from the file that will be sent.
	 */
	public static ImageAddInfo createFromPath(String localPath) {
		ImageAddInfo info = new ImageAddInfo();
		if (localPath.endsWith(".gif")) {
			info.setLocalUrl(localPath);
			info.setFileName(FileUtil2.getFileName(localPath));
			info.setFileExt(FileUtil2.getFileExtension(localPath));
			info.setLength(FileUtil2.getFileSize(localPath));
			info.setCompress(false);
			ImageSize p = ImageFillUtils.getImageInfo(ImConfig.getAppContext(), localPath);
			info.setHeight(p.getHeight());
			info.setWidth(p.getWidth());
		} else {
			String imageFileLarge = ImFileManager.getInstance().getImageDir() + "/take_photo_" + System.currentTimeMillis() + ".jpg";
			String imageFileSmall = ImFileManager.getInstance().getImageDir() + "/take_photo_" + System.currentTimeMillis() + "_thum.jpg";
			ImageUtils.saveImageFileLarge(localPath, imageFileLarge);
			// The thumbnail is made from the saved large file, so the large save must run first.
			ImageUtils.saveImageFileSmall(imageFileLarge, imageFileSmall);
			info.setLocalUrl(imageFileLarge);
			info.setFileName(FileUtil2.getFileName(imageFileLarge));
			info.setFileExt(FileUtil2.getFileExtension(imageFileLarge));
			info.setCompress(false);
			info.setLength(FileUtil2.getFileSize(imageFileLarge));
			info.setThumbnailFileUrl(imageFileSmall);
			ImageSize p = ImageFillUtils.getImageInfo(ImConfig.getAppContext(), imageFileLarge);
			info.setHeight(p.getHeight());
			info.setWidth(p.getWidth());
		}
		return info;
	}
	
	/**
	 * The full view (thumbnail false) uses remoteUrl only when ImageFillUtils reports it cached,
	 * then localUrl, then the thumbnail. The thumbnail view uses the thumbnail, then localUrl.
	 * Non-positive sizes are replaced by sizes looked up from the remote URL or the thumbnail. For
	 * example, with a remote URL that is not cached, no local path and a thumbnail set, the full
	 * view loads the thumbnail.
	 */
	public void showImage(ChatImageView imageView, boolean thumbnail, int imageWidth, int imageHeight) {
		Context context = imageView.getContext();
		String url = null;
		String remoteUrl = getRemoteUrl();
		String localUrl = getLocalUrl();
		String thumbnailUrl = getThumbnailFileUrl();
		if (!thumbnail) {
			if (imageWidth <= 0 || imageHeight <= 0) {
				Point size = ImageFillUtils.getImageSize(context, remoteUrl);
				imageWidth = size.x;
				imageHeight = size.y;
			}
			if (!TextUtils.isEmpty(remoteUrl)) {
				if (ImageFillUtils.isImageCachedAt(context, remoteUrl, (Point) null)) {
					url = remoteUrl;
				} else if (!TextUtils.isEmpty(localUrl)) {
					url = localUrl;
				} else if (!TextUtils.isEmpty(thumbnailUrl)) {
					url = thumbnailUrl;
				}
			} else if (!TextUtils.isEmpty(localUrl)) {
				url = localUrl;
			} else if (!TextUtils.isEmpty(thumbnailUrl)) {
				url = thumbnailUrl;
			}
		} else {
			if (imageWidth <= 0 || imageHeight <= 0) {
				Point size = ImageFillUtils.getImageSize(context, thumbnailUrl);
				imageWidth = size.x;
				imageHeight = size.y;
			}
			if (!TextUtils.isEmpty(thumbnailUrl)) {
				url = thumbnailUrl;
			} else if (!TextUtils.isEmpty(localUrl)) {
				url = localUrl;
			}
		}
		// With no usable source, even an uncached remote URL with no local path or thumbnail,
		// nothing is loaded and the view keeps its current image.
		if (!TextUtils.isEmpty(url)) {
			// The view's calculateSize turns the image size into the resize target, and the
			// default image serves as both the placeholder and the error image.
			Point realSize = imageView.calculateSize(imageWidth, imageHeight);
			new ImageFill(context)
	        .setUrl(url)
	        .setError(R.drawable.default_weibo_image)
	        .setPlaceholder(R.drawable.default_weibo_image)
	        .setResizeSize(realSize)
	        .into(imageView);
		}
	}

}
