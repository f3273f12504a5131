package com.evdalix.ekinglink.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.base.HashUtil;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.session.PushManager;
import com.evdalix.ekinglink.util.UserSession;
import com.evtavia.javabean.ImThread;
import com.im.dao.SessionDao;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import standin.im.ImServer;

/**
 * J5: a message the IM SDK's push channel hands to the app's ECNotifyReceiver while the process holds no login is
 * queued by IMCommandServer, which signs in by itself when it can; the channel's reconnection signs in as well. No
 * screen is launched.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImQueueTest {
    @Rule
    public AppHost host = new AppHost();

    /** The SDK's push channel delivers a text of lisi to zhangsan through the manifest's receiver. */
    private void pushFromLisi(String text) {
        ECMessage m = ECMessage.createECMessage(ECMessage.Type.TXT);
        m.setMsgId(UUID.randomUUID().toString());
        m.setFrom(ImServer.imId("lisi"));
        m.setTo(ImServer.imId("zhangsan"));
        m.setDirection(ECMessage.Direction.RECEIVE);
        m.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        m.setBody(new ECTextMessageBody(text));
        Intent push = new Intent(ECNotifyReceiver.ACTION_MESSAGE_ARRIVED).setPackage(host.app().getPackageName());
        host.registerManifestReceivers(push.getAction());
        host.app().sendBroadcast(push.putExtra(ECNotifyReceiver.EXTRA_MESSAGE, m));
        host.pump();
    }

    private int notifications() {
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    /** With the account and password key of the last sign-in: re-login, IM connects, the queued message is stored and notified. */
    @Test
    public void queuedMessageReplayedAfterAutoRelogin() {
        UserSession.saveUserName(host.app(), "zhangsan");
        PushManager.getInstance().savePassword(host.app(), HashUtil.sha1("Passw0rd!"));
        pushFromLisi("明早九点开会");
        host.waitUntil("the queued message stored", () -> {
            ImThread t = SessionDao.findSessionByPartner("lisi");
            return t != null && String.valueOf(t.getDbContent()).contains("明早九点开会");
        });
        host.waitUntil("the notification", () -> notifications() == 1);
        assertEquals("zhangsan", host.server().getReceived("ADCheckV2").get(0).get("account"));
        assertTrue(LoginState.isImConnected());
    }

    /** No saved password: nothing signs in; the message is flushed and stored without a notification. */
    @Test
    public void withoutSavedPasswordNoLoginNoNotification() {
        UserSession.saveUserName(host.app(), "zhangsan");
        pushFromLisi("明早九点开会");
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManager.getInstance().getExecutor();
        host.waitUntil("the message handled", () -> pool.getTaskCount() > 0 && pool.getCompletedTaskCount() == pool.getTaskCount());
        host.waitUntil("the message stored", () -> {
            ImThread t = SessionDao.findSessionByPartner("lisi");
            return t != null && String.valueOf(t.getDbContent()).contains("明早九点开会");
        });
        assertTrue(host.server().getReceived("ADCheckV2").isEmpty());
        assertEquals(0, notifications());
    }

    /** The push channel reports itself connected while the app holds no login: the receiver signs in by itself. */
    @Test
    public void connectedPushChannelSignsIn() {
        UserSession.saveUserName(host.app(), "zhangsan");
        PushManager.getInstance().savePassword(host.app(), HashUtil.sha1("Passw0rd!"));
        host.registerManifestReceivers(ECNotifyReceiver.ACTION_CONNECT_STATE);
        host.app().sendBroadcast(new Intent(ECNotifyReceiver.ACTION_CONNECT_STATE).setPackage(host.app().getPackageName())
                .putExtra(ECNotifyReceiver.EXTRA_STATE, ECDevice.ECConnectState.CONNECT_SUCCESS.name()));
        host.waitUntil("the IM login", LoginState::isImConnected);
        assertEquals("zhangsan", host.server().getReceived("ADCheckV2").get(0).get("account"));
    }
}
