/*
 * Holds a group notice with group name, discussion flag, declaration, member and nickname, and
 * converts it to and from a flat JSON object. The constructor reads the same five keys toJson
 * writes. A round trip keeps every value except null strings, which toJson omits and the
 * constructor turns into "".
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员相关通知
 */

public class GroupNoticeMessage extends GroupInfo {
    private String declared;
    private String member;
    private String nickName;

    public String getDeclared() {
        return declared;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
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

    public GroupNoticeMessage() {
    }

    public GroupNoticeMessage(String json) {
        // Null or empty input skips parsing. Missing keys give "" or false, so only text that is
        // not a JSON object reaches the catch, and then no setter has run.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setGroupName(jsonObject.optString("groupName"));
                setDiscuss(jsonObject.optBoolean("isDiscuss"));
                setDeclared(jsonObject.optString("declared"));
                setMember(jsonObject.optString("member"));
                setNickName(jsonObject.optString("nickName"));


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
            // The declaration, member and nickname are written only when non-null, because put
            // with a null value removes the key.
            jsonObject.put("groupName", getGroupName());
            jsonObject.put("isDiscuss", isDiscuss());
            jsonObject.put("declared", getDeclared());//宣言
            jsonObject.put("member", getMember());
            jsonObject.put("nickName", getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
