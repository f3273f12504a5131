package com.evdalix.ekinglink.push;

import android.app.Activity;
import android.app.Application;

/**
 * Single shared instance. getInstance is not synchronized, so its first call should come from one
 * thread.
 */
public class HuaweiPushProvider implements PushProvider{
    private static HuaweiPushProvider instance;

    public static HuaweiPushProvider getInstance(){
        if(instance == null){
            instance = new HuaweiPushProvider();
        }

        return instance;
    }

    @Override
    public void init(Application application) {
        com.huawei.android.hms.agent.a_2.a(application);
    }

    @Override
    public void connect(Activity activity) {
        com.huawei.android.hms.agent.a_2.a(activity, new com.huawei.android.hms.agent.common.a.a_2() {
            @Override
            public void a(int status) {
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
        // The result code is dropped, and nothing here retries a failed request.
        com.huawei.android.hms.agent.a_2.a_3.a(new com.huawei.android.hms.agent.a.a.a_2() {
            @Override
            public void a(int rst) {
            }
        });
    }
}
