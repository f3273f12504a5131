package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;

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

import standin.im.ImClient;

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
}
