// Stand-in for ShareSDK (cn.sharesdk, not served by any registry):
// one share target. share(params) keeps the params (see getLastShareParams) and, on the main
// thread, reports the share done to the listener, or cancelled when the host has said the user
// cancels (ShareSDK.setCancelShares(true)).
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        lastShareParams = params;
        final boolean cancel = ShareSDK.cancelShares;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (cancel) {
                    listener.onCancel(Platform.this, ACTION_SHARE);
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.toMap()));
                }
            }
        });
    }

    /** The params of the last share on this platform (for the host and tests). */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setText(String text) { params.put("text", text); }
        public String getText() { return (String) params.get("text"); }
        public void setTitle(String title) { params.put("title", title); }
        public String getTitle() { return (String) params.get("title"); }
        public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
        public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }
        public void setUrl(String url) { params.put("url", url); }
        public String getUrl() { return (String) params.get("url"); }
        public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
        public void setImagePath(String imagePath) { params.put("imagePath", imagePath); }
        public void setImageData(Bitmap imageData) { params.put("imageData", imageData); }
        public void setAddress(String address) { params.put("address", address); }

        public void setShareType(int shareType) { params.put("shareType", shareType); }

        public int getShareType() {
            Object type = params.get("shareType");
            return type == null ? 0 : (Integer) type;
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
