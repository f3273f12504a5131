/*
 * Holds a rich link message (URL, title and description) together with the image attachment fields
 * inherited from ImageAddInfo, and converts all of them to and from one flat JSON object. The
 * constructor and toJson use the same capitalised keys, including "Lenght" for the length. The
 * width and height are paired with their keys the same way in both directions. getPreferredUrl
 * picks one of the remote, thumbnail and local URLs, in an order that depends on whether a
 * download is wanted.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RichLinkMessage extends ImageAddInfo {

    private String url;
    private String title;
    private String descContent;

    public RichLinkMessage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescContent() {
        return descContent;
    }

    public void setDescContent(String descContent) {
        this.descContent = descContent;
    }

    public RichLinkMessage(String json) {
        // Null or empty input leaves all fields at their defaults. Missing keys become "", 0, 0L
        // or false, and the catch is only reached for unparsable text, before any setter runs.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setUrl(jsonObject.optString("Url"));
                setTitle(jsonObject.optString("Title"));
                setDescContent(jsonObject.optString("DescContent"));
                setLocalUrl(jsonObject.optString("LocalUrl"));
                setRemoteUrl(jsonObject.optString("RemoteUrl"));
                setFileName(jsonObject.optString("FileName"));
                setFileExt(jsonObject.optString("FileExt"));
                // The key is spelled "Lenght", the same spelling toJson writes, so both sides must
                // change together.
                setLength(jsonObject.optLong("Lenght"));
                setThumbnailFileUrl(jsonObject.optString("ThumbnailFileUrl"));
                // The width is read from "Height" and the height from "Width". toJson writes width
                // under "Height" and height under "Width". A message with width 300 and height 200
                // therefore produces "Height":300 and "Width":200 and parses back to width 300,
                // height 200. Changing one side alone would swap the two values.
                setWidth(jsonObject.optInt("Height"));
                setHeight(jsonObject.optInt("Width"));
                setCompress(jsonObject.optBoolean("isCompress"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both isCollectable and isEmailable return false for every rich link message, whatever its
     * fields hold.
     */
    @Override
    public boolean isCollectable() {
        return false;
    }

    @Override
    public boolean isEmailable() {
        return false;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Url", getUrl());
            jsonObject.put("Title", getTitle());
            jsonObject.put("DescContent", getDescContent());
            jsonObject.put("LocalUrl", getLocalUrl());
            jsonObject.put("RemoteUrl", getRemoteUrl());
            jsonObject.put("FileName", getFileName());
            jsonObject.put("FileExt", getFileExt());
            jsonObject.put("Lenght", getLength());
            jsonObject.put("ThumbnailFileUrl", getThumbnailFileUrl());
            jsonObject.put("Height", getWidth());
            jsonObject.put("Width", getHeight());
            jsonObject.put("isCompress", isCompress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns the first non-empty URL, or null when all three are null or empty. With download
     * true the order is remote, thumbnail, local. Otherwise it is remote, local, thumbnail.
     * Example: with remote empty, thumbnail "t" and local "l", download true returns "t" and
     * download false returns "l".
     */
    public String getPreferredUrl(boolean download) {
        String remoteUrl = getRemoteUrl();
        String localUrl = getLocalUrl();
        String ThumbnailFileUrl = getThumbnailFileUrl();

        if (download) {
            if (!TextUtils.isEmpty(remoteUrl)) {
                return remoteUrl;
            }
            if (!TextUtils.isEmpty(ThumbnailFileUrl)) {
                return ThumbnailFileUrl;
            }
            if (!TextUtils.isEmpty(localUrl)) {
                return localUrl;
            } else {
                return null;
            }
        } else {

            if (!TextUtils.isEmpty(remoteUrl)) {
                return remoteUrl;
            }

            if (!TextUtils.isEmpty(localUrl)) {
                return localUrl;
            }

            if (!TextUtils.isEmpty(ThumbnailFileUrl)) {
                return ThumbnailFileUrl;
            }
            return null;
        }
    }
}
