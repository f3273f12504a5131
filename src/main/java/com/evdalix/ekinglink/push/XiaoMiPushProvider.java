package com.evdalix.ekinglink.push;

import android.app.Activity;
import android.app.Application;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.util.DeviceFlags;
import com.xiaomi.mipush.sdk.f;

/**
 * Every call uses MainApplication.getInstance(), so the application and activity passed in are
 * ignored.
 */
public class XiaoMiPushProvider implements PushProvider {
    @Override
    public void init(Application application) {
        //注册日志类
        com.xiaomi.a.a.c.a_2 newLogger = new com.xiaomi.a.a.c.a_2() {
            @Override
            public void a(String content, Throwable t) {
                Logger2.debug(content + t.getMessage());
            }

            @Override
            public void a(String content) {
                Logger2.debug(content);
            }
        };
        f.a(MainApplication.getInstance(), newLogger);
        // The logger is registered in every build. The one-argument f.a call runs only when
        // DeviceFlags.isProduct is true.
        if (DeviceFlags.isProduct(MainApplication.getInstance())) {
            f.a(MainApplication.getInstance());
        }
    }

    @Override
    public void connect(Activity activity) {
        com.xiaomi.mipush.sdk.g.a(MainApplication.getInstance(),
                MainApplication.getInstance().getString(R.string.xiaomi_appid),
                MainApplication.getInstance().getString(R.string.xiaomi_appkey));
    }

    @Override
    public void release() {
        // Uses the same application context that connect registered with.
        com.xiaomi.mipush.sdk.g.m(MainApplication.getInstance());
    }
}
