package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatImageViewPager;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.activity.ACT_PhotoView;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evtavia.javabean.ImMessage;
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
import java.util.List;

import standin.Png;
import standin.im.ImClient;
import standin.im.ImServer;

/** B7: the image viewers of the chat. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageViewerTest {
    @Rule
    public AppHost host = new AppHost();

    /** 李四 sends a picture (burning after reading, or not) into the open chat; returns its message id. */
    private String receivePicture(boolean burn) throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("李四");
        File pic = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(Png.make(80, 60, 0xcc3333));
        }
        String url = lisi.upload(pic, null);
        pic.delete();
        JSONObject msg = new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "IMAGE")
                .put("body", new JSONObject().put("kind", "image").put("remoteUrl", url).put("fileName", "photo.png")
                        .put("fileExt", "png").put("thumbnailFileUrl", url).put("width", 80).put("height", 60));
        if (burn) {
            msg.put("userData", new JSONObject().put("ServerPush", "11").put("ModuleID", "").put("AlertType", "1")
                    .put("OperateType", "").put("OperateParam", "").put("Param", new JSONObject().put("content", "")).toString());
        }
        lisi.send(msg);
        host.waitUntil("the picture in the chat", () -> MessageDao.getSessionMessagesPage("lisi", 0, 10).size() == 1);
        host.waitUntil("the picture shown", () -> picture(burn) != null);
        return MessageDao.getSessionMessagesPage("lisi", 0, 10).get(0).getMsgId();
    }

    /** The tappable picture of the received message in the chat list (a burning one shows only its flag). */
    private View picture(boolean burn) {
        View v = find(host.top().findViewById(R.id.list_chat), burn ? R.id.image_burn_flag : R.id.image_chat_content);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A tap on a received picture opens it full size in ACT_ChatImageViewPager. */
    @Test
    public void pictureOpensInViewer() throws Exception {
        receivePicture(false);
        // the chat shows the 80x60 picture in its shape
        View inChat = host.top().findViewById(R.id.list_chat).findViewById(R.id.image_chat_content);
        host.waitUntil("the picture drawn in the chat", () -> Steps.showsColour(inChat, 0xcc3333));
        assertEquals(inChat.getWidth() * 3, inChat.getHeight() * 4);
        picture(false).performClick();
        host.pump();
        ACT_ChatImageViewPager viewer = host.waitFor(ACT_ChatImageViewPager.class);
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        host.waitUntil("the picture drawn", () -> {
            ImageView shown = Steps.find(pager, ImageView.class);
            return shown != null && shown.getDrawable() != null
                    && shown.getDrawable().getIntrinsicWidth() == 80;
        });
    }

    /** A burn-after-reading picture opens in ACT_PhotoView with a 30-second countdown; then it is gone. */
    @Test
    public void burnPictureCountsDownAndBurns() throws Exception {
        String id = receivePicture(true);
        picture(true).performClick();
        host.pump();
        ACT_PhotoView photo = host.waitFor(ACT_PhotoView.class);
        TextView left = photo.findViewById(R.id.text_down_time);
        host.waitUntil("the countdown", () -> left.getText().toString().matches("(29|30)\""));
        host.waitUntil("the countdown running", () -> left.getText().toString().matches("2[0-7]\""));
        // after 30 seconds the viewer closes and the picture is burnt
        long end = System.currentTimeMillis() + 35_000;
        while (System.currentTimeMillis() < end
                && (host.top() instanceof ACT_PhotoView || MessageDao.getMessageById(id) != null)) {
            host.pump();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(200);
        }
        host.pump();
        assertTrue(host.top() instanceof ACT_ChatSingle);
        assertNull(MessageDao.getMessageById(id));
        List<ImMessage> left2 = MessageDao.getSessionMessagesPage("lisi", 0, 10);
        assertTrue(left2.isEmpty());
    }

    /** The general viewer (ACT_MyViewPager) shows a server picture and saves it to the phone's picture folder. */
    @Test
    public void generalViewerSavesPicture() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        com.evdalix.ekinglink.activity.ACT_Main main = Steps.login(host);
        File pic = File.createTempFile("chart", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(Png.make(40, 30, 0x33aa33));
        }
        String url = lisi.upload(pic, null);
        pic.delete();
        java.util.ArrayList<String> urls = new java.util.ArrayList<>();
        urls.add(url);
        ActivityNavigator.openImageViewer(main, urls, 0);
        host.pump();
        com.evdalix.ekinglink.activity.ACT_MyViewPager viewer = host.waitFor(com.evdalix.ekinglink.activity.ACT_MyViewPager.class);
        host.tap(R.id.btn_save);
        String dir = com.evdalix.ekinglink.util.ImageUtils.getImageSaveDir();
        host.waitForText(viewer.getString(R.string.common_saveimage_success, dir));
        File[] saved = new File(dir).listFiles();
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);
    }
}
