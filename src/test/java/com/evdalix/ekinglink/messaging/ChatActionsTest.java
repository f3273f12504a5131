package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.im.dao.MessageDao;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.im.ImClient;

/** B6: the actions of a message's long-press menu. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatActionsTest {
    @Rule
    public AppHost host = new AppHost();

    /** Copy puts the text on the clipboard; revoke takes the message back from the colleague too. */
    @Test
    public void copyThenRevoke() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        host.type(R.id.edit_chat_content, "会议改到四点");
        host.tap(R.id.text_send);
        host.waitUntil("sent", () -> {
            try {
                return lisi.poll().length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        Steps.longPressText(host, "会议改到四点");
        Steps.tapDialogItem(host, chat.getString(R.string.common_copy));
        ClipboardManager clip = (ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("会议改到四点", clip.getPrimaryClip().getItemAt(0).getText().toString());
        host.waitForText(chat.getString(R.string.copy_success));

        Steps.longPressText(host, "会议改到四点");
        Steps.tapDialogItem(host, chat.getString(R.string.common_revoke));
        JSONObject got = Steps.received(host, lisi, "the revoke reaching 李四");
        assertEquals("revoke", got.getString("type"));
        host.waitForText("你撤回了一条消息");
        assertTrue(!host.texts().contains("会议改到四点"));
    }
}
