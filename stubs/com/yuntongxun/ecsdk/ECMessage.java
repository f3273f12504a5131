// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// one chat message. Parcelable (it travels in intents); its wire form to the IM server is JSON.
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ECMessage implements Parcelable {
    /** Ordinals are stored by the app (im_message.subType): keep the order. */
    public enum Type { NONE, TXT, VOICE, VIDEO, IMAGE, FILE, CMD, RICH_TEXT }

    public enum Direction { SEND, RECEIVE, DRAFT }

    public enum MessageStatus { SENDING, SUCCESS, FAILED, RECEIVE }

    private Type type = Type.NONE;
    private String msgId = "", from = "", to = "", sessionId, userData;
    private ECMessageBody body;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private long msgTime;

    public static ECMessage createECMessage(Type type) {
        ECMessage m = new ECMessage();
        m.type = type;
        m.msgTime = System.currentTimeMillis();
        return m;
    }

    public String getMsgId() { return msgId; }

    public void setMsgId(String msgId) { this.msgId = msgId; }

    public String getForm() { return from; }

    public void setFrom(String from) { this.from = from; }

    public String getTo() { return to; }

    public void setTo(String to) { this.to = to; }

    /** The conversation: the group for group messages, else the other party. */
    public String getSessionId() {
        if (sessionId != null && !sessionId.isEmpty()) return sessionId;
        if (to != null && to.toLowerCase().startsWith("g")) return to;
        String s = direction == Direction.RECEIVE ? from : to;
        return s == null ? "" : s;
    }

    public Type getType() { return type; }

    public String getUserData() { return userData; }

    public void setUserData(String userData) { this.userData = userData; }

    public ECMessageBody getBody() { return body; }

    public void setBody(ECMessageBody body) { this.body = body; }

    public Direction getDirection() { return direction; }

    public void setDirection(Direction direction) { this.direction = direction; }

    public MessageStatus getMsgStatus() { return msgStatus; }

    public void setMsgStatus(MessageStatus msgStatus) { this.msgStatus = msgStatus; }

    public long getMsgTime() { return msgTime; }

    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }

    // ---- stand-in plumbing: the wire (and Parcel) form

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("msgId", msgId).put("from", from).put("to", to).put("type", type.name())
                .put("direction", direction.name()).put("status", msgStatus.name()).put("msgTime", msgTime);
        if (sessionId != null) o.put("sessionId", sessionId);
        if (userData != null) o.put("userData", userData);
        if (body != null) o.put("body", body.toJson());
        return o;
    }

    static ECMessage fromJson(JSONObject o) throws JSONException {
        ECMessage m = new ECMessage();
        m.msgId = o.optString("msgId");
        m.from = o.optString("from");
        m.to = o.optString("to");
        m.type = Type.valueOf(o.optString("type", "NONE"));
        m.direction = Direction.valueOf(o.optString("direction", "RECEIVE"));
        m.msgStatus = MessageStatus.valueOf(o.optString("status", "RECEIVE"));
        m.msgTime = o.optLong("msgTime");
        m.sessionId = o.has("sessionId") ? o.getString("sessionId") : null;
        m.userData = o.has("userData") ? o.getString("userData") : null;
        if (o.has("body")) m.body = ECMessageBody.fromJson(o.getJSONObject("body"));
        return m;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this::toJson);
    }

    public static final Creator<ECMessage> CREATOR = JsonParcel.creator(ECMessage::fromJson, ECMessage[]::new);
}
