// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// an image body: a file body with a thumbnail URL and the picture's size.
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECImageMessageBody extends ECFileMessageBody {
    private String thumbnailFileUrl;
    private int width, height;

    public String getThumbnailFileUrl() { return thumbnailFileUrl; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** Stand-in plumbing: the sender's SDK measures the picture before sending. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("thumbnailFileUrl", thumbnailFileUrl).put("width", width).put("height", height);
    }

    @Override
    protected void read(JSONObject o) throws JSONException {
        super.read(o);
        thumbnailFileUrl = o.optString("thumbnailFileUrl", null);
        width = o.optInt("width");
        height = o.optInt("height");
    }
}
