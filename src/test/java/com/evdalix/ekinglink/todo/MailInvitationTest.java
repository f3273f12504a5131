package com.evdalix.ekinglink.todo;

import static org.junit.Assert.assertEquals;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_About;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.picker.PickerIntents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

/** Area F5: "关于" / "分享" by e-mail invites the picked colleagues (EmailSender.sendMailInvitation). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailInvitationTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void shareByMailInvitesPickedColleague() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText(host.string(R.string.main_tab_mine));
        host.tap(R.id.layout_mine_about);
        host.waitFor(ACT_About.class);
        host.tapText("分享");
        host.tapText(host.string(R.string.common_email));

        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        picker.toggleSelection(new PickerIntents.StringPickerItem("lisi")); // what a tap on 李四's row does
        host.pump();
        host.waitForText("1人");
        host.tap(R.id.button_confirm);

        host.waitUntil("the invitation sent", () -> !host.server().getReceived("SendMailInvitation").isEmpty());
        Map<String, String> mail = host.server().getReceived("SendMailInvitation").get(0);
        assertEquals("zhangsan", mail.get("UserAccount"));
        assertEquals("zhangsan@corp.example", mail.get("FromUser"));
        assertEquals("lisi@corp.example", mail.get("ToUser"));
        host.waitForText(host.string(R.string.share_app_success));
    }
}
