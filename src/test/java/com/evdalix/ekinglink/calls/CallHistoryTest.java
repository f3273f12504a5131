package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_NewDialing;
import com.evdalix.ekinglink.activity.ACT_VoiceCall;
import com.evdalix.ekinglink.dao.CallHistoryDao;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.service.CallService;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evtavia.javabean.PhoneHistory;
import com.im.dao.PhoneHistoryDao;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Map;

import standin.im.ImClient;

/** E5 (each ended call saved to history and uploaded) and E1 (the dialer's call history). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallHistoryTest {
    @Rule
    public AppHost host = new AppHost();

    /** A voice call to 李四 that zhangsan ends before the answer: kept locally, uploaded, and in the dialer's history. */
    @Test
    public void endedCallIsSavedUploadedAndListed() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        ACT_Main main = Calls.login(host);
        Calls.deviceServices(host, CallService.class);
        host.allow(Manifest.permission.RECORD_AUDIO);
        new CallHelper().startDoudouCallByAccount(main, "lisi");
        host.waitFor(ACT_DoudouPhone.class);
        host.tap(R.id.layout_net_call);
        if (host.dialog() != null) {
            host.tapDialogButton(host.string(R.string.common_sure));
        }
        host.waitFor(ACT_VoiceCall.class);
        Calls.event(host, lisi, "call", "invite");
        host.tap(R.id.btn_call_handleup);
        host.waitUntil("the call screen closed", () -> !(host.top() instanceof ACT_VoiceCall));

        List<PhoneHistory> local = PhoneHistoryDao.getPhoneHistoryList();
        assertEquals(ECCallState.ECCALL_RELEASED.ordinal(), local.get(0).getCallStatus());
        List<Map<String, String>> up = host.server().getReceived("CreateCallMeetingRecord");
        assertEquals(1, up.size());
        assertEquals("zhangsan", up.get(0).get("calleraccount"));
        assertEquals("lisi", up.get(0).get("calledaccount"));
        assertEquals("2", up.get(0).get("calltype"));
        host.waitUntil("the platform's record in the history", () -> {
            List<CallHistoryBean> h = CallHistoryDao.findPage(0, 20);
            return h != null && h.size() == 1 && "Call:lisi".equals(h.get(0).getPartnerId());
        });

        // E1: the dialer (message tab, top right menu, "打电话") lists the call
        host.waitFor(ACT_Main.class);
        host.tap(R.id.iv_toolbar_right);
        host.tapText("打电话");
        host.waitFor(ACT_NewDialing.class);
        host.waitForText("李四");
        assertTrue(host.texts().toString(), host.top() instanceof ACT_NewDialing && host.texts().contains("李四"));
    }
}
