/*
 * Holds a group nickname notice (group name, discussion flag, member, nickname) and converts it to
 * and from a flat JSON object with matching keys in both directions. Null strings are left out by
 * toJson and therefore read back as "".
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNickMessage extends GroupInfo{
    /**
     * Public, so callers may read or assign it directly as well as through getMember and
     * setMember; both routes act on this one field.
     */
    public String member;
    private String nickName;

    public GroupNickMessage() {
    }

    public GroupNickMessage(String json) {
        // Empty or null input keeps the defaults. Missing keys yield "" or false, so only
        // malformed JSON is caught, before anything is assigned.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setGroupName(jsonObject.optString("groupName"));
                setDiscuss(jsonObject.optBoolean("isDiscuss"));
                setMember(jsonObject.optString("member"));
                setNickName(jsonObject.optString("nickName"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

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

    /**
     * 把要展示的内容设置成json格式
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys whose value is null are omitted, since put removes them.
            jsonObject.put("groupName", getGroupName());
            jsonObject.put("isDiscuss", isDiscuss());
            jsonObject.put("member", getMember());
            jsonObject.put("nickName", getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
