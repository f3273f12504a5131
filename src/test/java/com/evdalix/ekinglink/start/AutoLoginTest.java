package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;

import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.base.HashUtil;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.session.PushManager;
import com.evdalix.ekinglink.util.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** A3 Auto-login: at the next start the stored account signs in by itself and opens ACT_Main. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AutoLoginTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void storedAccountSignsInAtTheNextStart() {
        // what an earlier sign-in left on the device: the account and the password key the server issued
        UserSession.saveUserName(host.app(), "zhangsan");
        PushManager.getInstance().savePassword(host.app(), HashUtil.sha1("Passw0rd!"));

        host.launch();
        host.waitFor(ACT_Main.class);
        assertEquals("zhangsan", host.server().getReceived("ADCheckV2").get(0).get("account"));
    }
}
