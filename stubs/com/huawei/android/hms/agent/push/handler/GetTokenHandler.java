// Stand-in for Huawei HMS push 2.x (com.huawei.hms / HMS Agent, vendor-distributed, not served by any registry):
// told whether the token request was accepted (0 = yes; the token itself comes to the PushReceiver).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
