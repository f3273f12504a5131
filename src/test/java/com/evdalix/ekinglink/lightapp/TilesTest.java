package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabera.file.activity.ACT_File;
import com.drabera.file.activity.ACT_HnaFiles;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.lightapp.javabean.MailMoudleItemBean;
import com.evdalix.ekinglink.lightapp.javabean.MeetingLightApp;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Area G9: the built-in tiles of the work tab open their screens. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TilesTest {
    @Rule
    public AppHost host = new AppHost();

    /** A finger's tap on the tile's name: the work grid takes taps through its touch listener. */
    private void touch(String text) {
        // the user pauses between taps (the grid ignores a second tap within 800 ms)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        host.touch(text);
    }

    @Test
    public void builtInTilesOpenTheirScreens() {
        ACT_Main main = host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("今日");

        touch("文件");
        assertEquals("0", host.waitFor(ACT_HnaFiles.class).getIntent().getStringExtra("moduleflag"));
        host.back(); // closes the file centre's first-start guide
        host.back();
        host.waitFor(ACT_Main.class);

        touch("通告");
        assertEquals("1", host.waitFor(ACT_File.class).getIntent().getStringExtra("moduleflag"));
        host.back();
        host.waitFor(ACT_Main.class);

        touch("今日");
        assertEquals("2", host.waitFor(ACT_File.class).getIntent().getStringExtra("moduleflag"));
        host.back();
        host.waitFor(ACT_Main.class);

        // the meeting and mail tiles, launched as the grid launches a tile it shows
        MeetingLightApp.getInstance().launch(main);
        host.pump();
        host.waitFor(ACT_Mt_List.class);
        host.back();
        host.waitFor(ACT_Main.class);

        MailMoudleItemBean.getInstance().launch(main);
        host.pump();
        assertEquals("模块开发中", ShadowToast.getTextOfLatestToast());
    }

    /** G9: a native tile whose app is not installed on the phone: a tap tells so and opens the app's download page. */
    @Test
    public void nativeTileOfAppNotInstalledOpensItsDownloadPage() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("移动考勤");
        touch("移动考勤");
        host.waitUntil("the download page opened", () -> host.outside() != null);
        android.content.Intent open = host.outside();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        assertEquals(host.server().url("/xhna/page/attendance/download.html"), open.getDataString());
        assertEquals(host.string(com.evdalix.ekinglink.R.string.lightapp_uninstall, "移动考勤", "移动考勤"),
                ShadowToast.getTextOfLatestToast());
    }

    /** G9: a native tile whose app is installed: the first tap installs the tile, the next opens the app with an SSO token. */
    @Test
    public void nativeTileOpensInstalledAppWithSsoToken() {
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = "com.example.attendance";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        org.robolectric.Shadows.shadowOf(host.app().getPackageManager()).installPackage(app);

        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("移动考勤");
        touch("移动考勤");
        touch("移动考勤");
        host.waitUntil("the app opened", () -> host.outside() != null);
        android.content.Intent open = host.outside();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        assertEquals("attendance", open.getData().getScheme());
        String token = open.getData().getQueryParameter("ddssotoken");
        assertEquals("zhangsan", host.server().getStore().map("ssoTokens").get(token));
    }
}
