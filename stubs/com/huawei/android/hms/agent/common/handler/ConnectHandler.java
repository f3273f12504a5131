// Stand-in for Huawei HMS push 2.x (com.huawei.hms / HMS Agent, vendor-distributed, not served by any registry):
// told the result of connecting to HMS (0 = success).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
