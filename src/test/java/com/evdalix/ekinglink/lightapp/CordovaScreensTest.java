package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.evdalix.cordova.HtmlActivity;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_Setting;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.cordovaplugin.ACT_LoginCordova;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Area G8: the Html viewer and the debug Cordova login (LoginCheck). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CordovaScreensTest {
    @Rule
    public AppHost host = new AppHost();

    /** An html file of a light app, opened as the container's ExtendApp.openFile opens one: titled, coloured, closable. */
    @Test
    public void htmlViewerShowsTitledPageAndCloses() throws Exception {
        ACT_Main main = host.signIn("zhangsan", "Passw0rd!");
        File page = new File(main.getCacheDir(), "notice.html");
        Files.write(page.toPath(), "<html><body><h1>停电通知</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(main, HtmlActivity.class);
        intent.putExtra("strName", "停电通知");
        intent.putExtra("strTitleTextColor", "#FFFFFF");
        intent.putExtra("strTitleBackgroundColor", "#1E88E5");
        intent.putExtra("url", "file://" + page.getPath());
        main.startActivity(intent);
        host.pump();
        HtmlActivity html = host.waitFor(HtmlActivity.class);

        assertTrue(host.texts().toString(), host.texts().contains("停电通知"));
        TextView title = html.findViewById(org.apache.cordova.R.id.txt_title);
        assertEquals(Color.parseColor("#FFFFFF"), title.getCurrentTextColor());
        assertEquals(Color.parseColor("#1E88E5"),
                ((ColorDrawable) html.findViewById(org.apache.cordova.R.id.view_title).getBackground()).getColor());
        assertEquals("file://" + page.getPath(), new CordovaPage(html).url());

        host.tap(org.apache.cordova.R.id.txtViewBack);
        host.waitFor(ACT_Main.class);
    }

    /**
     * "我的" / settings / the debug row: the Cordova login checks the account with LoginCheck; a wrong password shows
     * the server's message, the right one opens the container at the start page.
     */
    @Test
    public void debugLoginChecksAccountThenOpensContainer() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("我的");
        host.tap(R.id.layout_mine_setting);
        host.waitFor(ACT_Setting.class);
        host.tap(R.id.layout_setting_debug);
        host.waitFor(ACT_LoginCordova.class);

        host.type(R.id.edit_cordova_name, "zhangsan");
        host.type(R.id.edit_cordova_p, "wrong");
        host.tap(R.id.btn_cordova_login);
        host.waitForText("用户名或密码错误");

        host.type(R.id.edit_cordova_p, "Passw0rd!");
        host.tap(R.id.btn_cordova_login);
        ACT_WebApp web = host.waitFor(ACT_WebApp.class);
        assertEquals(host.string(R.string.startpath), web.getIntent().getStringExtra("URL"));
        assertEquals("zhangsan", web.getIntent().getStringExtra("USER"));

        List<Map<String, String>> checks = host.server().getReceived("LoginCheck");
        assertEquals(2, checks.size());
        assertEquals("zhangsan", checks.get(1).get("account"));
        assertEquals("Passw0rd!", checks.get(1).get("password"));
    }
}
