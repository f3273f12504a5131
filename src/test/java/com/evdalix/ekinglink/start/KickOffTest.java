package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.session.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import com.im.message.ConnectionManager;
import com.yuntongxun.ecsdk.ECDevice;

import standin.im.ImClient;
import standin.im.ImServer;

/** A12 Kick-off: the same account signs in on another device; the IM server signs this one out, back to login. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KickOffTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void signInElsewhereReturnsToLogin() throws Exception {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the IM connection", () -> ConnectionManager.getInstance().getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        new ImClient(host.server().getBaseUrl() + "/im", ImServer.imId("zhangsan")).login();
        host.waitFor(ACT_Login.class);
        assertEquals("", PushManager.getInstance().getPassword(host.app()));
        assertTrue(ShadowToast.showedToast(host.string(R.string.login_errmsg_otherpalce)));
    }
}
