package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evdalix.ekinglink.ad.HomeAdManager;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.webpage.HomeAdItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import standin.Store;

/** Area G10: the home ad (getHomeActivityUrl), fetched after sign-in, offered once. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeAdTest {
    @Rule
    public AppHost host = new AppHost();

    private HomeAdItem[] offered() {
        final HomeAdItem[] got = {null, null};
        HomeAdManager.getInstance().addCallback(host.app(), ad -> {
            got[0] = ad;
            got[1] = new HomeAdItem(); // answered
        });
        host.waitUntil("the home ad answered", () -> got[1] != null);
        return got;
    }

    @Test
    public void homeAdIsFetchedAfterSignInAndOfferedOnce() {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the home ad asked for", () -> !host.server().getReceived("getHomeActivityUrl").isEmpty());
        assertEquals("zhangsan", host.server().getReceived("getHomeActivityUrl").get(0).get("useraccount"));

        Map<String, Object> activity = host.server().getStore().list("homeActivities").get(0);
        HomeAdItem ad = offered()[0];
        assertEquals(Store.s(activity, "SeqID"), ad.getId());
        assertEquals(host.server().url(Store.s(activity, "URL")), ad.getType());

        // shown once: recorded, the next fetch offers nothing
        HomeAdManager.getInstance().recordAd(ad);
        HomeAdManager.getInstance().fetchAd(host.app());
        host.pump();
        assertNull(offered()[0]);
    }
}
