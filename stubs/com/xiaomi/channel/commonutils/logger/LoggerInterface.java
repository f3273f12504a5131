// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, vendor jar, not served by any registry):
// a log sink the app can give the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
