package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.activity.ACT_ZJGKPTImagePager;
import com.evdalix.ekinglink.activity.ACT_ZipFileOpenList;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.im.cache.ImFileManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.im.ImClient;
import standin.im.ImServer;

/** B8: the platform's attachments and pictures download in checked chunks (zjpt). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZipAttachmentTest {
    @Rule
    public AppHost host = new AppHost();

    /** A zip attachment, opened from its hint in the message, unpacks into ACT_ZipFileOpenList. */
    @Test
    public void zipAttachmentUnpacksIntoList() throws Exception {
        // the platform's attachment on the server, and the server's salt for its check
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("季度报表说明".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("detail.txt"));
            z.write("一月 100".getBytes(StandardCharsets.UTF_8));
        }
        String sig = seed("att-zip-1", "report.zip", zip.toByteArray());
        byte[] bytes = zip.toByteArray();

        // the user taps "详情查看附件"
        receiveAndTapHint("att-zip-1", "k-1", "report.zip", sig, bytes.length, "三季度报表已发布");
        host.waitFor(ACT_ZipFileOpenList.class);
        host.waitForText("readme.txt");
        host.waitForText("detail.txt");
        // a tap hands the file to another app through the app's FileProvider
        Steps.tapRow(host, host.top().findViewById(R.id.list_notify), "readme.txt");
        android.content.Intent open = host.outside();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals(host.app().getPackageName() + ".provider", open.getData().getAuthority());
    }

    /** An attachment shorter than its stated size: the chunked download stops and says it failed. */
    @Test
    public void attachmentShorterThanItsSizeFails() throws Exception {
        byte[] bytes = "季度报表说明".getBytes(StandardCharsets.UTF_8);
        String sig = seed("att-short-1", "report.txt", bytes);
        receiveAndTapHint("att-short-1", "k-3", "report.txt", sig, bytes.length + 100, "报表说明已发布");
        host.waitForText(host.string(R.string.zj_download_fail));
    }

    /** Delete of a message whose platform attachment, named without an extension, was opened: the file goes too. */
    @Test
    public void deleteRemovesOpenedAttachmentWithoutExtension() throws Exception {
        byte[] bytes = "季度报表说明".getBytes(StandardCharsets.UTF_8);
        String sig = seed("att-noext-1", "季度报表", bytes);
        receiveAndTapHint("att-noext-1", "k-9", "季度报表", sig, bytes.length, "报表已发布");
        host.waitUntil("the attachment opened in another app", () -> host.outside() != null);
        File file = new File(ImFileManager.getInstance().getFileDir(), "att-noext-1_季度报表");
        assertTrue(file.exists());
        host.comeBack();

        // the text takes its own long presses (its links); the user long-presses the bubble around it
        View bubble = host.onScreen("报表已发布详情查看附件");
        while (bubble.getId() != R.id.layout_msg_detail) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        host.pump();
        Steps.tapDialogItem(host, host.string(R.string.common_delete));
        host.waitForText(host.string(R.string.delete_success));
        assertFalse(host.texts().contains("报表已发布详情查看附件"));
        assertFalse(file.exists());
    }

    /** 李四 sends a text with a platform attachment of the stated size; the user taps its "详情查看附件". */
    private void receiveAndTapHint(String id, String key, String name, String sig, long size, String message) throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("李四");
        JSONObject param = new JSONObject().put("AttachmentID", id).put("Key", key).put("Attachment", name)
                .put("Signature", sig).put("FileSize", String.valueOf(size)).put("KeyID", "ZJPT_SALT")
                .put("CompanyCode", "c01");
        lisi.send(new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "TXT")
                .put("userData", new JSONObject().put("ServerPush", "6").put("OperateParam", id).put("Param", param).toString())
                .put("body", new JSONObject().put("kind", "text").put("message", message)));
        host.waitForText(message + "详情查看附件");
        TextView text = findText(host.top().getWindow().getDecorView(), message + "详情查看附件");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan hint = null;
        for (ClickableSpan l : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(l), spanned.getSpanEnd(l)).toString().equals("详情查看附件")) {
                hint = l;
            }
        }
        assertTrue("no link on the hint", hint != null);
        hint.onClick(text);
        host.pump();
    }

    /** Puts a file on the platform's server (with the salt of its check) and returns its signature. */
    private String seed(String id, String name, byte[] bytes) throws Exception {
        Map<String, Object> att = new HashMap<>();
        att.put("AttachmtID", id);
        att.put("AttachmtName", name);
        att.put("_base64", Base64.getEncoder().encodeToString(bytes));
        host.server().getStore().list("attachments").add(att);
        host.server().getStore().map("keyValues").put("ZJPT_SALT", "salt-9f3");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(bytes);
        md5.update("salt-9f3".getBytes(StandardCharsets.UTF_8));
        StringBuilder sig = new StringBuilder();
        for (byte b : md5.digest()) {
            sig.append(String.format("%02x", b & 0xff));
        }
        return sig.toString();
    }

    /** The pictures of a platform message download (checked) when it arrives; a tap pages through them in ACT_ZJGKPTImagePager. */
    @Test
    public void platformPicturesDownloadAndPage() throws Exception {
        byte[] png = standin.Png.make(50, 40, 0x2255aa);
        String sig = seed("img-zj-1", "chart.png", png);
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("李四");
        JSONObject image = new JSONObject().put("ImageID", "img-zj-1").put("ImageName", "chart.png").put("ImageKey", "k-2")
                .put("ImageSignature", sig).put("ImageSize", String.valueOf(png.length));
        JSONObject param = new JSONObject().put("AttachmentID", "").put("Key", "").put("KeyID", "ZJPT_SALT")
                .put("Image", new org.json.JSONArray().put(image));
        lisi.send(new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "TXT")
                .put("userData", new JSONObject().put("ServerPush", "6").put("Param", param).toString())
                .put("body", new JSONObject().put("kind", "text").put("message", "付款单已审批")));
        host.waitForText("付款单已审批");
        View strip = host.top().findViewById(R.id.layout_image_zj);
        host.waitUntil("the picture downloaded", () -> strip != null && strip.isShown());
        View row = strip;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.pump();
        ACT_ZJGKPTImagePager pager = host.waitFor(ACT_ZJGKPTImagePager.class);
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.view_pager);
        assertEquals(1, pages.getAdapter().getCount());
        host.waitUntil("the picture drawn", () -> {
            android.widget.ImageView shown = Steps.find(pages, android.widget.ImageView.class);
            return shown != null && shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 50;
        });
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
