package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Setting;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.im.ImClient;
import standin.im.ImServer;

/** J3: the message notification follows the user's settings for sound, vibration and detail. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotifyTest {
    @Rule
    public AppHost host = new AppHost();

    /** With sound and message detail switched off in the settings, the notice vibrates and hides the text. */
    @Test
    public void settingsHideDetailAndSound() throws Exception {
        ImClient lisi = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId("lisi"));
        lisi.login();
        host.signIn("zhangsan", "Passw0rd!");
        host.top().startActivity(new Intent(host.app(), ACT_Setting.class));
        host.waitFor(ACT_Setting.class);
        host.tap(R.id.switch_msg_voice);
        host.tap(R.id.switch_msg_detail);
        host.back();
        lisi.sendText(ImServer.imId("zhangsan"), "周五前交方案");
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("李四", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertFalse(text, text.contains("周五前交方案"));
        assertEquals(host.string(R.string.common_pushmsg), text);
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
    }

    /** While the message tab is in front, a calendar push raises no notification; a text that follows does. */
    @Test
    public void calendarPushNotNotifiedOnMessageTab() throws Exception {
        ImClient lisi = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId("lisi"));
        lisi.login();
        host.signIn("zhangsan", "Passw0rd!");
        JSONObject push = new JSONObject().put("ServerPush", "9").put("ModuleID", "").put("AlertType", "1")
                .put("OperateType", "").put("OperateParam", "").put("Param", new JSONObject().put("Type", "2"));
        lisi.send(new JSONObject().put("to", ImServer.imId("zhangsan")).put("type", "TXT").put("userData", push.toString())
                .put("body", new JSONObject().put("kind", "text").put("message", "提交周报")));
        lisi.sendText(ImServer.imId("zhangsan"), "周五前交方案");
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil("the text notification", () -> shadowOf(nm).getAllNotifications().size() > 0);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManager.getInstance().getExecutor();
        host.waitUntil("the messages handled", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("李四", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
