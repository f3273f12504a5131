package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_VoiceCall;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.service.CallService;
import com.evdalix.ekinglink.widget.CallHelper;
import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.im.ImClient;

/** E3: the controls of a running VoIP call on ACT_VoiceCall (mute, hands-free, switch to a normal phone call). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallControlsTest {
    @Rule
    public AppHost host = new AppHost();

    /** In an answered call with 李四, mute and hands-free reach the SDK's audio setup, and a second tap undoes mute. */
    @Test
    public void muteAndSpeakerDuringCall() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        JSONObject invite = callLisi(lisi);
        lisi.call("/call", new JSONObject().put("to", "_zhangsan").put("action", "answer").put("callId", invite.getString("callId")));
        host.waitForText("00:0");

        boolean speaker = ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus();
        host.tap(R.id.btn_call_silence);
        assertTrue("the microphone is muted", ECDevice.getECVoIPSetupManager().getMuteStatus());
        assertEquals(R.drawable.conf_voice_normal, icon(R.id.btn_call_silence));
        host.tap(R.id.btn_call_hf);
        assertEquals("hands-free switched", !speaker, ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
        assertEquals(speaker ? R.drawable.conf_hf_disable : R.drawable.conf_hf_normal, icon(R.id.btn_call_hf));
        host.tap(R.id.btn_call_silence);
        assertEquals(false, ECDevice.getECVoIPSetupManager().getMuteStatus());
        assertEquals(R.drawable.conf_voice_disable, icon(R.id.btn_call_silence));

        host.tap(R.id.btn_call_handleup);
        Calls.event(host, lisi, "call", "release");
    }

    /** While 李四's phone rings, zhangsan switches to a normal phone call: the dialer gets 李四's number, the VoIP call ends. */
    @Test
    public void switchToNormalPhoneCall() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        callLisi(lisi);
        host.allow(Manifest.permission.CALL_PHONE);
        host.tap(R.id.iv_call_2_normal);
        if (host.dialog() != null && host.dialogButtons().contains(host.string(R.string.common_sure))) {
            host.tapDialogButton(host.string(R.string.common_sure));
        }
        host.waitForText("13800000002"); // 李四 has a mobile and a desk number: the user picks one
        host.tapText("13800000002");
        host.waitUntil("the dialer opened", () -> host.outside() != null);
        Intent dial = host.outside();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        Calls.event(host, lisi, "call", "release");
    }

    /** The picture a call button shows (its drawable resource). */
    private int icon(int id) {
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) host.top().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** zhangsan calls 李四 from the Doudou phone screen; returns 李四's ring. */
    private JSONObject callLisi(ImClient lisi) throws Exception {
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
        host.waitForText(host.string(R.string.voipcall_waitotherconnect));
        return Calls.event(host, lisi, "call", "invite");
    }
}
