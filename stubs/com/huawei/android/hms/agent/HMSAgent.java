// Stand-in for Huawei HMS push 2.x (com.huawei.hms / HMS Agent, vendor-distributed, not served by any registry):
// the HMS Agent facade. init keeps the application; connect answers success; Push.getToken gives
// this install a token (kept in the app's preferences) and delivers it to the app's PushReceiver by
// the registration broadcast. No HMS service is contacted.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public final class HMSAgent {
    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler callback) {
        if (application == null) {
            application = activity.getApplication();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConnect(0);
                }
            }
        });
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            final Application app = application;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (app == null) {
                        if (handler != null) handler.onResult(-1);
                        return;
                    }
                    SharedPreferences prefs = app.getSharedPreferences("hms_stand_in", 0);
                    String token = prefs.getString("token", null);
                    if (token == null) {
                        token = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString("token", token).apply();
                    }
                    if (handler != null) handler.onResult(0);
                    Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
                    intent.setPackage(app.getPackageName());
                    intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
                    app.sendBroadcast(intent);
                }
            });
        }
    }
}
