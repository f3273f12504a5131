package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_CallHistoryDetail;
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

import java.util.Arrays;
import java.util.Collections;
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
        callLisi();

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
        openDialer();
        assertTrue(host.texts().toString(), host.top() instanceof ACT_NewDialing && host.texts().contains("李四"));
    }

    /** E1: the record's detail button shows 李四 and the voice call; its call button calls 李四 again, and the detail lists that call too. */
    @Test
    public void recordDetailShowsTheCallAndRedials() throws Exception {
        ImClient lisi = callLisi();
        ACT_NewDialing dialer = openDialer();
        ListView list = dialer.findViewById(R.id.listview_listdata);
        list.getChildAt(0).findViewById(R.id.img_phone_record_detail).performClick();
        host.pump();
        host.waitFor(ACT_CallHistoryDetail.class);
        List<String> detail = host.texts();
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList(host.string(R.string.dial_record), "李四", "[语音通话]")));

        host.tap(R.id.img_call);
        hangUpBeforeAnswer(lisi);
        host.waitUntil("the second call in the detail", () -> host.top() instanceof ACT_CallHistoryDetail
                && Collections.frequency(host.texts(), "[语音通话]") == 2);
    }

    /** E1: a long press on the record and "删除通话记录" removes it from the dialer's history. */
    @Test
    public void deletedRecordLeavesTheHistory() throws Exception {
        callLisi();
        ACT_NewDialing dialer = openDialer();
        ListView list = dialer.findViewById(R.id.listview_listdata);
        // what the list does on a long press of its first row
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        host.pump();
        host.tapText(host.string(R.string.phonecall_delete));
        host.waitUntil("the record gone", () -> !host.texts().contains("李四"));
        assertTrue(CallHistoryDao.findPage(0, 20).isEmpty());
    }

    /** zhangsan signs in and makes a voice call to 李四, hung up before the answer. */
    private ImClient callLisi() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        ACT_Main main = Calls.login(host);
        Calls.deviceServices(host, CallService.class);
        host.allow(Manifest.permission.RECORD_AUDIO);
        new CallHelper().startDoudouCallByAccount(main, "lisi");
        hangUpBeforeAnswer(lisi);
        return lisi;
    }

    /** From the call screen for 李四: a network call that rings at 李四's, hung up before the answer. */
    private void hangUpBeforeAnswer(ImClient lisi) {
        host.waitFor(ACT_DoudouPhone.class);
        host.tap(R.id.layout_net_call);
        if (host.dialog() != null) {
            host.tapDialogButton(host.string(R.string.common_sure));
        }
        host.waitFor(ACT_VoiceCall.class);
        Calls.event(host, lisi, "call", "invite");
        host.tap(R.id.btn_call_handleup);
        host.waitUntil("the call screen closed", () -> !(host.top() instanceof ACT_VoiceCall));
    }

    /** The dialer (message tab, top right menu, "打电话") once it lists the call with 李四; its first-start hints closed. */
    private ACT_NewDialing openDialer() {
        host.waitFor(ACT_Main.class);
        host.tap(R.id.iv_toolbar_right);
        host.tapText("打电话");
        ACT_NewDialing dialer = host.waitFor(ACT_NewDialing.class);
        if (host.dialog() != null) {
            host.dialog().onBackPressed();
        }
        host.waitForText("李四");
        return dialer;
    }
}
