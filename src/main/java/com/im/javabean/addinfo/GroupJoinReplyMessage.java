/*
 * Holds a reply to a group join, made up of group name, discussion flag, admin, confirm code,
 * member and nickname. It maps these to and from one flat JSON object. The String constructor and
 * toJson use the same six keys, so parsing the output of toJson restores the fields, with null
 * strings coming back as "".
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinReplyMessage extends GroupInfo {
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

    public GroupJoinReplyMessage() {
    }

    public GroupJoinReplyMessage(String json) {
        // Empty or null input keeps the defaults (null strings, false, 0). Absent keys become "",
        // false or 0 through the opt calls, so only unparsable JSON is caught, before any setter
        // runs.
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
            // A null admin, member, nickname or group name is left out of the object, because put
            // with a null value removes the key.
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
