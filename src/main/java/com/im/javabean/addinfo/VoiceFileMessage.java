/*
 * Holds a voice file message, which is a FileAddInfo plus a duration, and converts it to and from
 * a flat JSON object using the same seven keys in both directions. Voice messages can be collected
 * and emailed but not forwarded, whatever their fields hold.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceFileMessage extends FileAddInfo {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public VoiceFileMessage() {
    }

    public VoiceFileMessage(String json) {
        // Null or empty input keeps the defaults. Absent keys yield "", 0L or false; only
        // malformed JSON reaches the catch, and then no field has been set.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setLocalUrl(jsonObject.optString("LocalUrl"));
                setRemoteUrl(jsonObject.optString("RemoteUrl"));
                setFileName(jsonObject.optString("FileName"));
                setFileExt(jsonObject.optString("FileExt"));
                // The key "Lenght" has to match the one written in toJson, or the length reads
                // back as 0.
                setLength(jsonObject.optLong("Lenght"));
                setDuration(jsonObject.optLong("Duration"));
                setCompress(jsonObject.optBoolean("isCompress"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean isCollectable() {
        return true;
    }

    @Override
    public boolean isEmailable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return false;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null string fields are omitted from the output, since put removes null values, and
            // they come back as "" when parsed. Length, duration and the compress flag are always
            // present.
            jsonObject.put("LocalUrl", getLocalUrl());
            jsonObject.put("RemoteUrl", getRemoteUrl());
            jsonObject.put("FileName", getFileName());
            jsonObject.put("FileExt", getFileExt());
            jsonObject.put("Lenght", getLength());
            jsonObject.put("Duration", getDuration());
            jsonObject.put("isCompress", isCompress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
