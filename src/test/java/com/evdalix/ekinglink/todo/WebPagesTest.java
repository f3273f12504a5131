package com.evdalix.ekinglink.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_PlaneTicket;
import com.evdalix.ekinglink.activity.ACT_RabbitShopping;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.lightapp.javabean.PlaneTicketMoudleItemBean;
import com.evdalix.net.crypto.AesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Area F: the two web pages of the work bench. Under Robolectric the web view records what it is told to load and
 * fetches nothing, so no outside host is called.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPagesTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_Main login() {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    /** The platform web view inside the X5 view with this id. */
    private static android.webkit.WebView systemWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = systemWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void planeTicketSignsOnWithTheAccount() {
        ACT_Main main = login();
        PlaneTicketMoudleItemBean.getInstance().launch(main); // the work bench tile
        host.pump();
        ACT_PlaneTicket page = host.waitFor(ACT_PlaneTicket.class);
        String url = shadowOf(systemWebView(page.findViewById(R.id.web))).getLastLoadedUrl();
        String prefix = "http://tickets.example:8410/wap/login?sid=";
        assertTrue(url, url.startsWith(prefix));
        String plain = AesHelper.decrypt(url.substring(prefix.length()).replace("%2b", "+"), "SID_ENCRYPTION_KEY_PLACEHOLDER");
        assertTrue(plain, plain.startsWith("zhangsan_!@#$%^_"));
    }

    @Test
    public void shoppingTelLinkOpensTheDialer() {
        ACT_Main main = login();
        main.startActivity(new Intent(main, ACT_RabbitShopping.class));
        host.pump();
        ACT_RabbitShopping page = host.waitFor(ACT_RabbitShopping.class);
        android.webkit.WebView web = systemWebView(page.findViewById(R.id.web));
        assertEquals(ACT_RabbitShopping.shopUrl, shadowOf(web).getLastLoadedUrl());

        // the page follows a tel: link
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008123123");
        Intent dial = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008123123", dial.getDataString());
    }
}
