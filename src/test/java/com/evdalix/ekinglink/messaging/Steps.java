package com.evdalix.ekinglink.messaging;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;

import standin.im.ImClient;
import standin.im.ImServer;

/** Steps the messaging tests share: signing in as the user does, and a colleague's IM client. */
final class Steps {
    private Steps() {
    }

    /** Starts the app from its launcher and signs in as zhangsan through the login screen. */
    static ACT_Main login(AppHost host) {
        host.launch();
        host.waitFor(ACT_Login.class);
        host.type(R.id.et_user_name, "zhangsan");
        host.type(R.id.et_user_password, "Passw0rd!");
        host.tap(R.id.btn_sign_in);
        return host.waitFor(ACT_Main.class);
    }

    /** A colleague signed in on the IM stand-in with its own client. */
    static ImClient colleague(String account) throws Exception {
        ImClient c = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId(account));
        c.login();
        return c;
    }
}
