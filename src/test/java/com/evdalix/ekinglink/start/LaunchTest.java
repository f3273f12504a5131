package com.evdalix.ekinglink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.activity.ACT_Welcome;
import com.evdalix.ekinglink.ad.AdvertInfoDao;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.webpage.AdvertInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Collections;

/** A1 Launch: the permission chain, the session Init and signature check, the splash ad. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void unlistedCertificateGetsTheExitDialog() {
        host.withUnlistedCertificate().launch();
        host.waitForText(host.string(R.string.login_errmsg_apperr));
        assertEquals(Collections.singletonList(host.string(R.string.common_sure)), host.dialogButtons());
        host.tapDialogButton(host.string(R.string.common_sure));
        assertNull("the app has exited", host.top());
    }

    @Test
    public void storageDeniedGetsTheExitDialog() {
        host.denying(Manifest.permission.WRITE_EXTERNAL_STORAGE).launch();
        String appName = host.string(R.string.app_name);
        host.waitForText(host.string(R.string.permission_need_storagepermisson, appName, appName));
        host.tapDialogButton(host.string(R.string.common_cancel));
        assertNull("the app has exited", host.top());
    }

    @Test
    public void splashAdAtTheNextStartCanBeSkipped() {
        startUntilTheAdIsKept();

        ACT_Welcome welcome = (ACT_Welcome) host.launch();
        ImageView picture = welcome.findViewById(R.id.ad_iv);
        host.waitUntil("the ad shown", () -> picture.isShown() && picture.getDrawable() != null);
        assertTrue(welcome.findViewById(R.id.jump_finish).isShown());
        host.tap(R.id.jump_finish);
        host.waitFor(ACT_Login.class);
    }

    @Test
    public void splashAdLeftWithBackOpensNothingLater() {
        startUntilTheAdIsKept();

        // the user leaves at the splash ad; its countdown must not open the login page afterwards
        ACT_Welcome left = (ACT_Welcome) host.launch();
        host.waitUntil("the ad shown", () -> left.findViewById(R.id.jump_finish).isShown());
        host.back();

        ACT_Welcome welcome = (ACT_Welcome) host.launch();
        host.waitUntil("the ad shown", () -> welcome.findViewById(R.id.jump_finish).isShown());
        host.waitUntil("the ad run out", welcome::isDestroyed);
        assertTrue(host.top() instanceof ACT_Login);
        host.back();
        assertNull("one login page: the app has exited", host.top());
    }

    /** A first start up to the login page, which fetches the ad list and keeps its picture for the next start; then back. */
    private void startUntilTheAdIsKept() {
        host.launch();
        host.waitFor(ACT_Login.class);
        // after the signature check the ad list (GetAdvertisementPic) is fetched and its picture kept for the next start
        host.waitUntil("the ad kept", () -> {
            AdvertInfo ad = AdvertInfoDao.findLatest();
            return ad != null && new File(ad.getLocalPath()).isFile();
        });
        host.back();
    }
}
