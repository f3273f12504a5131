/*
 * Carries a group-admin notice as a JSON envelope whose ServerPush is "20": the group name,
 * whether the group is a discussion, the member concerned, a reason and the admin. The string
 * constructor reads Param only from envelopes with that value. toJson writes the same keys back,
 * so the two round-trip.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import com.evdalix.ekinglink.cordovaplugin.utils.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdminPush extends ChatUserData{

    /**
     * Fields start as empty strings and false and keep those values whenever parsing does not
     * reach them.
     */
    String groupName = "";
    boolean discuss = false;
    String member = "";
    String reason = "";
    String admin = "";

    public GroupAdminPush() {

    }

    public GroupAdminPush(String jsonStr) {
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
     * Any other ServerPush, a missing one or a missing Param leaves the defaults, and every
     * exception is discarded.
     */
    private void parseJson(JSONObject json) {
        try {
            if (json != null && json.has("ServerPush")) {
                String ServerPush = json.getString("ServerPush");
                if ("20".equals(ServerPush)) {
                    JSONObject param = json.optJSONObject("Param");
                    // optString and optBoolean give "" and false for absent keys.
                    setGroupName(param.optString("groupName"));
                    setDiscuss(param.optBoolean("isDiscuss"));
                    setMember(param.optString("member"));
                    setReason(param.optString("reason"));
                    setAdmin(param.optString("admin"));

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

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getGroupName() {
        return groupName;
    }


    public String getMember() {
        return member;
    }

    public String getReason() {
        return reason;
    }

    public String getAdmin() {
        return admin;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ServerPush", "20");
            json.put("ModuleID", "");
            json.put("AlertType", "1");
            json.put("OperateType", "");
            json.put("OperateParam", "");
            JSONObject param = new JSONObject();

            param.put("groupName", getGroupName());
            // The boolean is written from the field directly, under the key isDiscuss that
            // parseJson reads.
            param.put("isDiscuss", discuss);
            param.put("member", getMember());
            param.put("reason", getReason());
            param.put("admin", getAdmin());

            json.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
