/*
 * Push provider backed by the MiPush SDK. init routes the SDK's log output into Logger2. connect
 * registers using the app id and key read from string resources, and release unregisters. Every
 * SDK call uses MainApplication.getInstance() instead of the application or activity passed in, so
 * these methods depend on that instance being available.
 */
package com.evdalix.ekinglink.push;

import android.app.Activity;
import android.app.Application;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.util.DeviceFlags;
import com.xiaomi.mipush.sdk.Logger;

public class XiaoMiPushProvider implements PushProvider {
    @Override
    public void init(Application application) {
        //注册日志类
        com.xiaomi.channel.commonutils.logger.LoggerInterface newLogger = new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                // t must be non-null, since getMessage() is called on it. The message is appended
                // to content with no separator.
                Logger2.debug(content + t.getMessage());
            }

            @Override
            public void log(String content) {
                Logger2.debug(content);
            }
        };
        Logger.setLogger(MainApplication.getInstance(), newLogger);
        // The logger is registered in every build. disablePushFileLog runs only when
        // DeviceFlags.isProduct is true.
        if (DeviceFlags.isProduct(MainApplication.getInstance())) {
            Logger.disablePushFileLog(MainApplication.getInstance());
        }
    }

    @Override
    public void connect(Activity activity) {
        // The SDK delivers the registration outcome asynchronously to
        // XiaoMiPushReceiver.onReceiveRegisterResult, which reports the resulting regId.
        com.xiaomi.mipush.sdk.MiPushClient.registerPush(MainApplication.getInstance(),
                MainApplication.getInstance().getString(R.string.xiaomi_appid),
                MainApplication.getInstance().getString(R.string.xiaomi_appkey));
    }

    @Override
    public void release() {
        com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(MainApplication.getInstance());
    }
}
