/*
 * Carries a group-join notice with the group name, a discussion flag, the member and a reason,
 * serialised in an envelope whose ServerPush is "19". Parsing accepts only that value, and toJson
 * writes the same Param keys that parseJson reads.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinPush extends ChatUserData{

    /**
     * Defaults are empty strings and false, and these are returned when the text is empty, invalid
     * or carries another ServerPush.
     */
    String groupName = "";
    boolean discuss = false;
    String member = "";
    String reason = "";


    public GroupJoinPush() {

    }

    public GroupJoinPush(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Exceptions, including one from a missing Param, are discarded, so the constructor does not
     * throw for bad input.
     */
    private void parseJson(JSONObject json) {
        try {
            if (json != null && json.has("ServerPush")) {
                String ServerPush = json.getString("ServerPush");
                if ("19".equals(ServerPush)) {
                    JSONObject param = json.optJSONObject("Param");
                    // Absent keys read as "" or false through the opt accessors.
                    setGroupName(param.optString("groupName"));
                    setDiscuss(param.optBoolean("isDiscuss"));
                    setMember(param.optString("member"));
                    setReason(param.optString("reason"));

                }
            }
        }catch (Exception e){

        }
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDiscuss(boolean discuss) {
        this.discuss = discuss;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isDiscuss() {
        return discuss;
    }

    public String getMember() {
        return member;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ServerPush", "19");
            json.put("ModuleID", "");
            json.put("AlertType", "1");
            json.put("OperateType", "");
            json.put("OperateParam", "");
            JSONObject param = new JSONObject();

            param.put("groupName", getGroupName());
            param.put("isDiscuss", isDiscuss());
            param.put("member", getMember());
            param.put("reason", getReason());

            json.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
