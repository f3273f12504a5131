/*
 * Holds which message was withdrawn, by whom and when. It is filled from a local ImMessage, from a
 * revoke notification of the messaging SDK, or from JSON, and toJson writes it out as a flat
 * object with a type marker key. parseJson reads the same keys that toJson writes and ignores the
 * marker.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import com.evtavia.javabean.ImMessage;
import com.im.message.MessageUtils;
import com.yuntongxun.ecsdk.im.ECMessageRevokeNotify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User custom data for chatting. <b>USERDATA_TYPEKEY</b> describe the json key of object type.
 */
public class ChatRevokeData extends ChatUserData{
    /**
     * 撤回消息ID
     */
    private String msgId;
    /**
     * 撤回者
     */
    private String revoker;
    /**
     * 撤回时间
     */
    private long revokeTime;

    public ChatRevokeData() {

    }

    /**
     * The sender of the given message is taken as the revoker, and its message time as the revoke
     * time.
     */
    public ChatRevokeData(ImMessage imMessage) {
        setMsgId(imMessage.getMsgId());
        setRevoker(imMessage.getFromId());
        setRevokeTime(imMessage.getMsgTime());
    }

    /**
     * The revoker from the notification is passed through MessageUtils.decodeKey before it is
     * stored.
     */
    public ChatRevokeData(ECMessageRevokeNotify notify) {
        setMsgId(notify.getMsgId());
        setRevoker(MessageUtils.decodeKey(notify.getRevoker()));
        setRevokeTime(notify.getDateCreated());
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRevoker() {
        return revoker;
    }

    public void setRevoker(String revoker) {
        this.revoker = revoker;
    }

    public void setRevokeTime(long revokeTime) {
        this.revokeTime = revokeTime;
    }

    /**
     * Null or empty text leaves msgId and revoker null and revokeTime 0; invalid JSON is printed
     * and gives the same result.
     */
    public ChatRevokeData(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void parseJson(JSONObject json) {
        if (json != null) {
            try {

                // optString and optLong default missing keys to an empty string and 0.
                msgId = json.optString("msgId");
                revoker = json.optString("revoker");
                revokeTime = json.optLong("revokeTime");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // The marker is the first key written; a null msgId or revoker is dropped from the
            // output rather than stored.
            json.put("USERDATA_TYPEKEY", "ChatRevokeUserData");
            json.put("msgId", msgId);
            json.put("revoker", revoker);
            json.put("revokeTime", revokeTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
