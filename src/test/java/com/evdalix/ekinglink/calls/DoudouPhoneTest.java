package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_VideoCall;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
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

    /** In the picker that adds members to the call, a tap on "呼叫" of the dial page before any key leaves the picker open. */
    @Test
    public void dialPageCallBeforeAnyKey() throws Exception {
        ACT_Main main = Calls.login(host);
        new CallHelper().startDoudouCallByAccount(main, "lisi");
        ACT_DoudouPhone phone = host.waitFor(ACT_DoudouPhone.class);
        host.pump();
        RecyclerView members = phone.findViewById(R.id.create_group_recycle_view);
        String add = host.string(R.string.doudouphone_add_with_num, "#").split("#")[0];
        View addTile = null;
        for (int i = 0; i < members.getChildCount() && addTile == null; i++) {
            if (startsWith(members.getChildAt(i), add)) {
                addTile = members.getChildAt(i);
            }
        }
        addTile.performClick();
        host.pump();
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        host.tapText(host.string(R.string.contact_dial));
        host.waitUntil("the dial page", () -> picker.findViewById(R.id.btn_call) != null
                && picker.findViewById(R.id.btn_call).isShown());
        host.tap(R.id.btn_call);
        assertTrue(host.top() instanceof ACT_ContactsPicker);
        assertEquals("", ((TextView) picker.findViewById(R.id.dial_keyboard_entered)).getText().toString());
    }

    private static boolean startsWith(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (startsWith(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
