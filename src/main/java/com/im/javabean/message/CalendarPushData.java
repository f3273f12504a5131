/*
 * Represents a calendar push message (ServerPush "9") for one of five item kinds and maps it to
 * display text and icons. The string constructor parses with parseFromJson, which reads ModuleID,
 * OperateType and OperateParam at the top level and again under Param, plus Type and Para from
 * Param; toJson writes the same values at both levels. getTypeName and getTypeIconRes turn the
 * Type code into a string resource and a drawable, falling back to generic ones for unknown codes.
 * Fields start as null, so an unparsed instance carries no values.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.im.cache.ImConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPushData extends ChatUserData {
    private String moduleId;
    private String operateType;
    private String operateParam;
    /**
     * 1：日程
     * 2：代办（待办事宜）
     * 3：任务
     * 4：会议
     * 5：备忘
     */
    private String type;
    private String para;

    public CalendarPushData() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPara() {
        return para;
    }

    public void setPara(String para) {
        this.para = para;
    }

    /**
     * Null, empty or malformed input leaves every field null; errors are printed, not thrown.
     */
    public CalendarPushData(String jsonstring) {
        if (!TextUtils.isEmpty(jsonstring)) {
            JSONObject obj;
            try {
                obj = new JSONObject(jsonstring);
                parseFromJson(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseFromJson(JSONObject obj) {
        try {
            if (obj != null) {
                // Top-level values are set first so they survive a missing Param: optJSONObject
                // then returns null, the next call throws, and the inner catch keeps what was
                // already read.
                if (obj.has("ServerPush") && "9".equals(obj.optString("ServerPush"))) {
                    setModuleId(obj.optString("ModuleID"));
                    setOperateType(obj.optString("OperateType"));
                    setOperateParam(obj.optString("OperateParam"));
                    try {
                        JSONObject param = obj.optJSONObject("Param");
                        // When Param is present, its ModuleID, OperateType and OperateParam
                        // replace the top-level ones even if absent there, since optString gives
                        // "" for a missing key; for example top-level ModuleID "m1" with a Param
                        // lacking ModuleID ends as "".
                        setModuleId(param.optString("ModuleID"));
                        setOperateType(param.optString("OperateType"));
                        setOperateParam(param.optString("OperateParam"));
                        setType(param.optString("Type"));
                        setPara(param.optString("Para"));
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
        // org.json's put removes a key when given null, so for a default-constructed instance
        // ModuleID, OperateType, OperateParam, Type and Para are all omitted and only ServerPush,
        // AlertType and an empty Param are written.
        JSONObject obj = new JSONObject();
        try {
            obj.put("ServerPush", "9");
            obj.put("ModuleID", getModuleId());
            obj.put("AlertType", "1");
            obj.put("OperateType", getOperateType());
            obj.put("OperateParam", getOperateParam());
            JSONObject param = new JSONObject();
            param.put("ModuleID", getModuleId());
            param.put("OperateType", getOperateType());
            param.put("OperateParam", getOperateParam());
            param.put("Type", getType());
            param.put("Para", getPara());
            obj.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Type codes "1" to "5" select their own label; null, empty or any other code gets the generic
     * calendar_name label. Strings are resolved through the application context from ImConfig.
     */
    public String getTypeName() {
        if (!TextUtils.isEmpty(this.type)) {
            switch (this.type) {
                case "1":
                    return ImConfig.getAppContext().getString(R.string.calendar_schedule);
                case "2":
                    return ImConfig.getAppContext().getString(R.string.calendar_todo);
                case "3":
                    return ImConfig.getAppContext().getString(R.string.calendar_task);
                case "4":
                    return ImConfig.getAppContext().getString(R.string.calendar_meeting);
                case "5":
                    return ImConfig.getAppContext().getString(R.string.calendar_memo);
            }
        }
        return ImConfig.getAppContext().getString(R.string.calendar_name);
    }

    /**
     * Code "5" and unknown values both return icon_todo, so a memo and an unrecognised type show
     * the same icon; codes "1" to "4" have their own drawables.
     */
    public int getTypeIconRes() {
        if (!TextUtils.isEmpty(this.type)) {
            switch (this.type) {
                case "1":
                    return R.drawable.calendar_icon_schedule;
                case "2":
                    return R.drawable.calendar_icon_todo;
                case "3":
                    return R.drawable.calendar_icon_tasks;
                case "4":
                    return R.drawable.calendar_icon_meeting;
                case "5":
                    return R.drawable.icon_todo;
            }
        }
        return R.drawable.icon_todo;
    }

    /**
     * Compares all five fields, treating two nulls as equal; hashCode combines the same five, so
     * equal instances hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarPushData that = (CalendarPushData) o;

        if (moduleId != null ? !moduleId.equals(that.moduleId) : that.moduleId != null)
            return false;
        if (operateType != null ? !operateType.equals(that.operateType) : that.operateType != null)
            return false;
        if (operateParam != null ? !operateParam.equals(that.operateParam) : that.operateParam != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return para != null ? para.equals(that.para) : that.para == null;

    }

    @Override
    public int hashCode() {
        int result = moduleId != null ? moduleId.hashCode() : 0;
        result = 31 * result + (operateType != null ? operateType.hashCode() : 0);
        result = 31 * result + (operateParam != null ? operateParam.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (para != null ? para.hashCode() : 0);
        return result;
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
