package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.widget.RecordButton;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.Png;
import standin.im.ImClient;

/** B4: pictures, voice and burn-after-reading messages sent from the one-to-one chat. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatMediaTest {
    @Rule
    public AppHost host = new AppHost();

    private ImClient lisi;

    private ACT_ChatSingle openChat() throws Exception {
        lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        return host.waitFor(ACT_ChatSingle.class);
    }

    private JSONObject received() {
        JSONObject got = Steps.received(host, lisi, "the message reaching 李四");
        try {
            return got.getJSONObject("message");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A picture picked from the gallery (menu "图片", "相册") reaches 李四 as an image he can download. */
    @Test
    public void pictureArrivesAsImage() throws Exception {
        ACT_ChatSingle chat = openChat();
        byte[] png = Png.make(64, 48, 0x3366cc);
        File pic = new File(host.app().getExternalFilesDir(null), "whiteboard.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(png);
        }
        host.tap(R.id.image_chat_function);
        Steps.tapText(host, chat.getString(R.string.chat_menu_pic));
        host.tapText("相册");
        // the gallery answers with the picture the user picked
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(chat).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        host.pump();

        JSONObject msg = received();
        assertEquals("IMAGE", msg.getString("type"));
        // the chat shows the sent picture in its own (landscape) shape
        View shown = chat.findViewById(R.id.list_chat).findViewById(R.id.image_chat_content);
        host.waitUntil("the picture shown", () -> Steps.showsColour(shown, 0x3366cc));
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
        File copy = new File(host.app().getCacheDir(), "got.png");
        ImClient.download(msg.getJSONObject("body").getString("remoteUrl"), copy, null);
        // the picture goes out as the chat prepares it (re-encoded): it still has the picked picture's shape
        android.graphics.Bitmap got = android.graphics.BitmapFactory.decodeFile(copy.getPath());
        assertTrue("not a picture: " + Files.size(copy.toPath()) + " bytes", got != null);
        assertEquals(got.getWidth() * 3, got.getHeight() * 4);
    }

    /** With no shared storage mounted the photo picker finds no folders; a tap on its folder bar leaves it open. */
    @Test
    public void pickerWithoutStorageKeepsOpen() throws Exception {
        com.evdalix.ekinglink.activity.ACT_Main main = Steps.login(host);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        main.startActivity(new Intent(main, com.evdalix.ekinglink.activity.ACT_Choose_PhotoMain.class));
        host.pump();
        host.waitFor(com.evdalix.ekinglink.activity.ACT_Choose_PhotoMain.class);
        host.tap(R.id.id_bottom_ly);
        assertTrue(host.top() instanceof com.evdalix.ekinglink.activity.ACT_Choose_PhotoMain);
    }

    /** The phone's media store: one row per picture path given. */
    public static class DevicePictures extends android.content.ContentProvider {
        static final java.util.List<String> PATHS = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                c.addRow(new Object[] {path});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A folder of pictures deleted after the photo picker listed it: picking it from the folder list shows it empty. */
    @Test
    public void removedFolderPickedShowsEmpty() throws Exception {
        com.evdalix.ekinglink.activity.ACT_Main main = Steps.login(host);
        File camera = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(camera.mkdirs());
        File pic = new File(camera, "IMG_0001.png");
        Files.write(pic.toPath(), Png.make(64, 48, 0x3366cc));
        DevicePictures.PATHS.add(pic.getPath());
        org.robolectric.Robolectric.setupContentProvider(DevicePictures.class, android.provider.MediaStore.AUTHORITY);
        main.startActivity(new Intent(main, com.evdalix.ekinglink.activity.ACT_Choose_PhotoMain.class));
        host.pump();
        com.evdalix.ekinglink.activity.ACT_Choose_PhotoMain picker = host.waitFor(com.evdalix.ekinglink.activity.ACT_Choose_PhotoMain.class);
        host.waitForText("1张");
        // the folder goes (cleaned up by another app) while the picker is open
        assertTrue(pic.delete() && camera.delete());
        host.tap(R.id.id_bottom_ly);
        host.tapText("/Camera");
        assertTrue(host.top() == picker);
        assertEquals(0, ((android.widget.GridView) picker.findViewById(R.id.id_gridView)).getAdapter().getCount());
    }

    /** Burn-after-reading mode (menu "阅后即焚"): the text goes out marked to burn. */
    @Test
    public void burnTextArrivesMarked() throws Exception {
        ACT_ChatSingle chat = openChat();
        host.tap(R.id.image_chat_function);
        Steps.tapText(host, chat.getString(R.string.chat_menu_burn));
        assertTrue(chat.findViewById(R.id.layout_burn_input).isShown());
        host.type(R.id.edit_burn_chat_content, "门禁密码0420");
        host.tap(R.id.text_burn_send);

        JSONObject msg = received();
        // the body carries only the burn prompt; the text travels in the burn data
        assertEquals(chat.getString(R.string.app_yhjf), msg.getJSONObject("body").getString("message"));
        JSONObject burn = new JSONObject(msg.getString("userData"));
        assertEquals("11", burn.getString("ServerPush"));
        assertEquals("门禁密码0420", burn.getJSONObject("Param").getString("content"));
    }

    /** Holding the record button records through the microphone; the voice reaches 李四 with its length. */
    @Test
    public void heldRecordArrivesAsVoice() throws Exception {
        host.allow("android.permission.RECORD_AUDIO");
        // the phone plays the app's "voice sent" sound (an asset) like any short sound
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        ACT_ChatSingle chat = openChat();
        host.tap(R.id.image_chat_record);
        View record = chat.findViewById(R.id.btn_add_record);
        assertTrue(record.isShown());
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the finger stays down: the press turns into a recording
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t - 2500, t, MotionEvent.ACTION_UP, 10, 10, 0));
        host.pump();

        JSONObject msg = received();
        assertEquals("VOICE", msg.getString("type"));
        assertTrue(msg.toString(), msg.getJSONObject("body").getInt("duration") >= 2);
    }

    /** A mere tap on the record button is too short to record: that is said half a second later, the chat live meanwhile. */
    @Test
    public void tappedRecordReportedTooShortLater() throws Exception {
        ACT_ChatSingle chat = openChat();
        host.tap(R.id.image_chat_record);
        RecordButton record = chat.findViewById(R.id.btn_add_record);
        boolean[] tooShort = {false};
        record.setButtonClickListener(new RecordButton.ButtonClickListener() {
            public void onPressStart() {}
            public void onRecordStart() {}
            public void onRecordEnd(boolean wasRecording) {}
            public void onTooShort(boolean tapped) { tooShort[0] = true; }
            public void onCancel() {}
        });
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 10, 0));
        // the phone's clock passes the double-tap timeout: the single tap is confirmed on the main thread
        AppHost.apart();
        assertFalse(tooShort[0]);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(tooShort[0]);
    }
}
