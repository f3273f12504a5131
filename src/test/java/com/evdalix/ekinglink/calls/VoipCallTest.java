package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_VoiceCall;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.service.CallService;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evtavia.javabean.PhoneHistory;
import com.im.dao.PhoneHistoryDao;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallDirect;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import standin.im.ImClient;

/** E3: VoIP calls on ACT_VoiceCall. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoipCallTest {
    @Rule
    public AppHost host = new AppHost();

    /** zhangsan calls 李四 from the Doudou phone screen; 李四 answers; zhangsan hangs up: the call is kept as released. */
    @Test
    public void outgoingCallAnsweredAndHungUp() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        ACT_Main main = Calls.login(host);
        Calls.deviceServices(host, CallService.class);
        host.allow(Manifest.permission.RECORD_AUDIO);
        new CallHelper().startDoudouCallByAccount(main, "lisi"); // the chat's and the profile's call button
        host.waitFor(ACT_DoudouPhone.class);
        host.tap(R.id.layout_net_call);
        if (host.dialog() != null) {
            host.tapDialogButton(host.string(R.string.common_sure));
        }
        host.waitFor(ACT_VoiceCall.class);
        host.waitForText(host.string(R.string.voipcall_waitotherconnect));
        JSONObject invite = Calls.event(host, lisi, "call", "invite");
        assertEquals("VOICE", invite.getString("callType"));

        lisi.call("/call", new JSONObject().put("to", "_zhangsan").put("action", "answer").put("callId", invite.getString("callId")));
        host.waitForText("00:0");
        host.tap(R.id.btn_call_handleup);
        Calls.event(host, lisi, "call", "release");
        host.waitUntil("the call screen closed", () -> !(host.top() instanceof ACT_VoiceCall));

        List<PhoneHistory> history = PhoneHistoryDao.getPhoneHistoryList();
        assertEquals(1, history.size());
        assertEquals(invite.getString("callId"), history.get(0).getId());
        assertEquals("lisi", history.get(0).getUserAccount());
        assertEquals(ECCallDirect.EC_OUTGOING.ordinal(), history.get(0).getCallDirect());
        assertEquals(ECCallState.ECCALL_RELEASED.ordinal(), history.get(0).getCallStatus());
    }

    /** 李四 rings zhangsan; zhangsan answers: 李四 hears the answer, the timer runs; 李四 hangs up: the call is kept as released. */
    @Test
    public void incomingCallAnsweredAndHungUp() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        Calls.login(host);
        Calls.deviceServices(host, CallService.class);
        host.allow(Manifest.permission.RECORD_AUDIO);
        lisi.call("/call", new JSONObject().put("to", "_zhangsan").put("action", "invite").put("callId", "c2")
                .put("callType", "VOICE").put("nickname", "李四").put("tel", "13800000002"));
        host.waitFor(ACT_VoiceCall.class);
        host.tap(R.id.btn_call_accept);
        host.tapDialogButton(host.string(R.string.common_sure));
        assertEquals("c2", Calls.event(host, lisi, "call", "answer").getString("callId"));
        host.waitForText("00:0");

        lisi.call("/call", new JSONObject().put("to", "_zhangsan").put("action", "release").put("callId", "c2"));
        host.waitUntil("the call screen closed", () -> !(host.top() instanceof ACT_VoiceCall));
        List<PhoneHistory> history = PhoneHistoryDao.getPhoneHistoryList();
        assertEquals(1, history.size());
        assertEquals("c2", history.get(0).getId());
        assertEquals(ECCallDirect.EC_INCOMING.ordinal(), history.get(0).getCallDirect());
        assertEquals(ECCallState.ECCALL_RELEASED.ordinal(), history.get(0).getCallStatus());
    }

    /** 李四 rings zhangsan: the incoming screen offers accept and refuse; a refusal reaches 李四 and ends the call. */
    @Test
    public void incomingCallRefused() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        Calls.login(host);
        Calls.deviceServices(host, CallService.class);
        lisi.call("/call", new JSONObject().put("to", "_zhangsan").put("action", "invite").put("callId", "c1")
                .put("callType", "VOICE").put("nickname", "李四").put("tel", "13800000002"));
        host.waitFor(ACT_VoiceCall.class);
        host.waitForText(host.string(R.string.call_invite_voice));
        host.tap(R.id.btn_call_reject);
        JSONObject reject = Calls.event(host, lisi, "call", "reject");
        assertEquals("c1", reject.getString("callId"));
        host.waitUntil("the call screen closed", () -> !(host.top() instanceof ACT_VoiceCall));
        List<PhoneHistory> history = PhoneHistoryDao.getPhoneHistoryList();
        assertEquals(ECCallDirect.EC_INCOMING.ordinal(), history.get(0).getCallDirect());
        assertEquals(ECCallState.ECCALL_FAILED.ordinal(), history.get(0).getCallStatus());
    }
}
