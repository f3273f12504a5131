// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a video body: a file with a thumbnail and a duration.
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECVideoMessageBody extends ECFileMessageBody {
    private int duration;
    private String localThumb, thumbnailUrl;

    public int getDuration() { return duration; }

    public String getLocalThumb() { return localThumb; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("duration", duration).put("localThumb", localThumb).put("thumbnailUrl", thumbnailUrl);
    }

    @Override
    protected void read(JSONObject o) throws JSONException {
        super.read(o);
        duration = o.optInt("duration");
        localThumb = o.optString("localThumb", null);
        thumbnailUrl = o.optString("thumbnailUrl", null);
    }
}
