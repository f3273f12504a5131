/*
 * Holds a plain text push message (ServerPush "11") whose only payload is Param.content. The
 * string constructor parses through parseFromJson and toJson writes the same envelope back, so the
 * content survives a round trip.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextPushData extends ChatUserData {
    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TextPushData() {
    }

    public TextPushData(String jsonstring) {
        if (!TextUtils.isEmpty(jsonstring)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonstring);
                parseFromJson(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从消息Json中获取详细内容信息,并赋值
     */
    private void parseFromJson(JSONObject obj) {
        try {
            if (obj != null) {
                // Any other ServerPush value leaves content as "". A "11" message without a Param
                // object throws inside and is caught, also keeping "".
                if (obj.has("ServerPush") && "11".equals(obj.optString("ServerPush"))) {
                    try {
                        setContent(obj.optJSONObject("Param").optString("content"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ServerPush", "11");
            // The envelope fields are written empty and AlertType as "1"; parseFromJson reads none
            // of them back.
            obj.put("ModuleID", "");
            obj.put("AlertType", "1");
            obj.put("OperateType", "");
            obj.put("OperateParam", "");
            JSONObject param = new JSONObject();
            param.put("content", getContent());
            obj.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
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
