// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the login parameters ECDevice.login reads.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ECInitParams {
    public enum LoginMode { FORCE_LOGIN, AUTO }

    public enum LoginAuthType { NORMAL_AUTH, PASSWORD_AUTH, SIG_AUTH }

    private final Map<String, Object> params = new HashMap<>();

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public Map<String, Object> getInitParams() {
        return params;
    }

    public void reset() {
        params.clear();
    }

    public void setUserid(String userid) { params.put("userid", userid); }

    public void setSig(String sig, String timestamp) { params.put("sig", sig); params.put("timestamp", timestamp); }

    public void setPwd(String pwd) { params.put("pwd", pwd); }

    public void setToken(String token) { params.put("token", token); }

    public void setAppKey(String appKey) { params.put("appKey", appKey); }

    public void setAuthType(LoginAuthType type) { params.put("authType", type); }

    public void setMode(LoginMode mode) { params.put("mode", mode); }

    /** A user id, an app key and an auth type, plus what that auth type needs. */
    public boolean validate() {
        if (TextUtils.isEmpty((String) params.get("userid")) || TextUtils.isEmpty((String) params.get("appKey"))) return false;
        Object auth = params.get("authType");
        if (auth == LoginAuthType.SIG_AUTH) return !TextUtils.isEmpty((String) params.get("sig"));
        if (auth == LoginAuthType.PASSWORD_AUTH) return !TextUtils.isEmpty((String) params.get("pwd"));
        return auth != null;
    }

    String get(String key) {
        Object v = params.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
