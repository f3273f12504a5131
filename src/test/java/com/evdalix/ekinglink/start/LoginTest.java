package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabera.sdk.verify.activity.VerifyActivity;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** A2 Login: a wrong password and an empty field show their messages (the sign-in itself: AppStartTest); A11 the IAM SMS step. */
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
        // the gateway's code for a bad password is one the app does not word itself: the user reads the server's text
        host.waitForText("用户名或密码错误");
        assertTrue(host.top() instanceof ACT_Login);
    }

    /** A11: with the IAM's MFA decision the user asks for an SMS code to the phone the IAM gives and signs in with it. */
    @Test
    public void iamSmsVerificationSignsIn() {
        host.server().getStore().map("iam").put("decision", "MFA");
        host.signInStarted("zhaoliu", "Zhaoliu#2024");
        host.waitFor(VerifyActivity.class);
        host.tapText("短信验证");
        host.waitForText("137****0004");
        host.tapText(host.string(R.string.loginsdk_label_sms_request));
        Map<String, Object> inbox = host.server().getStore().map("iamSms");
        host.waitUntil("the SMS code sent", () -> inbox.containsKey("13700000004"));
        host.type(R.id.loginsdk_et_sms, (String) inbox.get("13700000004"));
        host.tap(R.id.loginsdk_btn_sms_verify);
        host.waitFor(ACT_Main.class);
        assertEquals("zhaoliu", host.server().getReceived("ADCheckV2").get(0).get("account"));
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
