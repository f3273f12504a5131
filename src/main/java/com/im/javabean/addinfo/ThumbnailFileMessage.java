/*
 * Holds a file message that has a thumbnail and a duration, on top of the file fields inherited
 * from FileAddInfo, and converts it to and from a flat JSON object. The String constructor reads
 * the same nine keys that toJson writes. A round trip therefore keeps every value, except that
 * null strings are omitted on output and read back as "".
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailFileMessage extends FileAddInfo {
    private long duration;
    private String thumbnailUrl;
    private String localThumb;

    public ThumbnailFileMessage() {
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public void setLocalThumb(String localThumb) {
        this.localThumb = localThumb;
    }

    public ThumbnailFileMessage(String json) {
        // Null or empty input leaves all fields at their defaults. Missing keys give "", 0L or
        // false, so only unparsable text reaches the catch, before any setter runs.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setLocalUrl(jsonObject.optString("LocalUrl"));
                setRemoteUrl(jsonObject.optString("RemoteUrl"));
                setFileName(jsonObject.optString("FileName"));
                setFileExt(jsonObject.optString("FileExt"));
                // "Lenght" is the key spelling used by toJson and the other message classes here
                // as well, so reading and writing must keep it identical.
                setLength(jsonObject.optLong("Lenght"));
                setLocalThumb(jsonObject.optString("LocalThumb"));
                setThumbnailUrl(jsonObject.optString("ThumbnailUrl"));
                setDuration(jsonObject.optLong("Duration"));
                setCompress(jsonObject.optBoolean("isCompress"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Forwarding is turned off for every message of this type.
     */
    @Override
    public boolean isForwardable() {
        return false;
    }


    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null strings (for example an unset local thumbnail) are dropped, because put removes
            // a key whose value is null. Length and duration are always written.
            jsonObject.put("LocalUrl", getLocalUrl());
            jsonObject.put("RemoteUrl", getRemoteUrl());
            jsonObject.put("FileName", getFileName());
            jsonObject.put("FileExt", getFileExt());
            jsonObject.put("Lenght", getLength());
            jsonObject.put("LocalThumb", getLocalThumb());
            jsonObject.put("ThumbnailUrl", getThumbnailUrl());
            jsonObject.put("Duration", getDuration());
            jsonObject.put("isCompress", isCompress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
