/*
 * Carries a single value, shoter, inside an envelope whose ServerPush is "12". toLocalJson writes
 * it under Param, and the string constructor reads it back from there. toJson sends an empty Param
 * instead, so only the local form round-trips the value.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortUrlPush extends PushBean{

    /**
     * Stays null if the text is empty, invalid or carries another ServerPush; an envelope with
     * Param but without the key gives an empty string.
     */
    private String shoter;

    public ShortUrlPush() {}

    public ShortUrlPush(String jsonStr){
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getShoter() {
        return shoter;
    }

    public void setShoter(String shoter) {
        this.shoter = shoter;
    }

    /**
     * A missing Param throws inside the inner try; the exception is printed and shoter stays null.
     */
    private void parseJson(JSONObject json) {
        try {
            if (json != null && json.has("ServerPush")) {
                String ServerPush = json.optString("ServerPush");
                if ("12".equals(ServerPush)) {
                    try {
                        JSONObject param = json.optJSONObject("Param");
                        setShoter(param.optString("shoter"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String toLocalJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ServerPush", "12");
            json.put("ModuleID", "");
            json.put("AlertType", "1");
            json.put("OperateType", "");
            json.put("OperateParam", "");
            JSONObject param = new JSONObject();

            param.put("shoter", getShoter());
            json.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Same envelope as toLocalJson, but Param is left empty, so shoter is not sent.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ServerPush", "12");
            json.put("ModuleID", "");
            json.put("AlertType", "1");
            json.put("OperateType", "");
            json.put("OperateParam", "");
            JSONObject param = new JSONObject();
            json.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
