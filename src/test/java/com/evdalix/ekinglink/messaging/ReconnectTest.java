package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.session.LoginState;
import com.im.dao.MessageDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.im.ImClient;
import standin.im.ImServer;

/** J1: the message tab's connection bar when the IM link is down, and its reconnect. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReconnectTest {
    @Rule
    public AppHost host = new AppHost();

    /** The IM server loses the session: the bar shows the failure; a tap on reconnect signs in again and messages come. */
    @Test
    public void droppedLinkShowsBarAndReconnectSignsInAgain() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        Steps.login(host);
        host.waitUntil("IM connected", LoginState::isImConnected);
        ((ImServer) host.server().getIm()).dropSession("zhangsan");
        host.waitForText(host.string(R.string.connect_fail));
        host.waitForText("重新连接");
        host.tap(R.id.text_reconnect);
        View bar = host.top().findViewById(R.id.layout_connect_state);
        host.waitUntil("the bar gone, IM connected", () -> LoginState.isImConnected() && bar.getVisibility() == View.GONE);
        lisi.sendText(ImServer.imId("zhangsan"), "网络恢复了吗");
        host.waitUntil("the message stored", () -> MessageDao.getSessionMessagesPage("lisi", 0, 10).size() == 1);
        assertTrue(MessageDao.getSessionMessagesPage("lisi", 0, 10).get(0).getDbContent().contains("网络恢复了吗"));
    }
}
