/*
 * Holds a group information notice and converts it to and from one flat JSON object. It carries
 * the group name, discussion flag, admin, confirm code, member, nickname, declaration and action
 * code. The String constructor and toJson share the same eight keys, so a message survives a
 * toJson-then-parse round trip. The exception is a null string field, which is dropped on output
 * and returns as "".
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoMessage extends GroupInfo{
    private String admin;
    private int confirm;
    private String nickName;
    private String declared;
    /**
     * Defaults to 0, which is also what optInt gives when the "doaction" key is missing from the
     * parsed JSON.
     */
    private int doaction = 0;
    private String member;

    public GroupInfoMessage() {
    }

    public GroupInfoMessage(String json) {
        // Null or empty text leaves all fields at their defaults. A missing key gives "", false or
        // 0 rather than an error. Only a string that is not a JSON object triggers the catch, and
        // then nothing has been assigned yet.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setGroupName(jsonObject.optString("groupName"));
                setDiscuss(jsonObject.optBoolean("isDiscuss"));
                setAdmin(jsonObject.optString("admin"));
                setConfirm(jsonObject.optInt("confirm"));
                setMember(jsonObject.optString("member"));
                setNickName(jsonObject.optString("nickName"));
                setDeclared(jsonObject.optString("declared"));
                setDoaction(jsonObject.optInt("doaction"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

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

    public String getDeclared() {
        return declared;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
    }

    public int getDoaction() {
        return doaction;
    }

    public void setDoaction(int doaction) {
        this.doaction = doaction;
    }

    @Override
    public String toJson() {
        // Null string values are left out by JSONObject.put, and confirm and doaction are always
        // written as numbers. Any key added here must also be read in the String constructor, or
        // it is lost on the way back.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupName", getGroupName());
            jsonObject.put("isDiscuss", isDiscuss());
            jsonObject.put("admin", getAdmin());
            jsonObject.put("confirm", getConfirm());
            jsonObject.put("member", getMember());
            jsonObject.put("nickName", getNickName());
            jsonObject.put("declared", getDeclared());//宣言
            jsonObject.put("doaction", getDoaction());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
