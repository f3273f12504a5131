/*
 * Carries a contact card as a chat payload: account, name, face URL, position and full company
 * name. It can be filled from a ChatContact, from JSON text whose ServerPush is 13, or through
 * setters. toJson produces the same command-shaped JSON with the five fields nested under Param,
 * so parsing its own output restores them.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import com.evtavia.javabean.ChatContact;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoMessage extends ChatUserData {
    private String userAccount;
    private String userName;
    private String faceUrl;
    private String positionName;
    private String companyFullName;

    public UserInfoMessage() {
    }

    /**
     * A null contact leaves all five fields null.
     */
    public UserInfoMessage(ChatContact chatContact){
        if(chatContact!=null){
            userAccount=chatContact.getUserAccount();
            userName=chatContact.getUserName();
            faceUrl=chatContact.getFaceUrl();
            positionName=chatContact.getPositionName();
            companyFullName=chatContact.getCompanyFullName();
        }
    }

    /**
     * Null or empty text leaves the fields null. Text that fails to parse as JSON is printed and
     * likewise leaves them null.
     */
    public UserInfoMessage(String command) {
        if (!TextUtils.isEmpty(command)) {
            try {
                JSONObject json = new JSONObject(command);
                parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getCompanyFullName() {
        return companyFullName;
    }

    public void setCompanyFullName(String companyFullName) {
        this.companyFullName = companyFullName;
    }

    /**
     * Only ServerPush 13 is read; any other value leaves the object untouched. If Param is missing
     * or not an object, jsonObject is null and the first optString throws; the inner catch prints
     * this and all fields stay unset. Keys absent from a present Param read as empty strings.
     */
    private void parseJson(JSONObject command) {
        try {
            if (command != null && command.has("ServerPush")) {
                String serverPush = command.optString("ServerPush");
                if ("13".equals(serverPush)) {
                    try {
                        JSONObject jsonObject = command.optJSONObject("Param");
                        setUserAccount(jsonObject.optString("UserAccount"));
                        setUserName(jsonObject.optString("UserName"));
                        setFaceUrl(jsonObject.optString("FaceUrl"));
                        setPositionName(jsonObject.optString("PositionName"));
                        setCompanyFullName(jsonObject.optString("CompanyFullName"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * ModuleID, OperateType and OperateParam are always written empty, and AlertType is always
     * written as 1. Null fields drop out of the nested Param object because put removes a key for
     * a null value, so for a no-arg instance Param is written as {}.
     */
    @Override
    public String toJson() {
        JSONObject cmdObj = new JSONObject();
        try {
            cmdObj.put("ServerPush", "13");
            cmdObj.put("ModuleID", "");
            cmdObj.put("AlertType", "1");
            cmdObj.put("OperateType", "");
            cmdObj.put("OperateParam", "");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserAccount", getUserAccount());
            jsonObject.put("UserName", getUserName());
            jsonObject.put("FaceUrl", getFaceUrl());
            jsonObject.put("PositionName", getPositionName());
            jsonObject.put("CompanyFullName", getCompanyFullName());

            cmdObj.put("Param", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmdObj.toString();
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isCollectable() {
        return true;
    }
}
