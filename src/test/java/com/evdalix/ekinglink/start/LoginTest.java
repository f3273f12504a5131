package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** A2 Login: a wrong password and an empty field show their messages (the sign-in itself: AppStartTest). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void wrongPasswordShowsItsMessage() {
        host.launch();
        host.waitFor(ACT_Login.class);
        host.type(R.id.et_user_name, "zhangsan");
        host.type(R.id.et_user_password, "not-the-password");
        host.tap(R.id.btn_sign_in);
        // the gateway answers ADCheckV2 with ErrorCode 6, which the app words as login_errmsg_userinfo_error
        host.waitForText(host.string(R.string.login_errmsg_userinfo_error));
        assertTrue(host.top() instanceof ACT_Login);
    }

    @Test
    public void emptyPasswordShowsItsHint() {
        host.launch();
        host.waitFor(ACT_Login.class);
        host.type(R.id.et_user_name, "zhangsan");
        host.tap(R.id.btn_sign_in);
        assertEquals(host.string(R.string.login_hint_password), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server().getReceived("ADCheckV2").isEmpty());
    }
}
