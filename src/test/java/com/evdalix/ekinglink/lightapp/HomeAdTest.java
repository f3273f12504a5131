package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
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

    /** G10: an activity published after wangwu saw the first one shows at his next sign-in (sign out, sign in). */
    @Test
    public void newHomeAdShowsAtNextSignIn() {
        host.signInStarted("wangwu", "Wangwu#2024");
        assertEquals(host.server().url("/xhna/page/activity/act-001.html"),
                host.waitFor(ACT_OpenWebUrl.class).getIntent().getStringExtra("URL_KEY"));
        host.back();
        host.waitFor(ACT_Main.class);
        Map<String, Object> published = new java.util.LinkedHashMap<>(host.server().getStore().list("homeActivities").get(0));
        published.put("SeqID", "act-009");
        published.put("URL", "/xhna/page/activity/act-009.html");
        host.server().getStore().list("homeActivities").add(0, published);

        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_logout);
        host.waitFor(ACT_Login.class);
        host.type(R.id.et_user_name, "wangwu");
        host.type(R.id.et_user_password, "Wangwu#2024");
        host.tap(R.id.btn_sign_in);
        assertEquals(host.server().url("/xhna/page/activity/act-009.html"),
                host.waitFor(ACT_OpenWebUrl.class).getIntent().getStringExtra("URL_KEY"));
    }
}
