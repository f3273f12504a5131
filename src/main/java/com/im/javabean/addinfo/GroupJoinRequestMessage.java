/*
 * Keeps the six values of a group join request (group name, discussion flag, admin, confirm code,
 * member, nickname) and serialises them to and from a flat JSON object. toJson writes exactly the
 * keys the String constructor reads. A round trip therefore keeps each value, except that null
 * strings, which are omitted on output, come back as "".
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员邀请群成员消息通知
 */

public class GroupJoinRequestMessage extends GroupInfo {
    private String admin;
    private int confirm;
    private String nickName;
    private String member;

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public GroupJoinRequestMessage() {
    }

    public GroupJoinRequestMessage(String json) {
        // With null or empty input no parsing happens and fields stay null, false and 0. Missing
        // keys map to "", false or 0, so the catch only sees text that is not a JSON object, and
        // no field has been set by then.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setGroupName(jsonObject.optString("groupName"));
                setDiscuss(jsonObject.optBoolean("isDiscuss"));
                setMember(jsonObject.optString("member"));
                setNickName(jsonObject.optString("nickName"));
                setAdmin(jsonObject.optString("admin"));
                setConfirm(jsonObject.optInt("confirm"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 把要展示的内容设置成json格式
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Any string field still null is dropped from the result, since put removes a key
            // whose value is null.
            jsonObject.put("groupName", getGroupName());
            jsonObject.put("isDiscuss", isDiscuss());
            jsonObject.put("admin", getAdmin());
            jsonObject.put("confirm", getConfirm());
            jsonObject.put("member", getMember());
            jsonObject.put("nickName", getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
