package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_VideoCall;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.service.CallService;
import com.evdalix.ekinglink.widget.CallHelper;
import com.im.dao.CallMeetingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.im.ImClient;

/** E2: the Doudou phone screen (choose the kind of call; the network-cost confirm dialog). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DoudouPhoneTest {
    @Rule
    public AppHost host = new AppHost();

    /** Cancelling the network-cost dialog places no call; confirming a video call rings 李四 with a video call. */
    @Test
    public void costDialogCancelThenVideoCall() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        ACT_Main main = Calls.login(host);
        Calls.deviceServices(host, CallService.class);
        host.allow(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        new CallHelper().startDoudouCallByAccount(main, "lisi");
        host.waitFor(ACT_DoudouPhone.class);

        host.tap(R.id.layout_video_call);
        host.waitForText(host.string(R.string.doudouphone_call_p2p_net));
        host.tapDialogButton(host.string(R.string.common_cancel));
        assertTrue(host.top() instanceof ACT_DoudouPhone);
        assertEquals(null, CallMeetingManager.getInstance().getLatestCall());

        host.tap(R.id.layout_video_call);
        host.tapDialogButton(host.string(R.string.common_sure));
        host.waitFor(ACT_VideoCall.class);
        assertEquals("VIDEO", Calls.event(host, lisi, "call", "invite").getString("callType"));
    }
}
