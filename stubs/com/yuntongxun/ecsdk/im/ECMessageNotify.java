// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a notice about an earlier message (revoked, deleted). Parcelable; wire form JSON with a "type".
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.JsonParcel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ECMessageNotify implements Parcelable {
    String msgId;
    long dateCreated;

    public String getMsgId() { return msgId; }

    /** Stand-in plumbing: builds a notify from the IM server's event. */
    public static ECMessageNotify fromJson(JSONObject o) {
        ECMessageNotify n;
        if ("revoke".equals(o.optString("type"))) {
            ECMessageRevokeNotify r = new ECMessageRevokeNotify();
            r.revoker = o.optString("revoker");
            n = r;
        } else {
            n = new ECMessageDeleteNotify();
        }
        n.msgId = o.optString("msgId");
        n.dateCreated = o.optLong("dateCreated");
        return n;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, () -> {
            JSONObject o = new JSONObject().put("msgId", msgId).put("dateCreated", dateCreated);
            if (this instanceof ECMessageRevokeNotify) o.put("type", "revoke").put("revoker", ((ECMessageRevokeNotify) this).getRevoker());
            else o.put("type", "delete");
            return o;
        });
    }

    public static final Creator<ECMessageNotify> CREATOR = JsonParcel.creator(ECMessageNotify::fromJson, ECMessageNotify[]::new);
}
