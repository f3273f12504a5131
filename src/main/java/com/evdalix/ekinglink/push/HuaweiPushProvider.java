/*
 * Push provider backed by the HMS agent. init hands the application to the agent, and connect
 * opens a connection from an activity. A connect status of 0 triggers a token request. The
 * GetTokenHandler only receives a result code, which is not used; the token string itself is
 * reported in HuaweiPushReceiver.onToken.
 */
package com.evdalix.ekinglink.push;

import android.app.Activity;
import android.app.Application;

public class HuaweiPushProvider implements PushProvider{
    private static HuaweiPushProvider instance;

    /**
     * Lazily creates one shared instance on the first call. PushManager obtains the provider this
     * way when AppSettings.isHuawei() is true.
     */
    public static HuaweiPushProvider getInstance(){
        if(instance == null){
            instance = new HuaweiPushProvider();
        }

        return instance;
    }

    @Override
    public void init(Application application) {
        com.huawei.android.hms.agent.HMSAgent.init(application);
    }

    @Override
    public void connect(Activity activity) {
        com.huawei.android.hms.agent.HMSAgent.connect(activity, new com.huawei.android.hms.agent.common.handler.ConnectHandler() {
            @Override
            public void onConnect(int status) {
                // 连接成功后请求token
                if (status == 0) {
                    requestToken();
                }
            }
        });

    }

    @Override
    public void release() {

    }

    private void requestToken() {
        com.huawei.android.hms.agent.HMSAgent.Push.getToken(new com.huawei.android.hms.agent.push.handler.GetTokenHandler() {
            @Override
            public void onResult(int rst) {
            }
        });
    }
}
