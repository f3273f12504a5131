package com.drabera.sdk.verify.params;

import com.drabera.sdk.verify.bean.RequestSmsType;

import java.util.HashMap;
import java.util.Map;

public class SendSmsParam {

    private String mobile;
    private RequestSmsType type;

    public SendSmsParam(String mobile, RequestSmsType type) {
        this.mobile = mobile;
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public Map<String, Object> getParamMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", mobile);
        map.put("type", type == null ? null : type.name());
        return map;
    }
}
