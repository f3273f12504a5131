/*
 * Carries a meeting notice in a JSON envelope whose ServerPush is "18": the meeting id, meeting
 * type, linked group, creator and a notification type. The meeting type is held in memory as an
 * ECMeetingType ordinal and shifted by one on the wire; toJson adds the one and parseJson removes
 * it, so a round trip restores the same ordinal. Fields keep their defaults when the text is
 * empty, invalid or carries another ServerPush.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMeetingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingPush extends PushBean{

    /**
     * 会议ID
     */
    private String mtId = "";
    /**
     * 会议类型（ECMeetingType 序号）
     */
    private int mtType = ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal();
    /**
     * 关联群组ID
     */
    private String mtGroupId = "";
    /**
     * 会议创建者ID
     */
    private String mtCreator = "";
    /**
     * 会议创建者名称
     */
    private String mtCreatorName = "";
    /**
     * 通知类型
     */
    private int mtNType  = 1;

    public MeetingPush() {
    }

    public MeetingPush(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                parseJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getMtId() {
        return mtId;
    }

    public void setMtId(String mtId) {
        this.mtId = mtId;
    }

    public int getMtType() {
        return mtType;
    }

    public void setMtType(int mtType) {
        this.mtType = mtType;
    }

    public String getMtGroupId() {
        return mtGroupId;
    }

    public void setMtGroupId(String mtGroupId) {
        this.mtGroupId = mtGroupId;
    }

    public String getMtCreator() {
        return mtCreator;
    }

    public void setMtCreator(String mtCreator) {
        this.mtCreator = mtCreator;
    }

    public String getMtCreatorName() {
        return mtCreatorName;
    }

    public void setMtCreatorName(String mtCreatorName) {
        this.mtCreatorName = mtCreatorName;
    }

    public int getMtNType() {
        return mtNType;
    }

    public void setMtNType(int mtNType) {
        this.mtNType = mtNType;
    }

    /**
     * True only for mtNType 1, which is also the value used when the field is absent from the
     * JSON.
     */
    public boolean isSingleType() {
        return mtNType == 1 ;
    }

    private void parseJson(JSONObject json) {
        try {
            // A missing Param makes the first opt call throw; the exception is printed and the
            // fields keep their defaults.
            if (json != null && json.has("ServerPush")) {
                String ServerPush = json.optString("ServerPush");
                if ("18".equals(ServerPush)) {
                    try {
                        JSONObject param = json.optJSONObject("Param");
                        // If MtType is absent, the fallback is the default ordinal plus one, so
                        // subtracting one yields the default again; a wire value of 3, for
                        // example, is stored as 2.
                        setMtId(param.optString("MtID"));
                        // 传输中的类型值比 ordinal 大 1
                        setMtType(param.optInt("MtType", ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal() + 1) - 1);
                        setMtGroupId(param.optString("MtGroupID"));
                        setMtCreator(param.optString("MtCreator"));
                        setMtCreatorName(param.optString("MtCreatorName"));
                        // An absent MtNType falls back to 1.
                        setMtNType(param.optInt("MtNType", 1));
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
        JSONObject json = new JSONObject();

        try {
            json.put("ServerPush", "18");
            json.put("ModuleID", "");
            json.put("AlertType", "1");
            json.put("OperateType", "");
            json.put("OperateParam", "");
            JSONObject param = new JSONObject();

            param.put("MtID", getMtId());
            // Adds back the one that parsing removes: a stored ordinal of 2 is sent as 3.
            param.put("MtType", getMtType() + 1);
            param.put("MtGroupID", getMtGroupId());
            param.put("MtCreator", getMtCreator());
            param.put("MtCreatorName", getMtCreatorName());
            param.put("MtNType", getMtNType());
            json.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
