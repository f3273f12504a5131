package com.drabera.sdk.user.params;

import java.util.HashMap;
import java.util.Map;

public class WriteAuditParam {

    private final String username;
    private final String accountName;
    private final String sdkTicket;

    public WriteAuditParam(String username, String accountName, String sdkTicket) {
        this.username = username;
        this.accountName = accountName;
        this.sdkTicket = sdkTicket;
    }

    public Map<String, Object> getParamMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("accountName", accountName);
        map.put("sdkTicket", sdkTicket);
        return map;
    }
}
