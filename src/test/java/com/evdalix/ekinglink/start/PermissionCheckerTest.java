package com.evdalix.ekinglink.start;

import android.Manifest;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_PermissionChecker;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** A8 ACT_PermissionChecker: an account that must share its location, with location denied: settings, then on. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PermissionCheckerTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void forcedLocationGrantedInSettingsGoesOnToMain() {
        host.server().getStore().user("lisi").put("IsOpenLocation", "true");
        host.denying(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host.signInStarted("lisi", "Lisi#2024");

        host.waitFor(ACT_PermissionChecker.class);
        String appName = host.string(R.string.app_name);
        host.waitForText(host.string(R.string.permission_need_locationpermisson, appName, appName));
        host.tapDialogButton(host.string(R.string.permission_need_setting));
        // in the system settings the user allows location and comes back: the result goes over the binder
        host.allow(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host.comeBack();
        host.waitFor(ACT_Main.class);
    }
}
