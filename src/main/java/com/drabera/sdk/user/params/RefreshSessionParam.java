package com.drabera.sdk.user.params;

import java.util.HashMap;
import java.util.Map;

public class RefreshSessionParam {

    private final String username;
    private final String sessionId;

    public RefreshSessionParam(String username, String sessionId) {
        this.username = username;
        this.sessionId = sessionId;
    }

    public Map<String, Object> getParamMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", username);
        map.put("sessionId", sessionId);
        return map;
    }
}
