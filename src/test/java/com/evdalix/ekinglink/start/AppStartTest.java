package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_Welcome;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.Store;

/**
 * The start of the program: the backend stand-in on 127.0.0.1:18080 and the app from its launcher through
 * MainApplication: ACT_Welcome, ACT_Login, then sign-in with -Daccount / -Dpassword (default: the first user of
 * stubs/standin/data.json) to ACT_Main. Each screen is printed and saved under target/screens/AppStartTest.start/.
 *
 *   mvn -B -ntp test -Dtest=AppStartTest -Daccount=zhangsan -Dpassword='Passw0rd!'
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void start() {
        Map<String, Object> first = host.server().getStore().list("users").get(0);
        String account = System.getProperty("account", Store.s(first, "UserAccount"));
        String password = System.getProperty("password", Store.s(first, "Password"));

        assertEquals(ACT_Welcome.class, host.launch().getClass());
        host.waitFor(ACT_Login.class);
        host.type(R.id.et_user_name, account);
        host.type(R.id.et_user_password, password);
        host.tap(R.id.btn_sign_in);
        host.waitFor(ACT_Main.class);
        assertEquals(account.trim().toLowerCase(), host.server().getReceived("ADCheckV2").get(0).get("account"));
    }
}
