package com.evdalix.ekinglink.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_About;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;

/** Area I: the file module's unread badge, and sharing (com.cyvirex.library). Signed in as zhangsan (data.json). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BadgeShareTest {
    @Rule
    public AppHost host = new AppHost();
    private final Files files = new Files(host);

    /**
     * I5: the work tab's "文件" tile counts the unread documents of the file centre (BL_GetUnreadCountByType, type
     * File); opening the module resets the count on the server (BL_SetUnreadCountByType) and on the tile.
     */
    @Test
    public void fileTileCountsUnreadDocuments() {
        files.workTab();
        String unread = String.valueOf(files.docs("Doc").size());
        host.waitUntil("the tile counts " + unread, () -> unread.equals(files.tileCount("文件")));
        host.touch("文件");
        host.waitFor(com.drabera.file.activity.ACT_HnaFiles.class);
        host.back(); // closes the file centre's first-start guide
        host.waitUntil("the count reset", () -> !host.server().getReceived("BL_SetUnreadCountByType").isEmpty());
        assertEquals("File", host.server().getReceived("BL_SetUnreadCountByType").get(0).get("ftype"));
        host.back();
        host.waitForText("通告");
        assertEquals("", files.tileCount("文件"));
    }

    /** I6: "关于" / "分享" shares the app by the picked channel only; the SMS channel gets "[title]  text" with the user's name. */
    @Test
    public void aboutSharesBySms() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_about);
        host.waitFor(ACT_About.class);
        host.tapText("分享");
        host.tapText(host.string(R.string.share_sms));
        assertTrue(host.top() instanceof ACT_About); // the e-mail channel's picker stays closed
        String text = ShareSDK.getPlatform(ShortMessage.NAME).getLastShareParams().getText();
        assertTrue(text, text.startsWith("[" + host.string(R.string.share_app_title) + "]  "));
        assertTrue(text, text.contains(UserSession.getUserName()));
    }
}
