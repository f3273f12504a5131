/*
 * Models a public-account chat payload of one of two kinds, a card or a media item, and converts
 * it to and from a JSON envelope whose ServerPush is "8" and whose Param object carries the keys
 * for that kind. The constructor is private, so instances come only from fromJson or from the two
 * builders, and each builder fixes type to its own constant. toJson runs buildParam and then
 * buildJson, and parseJson reads the same keys back, so a built object survives a round trip with
 * the fields of its type. Errors while writing or reading are logged, never thrown.
 */
package com.im.javabean.message;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatPubUserData extends ChatUserData implements Serializable {
    public static final String TAG = "ChatPub..UserData";
    /**
     * These are the values of type; the switches in buildParam and parseJson match the same
     * literals "1" and "2".
     */
    public static final String TYPE_CARD = "1";
    public static final String TYPE_MEDIA = "2";

    /**
     * Selects which of the following fields are meaningful: a card uses pubId, pubName and
     * pubHeadUrl, and a media item uses pubId, title, thumbUrl, content and fullUrl.
     */
    private String type;

    private String pubId;
    private String pubName;
    private String pubHeadUrl;

    private String title;
    private String thumbUrl;
    private String content;
    private String fullUrl;

    private ChatPubUserData() {
    }

    /**
     * Never returns null: if the text is not valid JSON or lacks ServerPush or Param, the error is
     * logged and the object comes back with every field null.
     */
    public static ChatPubUserData fromJson(String jsonStr) {
        ChatPubUserData ins = new ChatPubUserData();
        ins.parseJson(jsonStr);
        return ins;
    }

    public static CardBuilder newCardBuilder() {
        return new CardBuilder();
    }

    public static MediaBuilder newMediaBuilder() {
        return new MediaBuilder();
    }

    @Override
    public String toJson() {
        return buildJson(buildParam());
    }

    /**
     * Wraps Param in a fixed envelope whose other keys are constant placeholders; parseJson looks
     * only at ServerPush and Param.
     */
    private String buildJson(JSONObject param) {
        JSONObject json = new JSONObject();
        putSafe(json, "ServerPush", "8");
        putSafe(json, "ModuleID", "");
        putSafe(json, "AlertType", "1");
        putSafe(json, "OperateType", "");
        putSafe(json, "OperateParam", "");
        putSafe(json, "Param", param);
        return json.toString();
    }

    /**
     * Writes only the keys of the current type. An unrecognised type is logged, and Param then
     * holds just "type", or nothing when type is null.
     */
    private JSONObject buildParam() {
        JSONObject param = new JSONObject();
        putSafe(param, "type", type);
        // String.valueOf turns a null type into the text "null", which falls to default; switching
        // on the null reference itself would throw NullPointerException.
        switch (String.valueOf(type)) {
            case "1":
                putSafe(param, "pubID", pubId);
                putSafe(param, "pubName", pubName);
                putSafe(param, "pubHeadUrl", pubHeadUrl);
                break;
            case "2":
                putSafe(param, "pubID", pubId);
                putSafe(param, "title", title);
                putSafe(param, "thumbUrl", thumbUrl);
                putSafe(param, "content", content);
                putSafe(param, "fullUrl", fullUrl);
                break;
            default:
                Log.w(TAG, "UNKNOWN type: " + type);
                break;
        }
        return param;
    }

    /**
     * A failing put is logged and that key is skipped, so one bad value cannot stop the rest of
     * the object from being built. With Android's JSONObject a null value removes the key instead
     * of storing it, which is why unset fields are absent from the output.
     */
    private void putSafe(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            Log.w(TAG, "Fail add [" + key + "] to json", e);
        }
    }

    private void parseJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // ServerPush is required, because getString throws when it is missing, but a value
            // other than "8" is only logged and parsing continues.
            String serverPush = json.getString("ServerPush");
            if (!"8".equals(serverPush)) {
                Log.w(TAG, "ServerPush: 8 expected, but got: " + serverPush);
            }
            JSONObject param = json.getJSONObject("Param");
            if (param != null) {
                // type and pubID are required and throw if absent, which leaves the later fields
                // null; the remaining keys use optString and become empty strings when missing.
                type = param.getString("type");
                switch (type) {
                    case "1":
                        pubId = param.getString("pubID");
                        pubName = param.optString("pubName");
                        pubHeadUrl = param.optString("pubHeadUrl");
                        break;

                    case "2":
                        pubId = param.getString("pubID");
                        title = param.optString("title");
                        thumbUrl = param.optString("thumbUrl");
                        content = param.optString("content");
                        fullUrl = param.optString("fullUrl");
                        break;
                    default:
                        Log.w(TAG, "UNKNOWN type:" + type);
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public String getType() {
        return type;
    }

    public String getPubId() {
        return pubId;
    }

    public String getPubName() {
        return pubName;
    }

    public String getPubHeadUrl() {
        return pubHeadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getContent() {
        return content;
    }

    public String getFullUrl() {
        return fullUrl;
    }


    /**
     * All three capability flags are true for every instance, whatever its type.
     */
    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isCollectable() {
        return true;
    }


    /**
     * Collects the media fields and builds an instance typed TYPE_MEDIA; fields never set stay
     * null and are left out of toJson's Param. Each with-method returns the same builder for
     * chaining.
     */
    public static class MediaBuilder {
        private String pubId;
        private String title;
        private String thumbUrl;
        private String content;
        private String fullUrl;

        private MediaBuilder() {
        }

        public MediaBuilder withPubId(String pubId) {
            this.pubId = pubId;
            return this;
        }

        public MediaBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MediaBuilder withThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public MediaBuilder withContent(String content) {
            this.content = content;
            return this;
        }

        public MediaBuilder withFullUrl(String fullUrl) {
            this.fullUrl = fullUrl;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several independent
         * objects.
         */
        public ChatPubUserData build() {
            ChatPubUserData ins = new ChatPubUserData();
            ins.type = TYPE_MEDIA;
            ins.pubId = pubId;
            ins.title = title;
            ins.thumbUrl = thumbUrl;
            ins.content = content;
            ins.fullUrl = fullUrl;
            return ins;
        }

    }

    /**
     * Card counterpart of MediaBuilder: builds an instance typed TYPE_CARD that holds only pubId,
     * pubName and pubHeadUrl.
     */
    public static class CardBuilder {
        private String pubId;
        private String pubName;
        private String pubHeadUrl;

        private CardBuilder() {
        }

        public CardBuilder withPubId(String pubId) {
            this.pubId = pubId;
            return this;
        }

        public CardBuilder withPubName(String pubName) {
            this.pubName = pubName;
            return this;
        }

        public CardBuilder withPubHeadUrl(String pubHeadUrl) {
            this.pubHeadUrl = pubHeadUrl;
            return this;
        }

        public ChatPubUserData build() {
            ChatPubUserData ins = new ChatPubUserData();
            ins.type = TYPE_CARD;
            ins.pubId = pubId;
            ins.pubName = pubName;
            ins.pubHeadUrl = pubHeadUrl;
            return ins;
        }
    }
}
