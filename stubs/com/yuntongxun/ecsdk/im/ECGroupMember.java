// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member of a group: account, card and role (1 owner, 2 manager, 3 member). Parcelable.
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.JsonParcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGroupMember implements Parcelable {
    private String belong, voipAccount, displayName, email, remark, tel;
    private int role = 3, sex = 1;
    private boolean ban;

    public String getBelong() { return belong; }
    public String getVoipAccount() { return voipAccount; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String v) { displayName = v; }
    public String getEmail() { return email; }
    public String getRemark() { return remark; }
    public String getTel() { return tel; }
    public int getRole() { return role; }
    public int getSex() { return sex; }
    public boolean isBan() { return ban; }

    /** Stand-in plumbing: the IM server's form. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("belong", belong).put("voipAccount", voipAccount).put("displayName", displayName)
                .put("email", email).put("remark", remark).put("tel", tel).put("role", role).put("sex", sex).put("ban", ban);
    }

    /** Stand-in plumbing: reads the IM server's form. */
    public static ECGroupMember fromJson(JSONObject o) {
        ECGroupMember m = new ECGroupMember();
        m.belong = o.optString("belong", null);
        m.voipAccount = o.optString("voipAccount", null);
        m.displayName = o.optString("displayName", null);
        m.email = o.optString("email", null);
        m.remark = o.optString("remark", null);
        m.tel = o.optString("tel", null);
        m.role = o.optInt("role", 3);
        m.sex = o.optInt("sex", 1);
        m.ban = o.optBoolean("ban");
        return m;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this::toJson);
    }

    public static final Creator<ECGroupMember> CREATOR = JsonParcel.creator(ECGroupMember::fromJson, ECGroupMember[]::new);
}
