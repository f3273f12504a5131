// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a link preview (rich text) body: URL, title, description and a picture.
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECPreviewMessageBody extends ECImageMessageBody {
    private String url, title, descContent;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescContent() { return descContent; }

    public void setDescContent(String descContent) { this.descContent = descContent; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("url", url).put("title", title).put("descContent", descContent);
    }

    @Override
    protected void read(JSONObject o) throws JSONException {
        super.read(o);
        url = o.optString("url", null);
        title = o.optString("title", null);
        descContent = o.optString("descContent", null);
    }
}
