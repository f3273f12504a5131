// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the base of the message bodies in com.yuntongxun.ecsdk.im. Parcelable; wire form JSON with a "kind".
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ECMessageBody implements Parcelable {

    /** Writes this body's fields (stand-in plumbing). */
    protected abstract void write(JSONObject o) throws JSONException;

    /** Reads this body's fields (stand-in plumbing). */
    protected abstract void read(JSONObject o) throws JSONException;

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        String kind;
        if (this instanceof ECCmdMessageBody) kind = "cmd";
        else if (this instanceof ECTextMessageBody) kind = "text";
        else if (this instanceof ECVoiceMessageBody) kind = "voice";
        else if (this instanceof ECVideoMessageBody) kind = "video";
        else if (this instanceof ECPreviewMessageBody) kind = "preview";
        else if (this instanceof ECImageMessageBody) kind = "image";
        else kind = "file";
        o.put("kind", kind);
        write(o);
        return o;
    }

    static ECMessageBody fromJson(JSONObject o) throws JSONException {
        ECMessageBody b;
        switch (o.optString("kind")) {
            case "cmd": b = new ECCmdMessageBody(""); break;
            case "text": b = new ECTextMessageBody(""); break;
            case "voice": b = new ECVoiceMessageBody(null, 0); break;
            case "video": b = new ECVideoMessageBody(); break;
            case "preview": b = new ECPreviewMessageBody(); break;
            case "image": b = new ECImageMessageBody(); break;
            default: b = new ECFileMessageBody(); break;
        }
        b.read(o);
        return b;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this::toJson);
    }

    public static final Creator<ECMessageBody> CREATOR = JsonParcel.creator(ECMessageBody::fromJson, ECMessageBody[]::new);
}
