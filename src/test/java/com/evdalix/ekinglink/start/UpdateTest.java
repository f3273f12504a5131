package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_UpdateVersion;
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

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A3 update check from the Init reply: a forced update opens ACT_UpdateVersion, which downloads the APK; an optional one
 * can be put off. The Mine tab's "check for updates" row asks the server again (CheckAppVerInfo).
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateTest {
    @Rule
    public AppHost host = new AppHost();

    /** The server publishes version 2.0.0 at this update level (2 optional, 3 forced). */
    private void publish(String level) {
        Map<String, Object> app = host.server().getStore().map("app");
        app.put("UpdateLevelID", level);
        app.put("UpdateAppVer", "2.0.0");
        app.put("VerChangeInfo", "2.0.0");
        app.put("UpdateVerChangeInfo", "新的会议功能");
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndExits() {
        publish("3");
        // the release package on the file host, where the Init reply's download URL points
        byte[] apk = new byte[64 * 1024];
        System.arraycopy("PK\u0003\u0004".getBytes(StandardCharsets.UTF_8), 0, apk, 0, 4);
        host.server().getStore().files.put("apk/current.apk", apk);

        host.launch();
        host.waitFor(ACT_UpdateVersion.class);
        host.waitForText("新的会议功能");
        host.tap(R.id.btn_update);
        host.waitUntil("the app to exit after the download", () -> host.top() == null);
        assertNull("the app has exited for the installer", host.top());
        assertEquals("application/vnd.android.package-archive", host.outside().getType());
    }

    @Test
    public void optionalUpdateLaterGoesOnToMain() {
        publish("2");
        UserSession.saveUserName(host.app(), "zhangsan");
        PushManager.getInstance().savePassword(host.app(), HashUtil.sha1("Passw0rd!"));

        host.launch();
        host.waitFor(ACT_UpdateVersion.class);
        host.waitForText("新的会议功能");
        assertEquals("the later (cancel) icon is offered", View.VISIBLE, host.top().findViewById(R.id.image_version_cancel).getVisibility());
        host.tap(R.id.image_version_cancel);
        host.waitFor(ACT_Main.class);
    }

    @Test
    public void mineCheckSaysNewestThenOffersThePublishedVersion() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_update);
        host.waitForText(host.string(R.string.newest_version));

        publish("2");
        host.tap(R.id.layout_mine_update);
        host.waitFor(ACT_UpdateVersion.class);
        host.waitForText("新的会议功能");
    }

    /** An installed 1.9.0 and a published 1.10.0: the newer version is offered (parts compare as numbers). */
    @Test
    public void mineCheckOffersTenAboveNine() {
        host.signIn("zhangsan", "Passw0rd!");
        org.robolectric.Shadows.shadowOf(host.app().getPackageManager())
                .getInternalMutablePackageInfo(host.app().getPackageName()).versionName = "1.9.0";
        publish("2");
        host.server().getStore().map("app").put("VerChangeInfo", "1.10.0");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_update);
        host.waitFor(ACT_UpdateVersion.class);
        host.waitForText("新的会议功能");
    }
}
