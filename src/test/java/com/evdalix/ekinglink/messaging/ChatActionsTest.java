package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.im.cache.ImFileManager;
import com.im.dao.MessageDao;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import standin.im.ImClient;
import standin.im.ImServer;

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

    /** Delete of a message whose platform attachment, named without an extension, was opened: the file goes too. */
    @Test
    public void deleteRemovesOpenedAttachmentWithoutExtension() throws Exception {
        byte[] bytes = "季度报表说明".getBytes(StandardCharsets.UTF_8);
        Map<String, Object> att = new HashMap<>();
        att.put("AttachmtID", "att-noext-1");
        att.put("AttachmtName", "季度报表");
        att.put("_base64", Base64.getEncoder().encodeToString(bytes));
        host.server().getStore().list("attachments").add(att);
        host.server().getStore().map("keyValues").put("ZJPT_SALT", "salt-9f3");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(bytes);
        md5.update("salt-9f3".getBytes(StandardCharsets.UTF_8));
        String sig = String.format("%032x", new BigInteger(1, md5.digest()));

        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        host.waitForText("李四");
        JSONObject param = new JSONObject().put("AttachmentID", "att-noext-1").put("Key", "k-9").put("Attachment", "季度报表")
                .put("Signature", sig).put("FileSize", String.valueOf(bytes.length)).put("KeyID", "ZJPT_SALT");
        lisi.send(new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "TXT")
                .put("userData", new JSONObject().put("ServerPush", "6").put("OperateParam", "att-noext-1").put("Param", param).toString())
                .put("body", new JSONObject().put("kind", "text").put("message", "报表已发布")));
        host.waitForText("报表已发布详情查看附件");
        TextView text = (TextView) host.onScreen("报表已发布详情查看附件");
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan l : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(l), spanned.getSpanEnd(l)).toString().equals("详情查看附件")) {
                l.onClick(text);
            }
        }
        host.pump();
        host.waitUntil("the attachment opened in another app", () -> host.outside() != null);
        File file = new File(ImFileManager.getInstance().getFileDir(), "att-noext-1_季度报表");
        assertTrue(file.exists());
        host.comeBack();

        // the text takes its own long presses (its links); the user long-presses the bubble around it
        View bubble = text;
        while (bubble.getId() != R.id.layout_msg_detail) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        host.pump();
        Steps.tapDialogItem(host, chat.getString(R.string.common_delete));
        host.waitForText(chat.getString(R.string.delete_success));
        assertFalse(host.texts().contains("报表已发布详情查看附件"));
        assertFalse(file.exists());
    }
}
