package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;


import standin.im.ImServer;

/** J2 Push: after sign-in the device registers with its maker's push and the IM server gets the token for the account. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VendorPushTest {
    @Rule
    public AppHost host = new AppHost();

    /**
     * Signs in on a device of this maker whose push SDK answers with the broadcast action; returns what the IM server
     * holds for zhangsan once it has a token.
     */
    private JSONObject signInOn(String maker, String action) {
        // before the app (created lazily by the first host.app()) reads Build.MANUFACTURER
        ShadowBuild.setManufacturer(maker);
        host.registerManifestReceivers(action);
        host.signIn("zhangsan", "Passw0rd!");
        ImServer im = (ImServer) host.server().getIm();
        host.waitUntil("the push token at the IM server", () -> im.getPushToken("zhangsan") != null);
        return im.getPushToken("zhangsan");
    }

    @Test
    public void xiaomiRegistrationIdReachesTheImServer() {
        JSONObject token = signInOn("Xiaomi", "com.xiaomi.mipush.RECEIVE_MESSAGE");
        String regId = host.app().getSharedPreferences("mipush_stand_in", 0).getString("regId", null);
        assertNotNull(regId);
        assertEquals("xiaomi", token.optString("vendor"));
        assertEquals(regId, token.optString("token"));
    }

    @Test
    public void huaweiTokenReachesTheImServer() {
        JSONObject token = signInOn("HUAWEI", "com.huawei.android.push.intent.REGISTRATION");
        String hmsToken = host.app().getSharedPreferences("hms_stand_in", 0).getString("token", null);
        assertNotNull(hmsToken);
        assertEquals("huawei", token.optString("vendor"));
        assertEquals(hmsToken, token.optString("token"));
    }
}
