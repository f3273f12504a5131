package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.ad.HomeAdManager;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.ekinglink.webpage.HomeAdItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.Store;

/** Area G10: the home ad (getHomeActivityUrl), fetched after sign-in, shown once over the main screen. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeAdTest {
    @Rule
    public AppHost host = new AppHost().withHomeActivity();

    @Test
    public void homeAdOpensOnceAfterSignIn() {
        host.signInStarted("zhangsan", "Passw0rd!");
        ACT_OpenWebUrl page = host.waitFor(ACT_OpenWebUrl.class);
        assertEquals("zhangsan", host.server().getReceived("getHomeActivityUrl").get(0).get("useraccount"));
        Map<String, Object> activity = host.server().getStore().list("homeActivities").get(0);
        assertEquals(host.server().url(Store.s(activity, "URL")), page.getIntent().getStringExtra("URL_KEY"));
        host.back();
        host.waitFor(ACT_Main.class);

        // the next fetch (the next sign-in's) offers it no more: the main screen stays
        HomeAdManager.getInstance().fetchAd(host.app());
        final HomeAdItem[] answered = {null, null};
        HomeAdManager.getInstance().addCallback(host.app(), ad -> {
            answered[0] = ad;
            answered[1] = new HomeAdItem();
        });
        host.waitUntil("the home ad answered", () -> answered[1] != null);
        assertNull(answered[0]);
        assertTrue(host.top() instanceof ACT_Main);
    }
}
