/*
 * Holds a group member notice (group name, discussion flag, member, nickname) and converts it to
 * and from a flat JSON object using the same four keys in both directions. A null string does not
 * survive a round trip as null: it is omitted on output and read back as "".
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员相关通知
 */

public class GroupMemberMessage extends GroupInfo {
    private String member;
    private String nickName;

    public GroupMemberMessage() {
    }

    public GroupMemberMessage(String json) {
        // Null or empty input is ignored and fields stay at their defaults. Missing keys give ""
        // or false, so the catch is reached only for malformed JSON, before any field is set.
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
            // Null values are not written, because put with null removes the key.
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
