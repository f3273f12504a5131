/*
 * Holds an application notice message that arrives as a push JSON object whose ServerPush value is
 * "17", and turns it back into the same shape. The string constructor parses through
 * parseFromJson, which copies the top-level ModuleID, OperateType and OperateParam and the five
 * display fields nested under Param into the setters; toJson writes the same keys back out. Fields
 * start as empty strings (OperateType as "1"), so a skipped or failed parse leaves those defaults.
 */
package com.im.javabean.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNoticePushData extends ChatUserData {
    private String moduleId = "";
    private String operateType = "1";
    private String operateParam = "";
    private String name = "";
    private String logo = "";
    private String urlParam = "";
    private String title = "";
    private String content = "";

    public AppNoticePushData() {
    }

    /**
     * A null or empty string skips parsing, and malformed JSON is caught here, so construction
     * does not throw and the defaults above remain.
     */
    public AppNoticePushData(String jsonstring) {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrlParam() {
        return urlParam;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 从消息Json中获取详细内容信息,并赋值
     */
    private void parseFromJson(JSONObject obj) {
        try {
            if (obj != null) {
                // Any other ServerPush value, or a missing one, leaves every field untouched; for
                // example {"ServerPush":"11"} keeps OperateType at "1". optString returns "" for
                // an absent key, so a "17" message without OperateType sets it to "" instead of
                // keeping the default.
                if (obj.has("ServerPush") && "17".equals(obj.optString("ServerPush"))) {
                    setModuleId(obj.optString("ModuleID"));
                    setOperateType(obj.optString("OperateType"));
                    setOperateParam(obj.optString("OperateParam"));
                    // 应用消息详情，缺失时全部置空
                    JSONObject jsonObject = obj.optJSONObject("Param");
                    if (jsonObject != null) {
                        setName(jsonObject.optString("Name"));
                        setLogo(jsonObject.optString("Logo"));
                        setUrlParam(jsonObject.optString("UrlParam"));
                        setTitle(jsonObject.optString("Title"));
                        setContent(jsonObject.optString("Content"));
                    } else {
                        setName("");
                        setLogo("");
                        setUrlParam("");
                        setTitle("");
                        setContent("");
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
            // AlertType is always written as "1" and is not read back by parseFromJson. Param is
            // always present, so a message built here and parsed again takes the Param branch and
            // restores all eight fields.
            obj.put("ServerPush", "17");
            obj.put("ModuleID", getModuleId());
            obj.put("AlertType", "1");
            obj.put("OperateType", getOperateType());
            obj.put("OperateParam", getOperateParam());
            JSONObject param = new JSONObject();
            param.put("Name", getName());
            param.put("Logo", getLogo());
            param.put("UrlParam", getUrlParam());
            param.put("Title", getTitle());
            param.put("Content", getContent());
            obj.put("Param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * All three capability checks answer true for this type whatever its content.
     */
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
