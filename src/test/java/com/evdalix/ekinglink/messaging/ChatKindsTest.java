package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Png;
import standin.im.ImClient;
import standin.im.ImServer;

/** B4: the other kinds of message the chat sends. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatKindsTest {
    @Rule
    public AppHost host = new AppHost();

    /** A file picked with the system chooser (menu "文件") reaches 李四 as a file he can download. */
    @Test
    public void fileArrivesAsFile() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        File doc = new File(host.app().getExternalFilesDir(null), "周报.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("本周完成登录模块".getBytes(StandardCharsets.UTF_8));
        }

        host.tap(R.id.image_chat_function);
        Steps.tapText(host, chat.getString(R.string.chat_menu_file));
        // the system's file chooser answers with the file the user picked
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(chat).receiveResult(Intent.createChooser(get, chat.getString(R.string.choose_text)),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        host.pump();

        JSONObject got = Steps.received(host, lisi, "the file reaching 李四");
        JSONObject msg = got.getJSONObject("message");
        System.out.println("[test] lisi got " + msg + " texts " + host.texts());
        assertEquals("FILE", msg.getString("type"));
        File copy = new File(host.app().getCacheDir(), "got.txt");
        ImClient.download(msg.getJSONObject("body").getString("remoteUrl"), copy, null);
        assertEquals("本周完成登录模块", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        host.waitForText("周报.txt");
    }

    /** A very wide picture from 李四 shows in the chat at the bubble's full width and its minimum height (60dp). */
    @Test
    public void veryWidePictureShows() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("李四");
        File pic = File.createTempFile("banner", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(Png.make(1500, 4, 0x3366cc));
        }
        String url = lisi.upload(pic, null);
        pic.delete();
        lisi.send(new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "IMAGE")
                .put("body", new JSONObject().put("kind", "image").put("remoteUrl", url).put("fileName", "banner.png")
                        .put("fileExt", "png").put("thumbnailFileUrl", url).put("width", 1500).put("height", 4)));
        host.waitUntil("the picture in the chat", () -> MessageDao.getSessionMessagesPage("lisi", 0, 10).size() == 1);
        host.waitUntil("the picture drawn in the chat", () -> {
            View shown = host.top().findViewById(R.id.list_chat).findViewById(R.id.image_chat_content);
            return shown != null && Steps.showsColour(shown, 0x3366cc);
        });
        View shown = host.top().findViewById(R.id.list_chat).findViewById(R.id.image_chat_content);
        float dp = shown.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(150 * dp), shown.getWidth());
        assertEquals(Math.round(60 * dp), shown.getHeight());
    }
}
