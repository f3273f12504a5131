package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_CallBack;
import com.evdalix.ekinglink.activity.ACT_Describe;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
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

/** E4: the callback call (ACT_CallBack); E8: the call-type explanation overlay (ACT_Describe). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallBackTest {
    @Rule
    public AppHost host = new AppHost();

    /** A callback to 李四's number is requested, kept in the call history as a callback call, and the screen closes. */
    @Test
    public void callbackRequestedAndRecorded() throws Exception {
        ACT_Main main = Calls.login(host);
        main.startActivity(new Intent(main, ACT_CallBack.class).putExtra("TARGETNUMBER_KEY", "13800000002")
                .putExtra("USERACCOUNT_KEY", "lisi").putExtra("USERNAME_KEY", "李四"));
        host.waitFor(ACT_CallBack.class);
        host.waitUntil("the callback screen closed", () -> !(host.top() instanceof ACT_CallBack));
        List<PhoneHistory> history = PhoneHistoryDao.getPhoneHistoryList();
        assertEquals(1, history.size());
        assertEquals(4, history.get(0).getCallType());
        assertEquals("13800000002", history.get(0).getCallNumber());
        assertEquals(ECCallState.ECCALL_RELEASED.ordinal(), history.get(0).getCallStatus());
    }

    /** Without the other party's number the callback is not requested: the screen says so. */
    @Test
    public void callbackWithoutNumberIsRefused() throws Exception {
        ACT_Main main = Calls.login(host);
        main.startActivity(new Intent(main, ACT_CallBack.class).putExtra("USERACCOUNT_KEY", "lisi").putExtra("USERNAME_KEY", "李四"));
        host.waitForText(host.string(R.string.call_callback_othernum_empty));
        assertTrue(PhoneHistoryDao.getPhoneHistoryList().isEmpty());
    }

    /** The explanation overlay tells voice and normal calls apart; a tap beside the text closes it. */
    @Test
    public void describeOverlayShownAndClosed() throws Exception {
        ACT_Main main = Calls.login(host);
        main.startActivity(new Intent(main, ACT_Describe.class));
        host.waitFor(ACT_Describe.class);
        host.waitForText("通过网络进行免费电话");
        host.tap(R.id.layout_call_tips2);
        host.waitFor(ACT_Main.class);
    }
}
