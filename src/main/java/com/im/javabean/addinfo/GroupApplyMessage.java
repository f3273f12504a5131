/*
 * Holds a group application notice (group name, discussion flag, proposer, declaration, creation
 * time, nickname and action code) and converts it to and from one flat JSON object. The String
 * constructor reads the same seven keys that toJson writes, so new GroupApplyMessage(m.toJson())
 * restores the same values. The one difference is a null string: toJson leaves it out, and it
 * comes back as an empty string.
 */
package com.im.javabean.addinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群主相关通知
 */

public class GroupApplyMessage extends GroupInfo{
    private String proposer;
    private String declared;
    private long dateCreated;
    private String nickName;
    /**
     * Defaults to 0. The JSON constructor also yields 0 when "doaction" is absent, because optInt
     * falls back to 0.
     */
    private int doaction = 0;

    public GroupApplyMessage() {
    }

    public GroupApplyMessage(String json) {
        // Null or empty input skips parsing and keeps every field at its default. The opt calls
        // return "", false, 0 or 0L for a missing key instead of throwing. Only malformed JSON
        // reaches the catch, and at that point no field has been set.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                setGroupName(jsonObject.optString("groupName"));
                setDiscuss(jsonObject.optBoolean("isDiscuss"));
                setProposer(jsonObject.optString("proposer"));
                setDeclared(jsonObject.optString("declared"));
                setDateCreated(jsonObject.optLong("dateCreated"));
                setNickName(jsonObject.optString("nickName"));
                setDoaction(jsonObject.optInt("doaction"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public String getDeclared() {
        return declared;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getDoaction() {
        return doaction;
    }

    public void setDoaction(int doaction) {
        this.doaction = doaction;
    }

    /**
     * 把要展示的内容设置成json格式
     */
    @Override
    public String toJson() {
        // JSONObject.put removes the key when the value is null, so an unset proposer, declaration
        // or nickname does not appear in the output string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupName", getGroupName());
            jsonObject.put("isDiscuss", isDiscuss());
            jsonObject.put("proposer", getProposer());
            jsonObject.put("declared", getDeclared());//宣言
            jsonObject.put("dateCreated", getDateCreated());
            jsonObject.put("nickName", getNickName());
            jsonObject.put("doaction", getDoaction());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
