/*
 * Models a server-pushed command with a module id, operate type, operate parameter, business
 * parameter and a notice-only flag. The String constructor parses JSON text and fills the fields
 * only when ServerPush is 10 or 24. toJson builds the outbound form with fixed ServerPush and
 * AlertType values. Both directions keep Param as text internally, but on the wire it is a nested
 * object whenever it is valid JSON object text.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端下发命令
 */
public class PushCommand extends ChatUserData {
    /**
     * 模块id
     */
    private String moduleId;
    /**
     * 操作类型
     */
    private String operateType;
    /**
     * 操作参数
     */
    private String operateParam;
    /**
     * 业务业务参数
     */
    private String param;
    /**
     * 仅仅显示通知
     */
    private  boolean onlyNotice = false;

    public PushCommand() {
    }

    /**
     * Null or empty text, text that is not JSON, or a ServerPush outside the accepted values all
     * leave the fields null and onlyNotice false. Parse errors are printed, not thrown.
     */
    public PushCommand(String command) {
        if (!TextUtils.isEmpty(command)) {
            try {
                JSONObject json = new JSONObject(command);
                parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateParam() {
        return operateParam;
    }

    public void setOperateParam(String operateParam) {
        this.operateParam = operateParam;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
    /**
     * Missing keys read as empty strings and a missing isOnlyNotice as false, as optString and
     * optBoolean define. Param is stored as text either way: a nested object such as {"a":1} is
     * kept in its toString form, and anything else is read through optString.
     */
    private void parseJson(JSONObject command) {
        try {
            if (command != null && command.has("ServerPush")) {
                String serverPush = command.optString("ServerPush");
                if ("10".equals(serverPush) || "24".equals(serverPush)) {
                    setModuleId(command.optString("ModuleID"));
                    setOperateType(command.optString("OperateType"));
                    setOperateParam(command.optString("OperateParam"));
                    setOnlyNotice(command.optBoolean("isOnlyNotice"));
                    JSONObject jsonObject = command.optJSONObject("Param");
                    if (jsonObject != null) {
                        setParam(jsonObject.toString());
                    } else {
                        setParam(command.optString("Param"));
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * ServerPush is always written as 10, even for a command parsed from 24, and AlertType is
     * always written as 1. An empty or null param leaves out the Param key.
     */
    @Override
    public String toJson() {
        JSONObject cmdObj = new JSONObject();
        try {
            cmdObj.put("ServerPush", "10");
            cmdObj.put("ModuleID", getModuleId());
            cmdObj.put("AlertType", "1");
            cmdObj.put("OperateType", getOperateType());
            cmdObj.put("OperateParam", getOperateParam());
            cmdObj.put("isOnlyNotice", isOnlyNotice());
            // A Param that is not a JSON object is written back as plain text.
            if (!TextUtils.isEmpty(getParam())) {
                try {
                    JSONObject param = new JSONObject(getParam());
                    cmdObj.put("Param", param);
                } catch (JSONException e) {
                    cmdObj.put("Param", getParam());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmdObj.toString();
    }

    public boolean isOnlyNotice() {
        return onlyNotice;
    }

    public void setOnlyNotice(boolean onlyNotice) {
        this.onlyNotice = onlyNotice;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }


    @Override
    public boolean isForwardable() {
        return true;
    }
}
