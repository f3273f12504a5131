package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdalix.ekinglink.activity.ACT_ConferenceTypeSelect;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_MeetingVoice;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.service.MeetingService;
import com.evtavia.javabean.EKMeetMember;

import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;

import standin.Store;
import standin.im.ImClient;

/** E6: a live voice meeting (ring, mute-all, end, remove and invite members); E8: a meeting started at once. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveMeetingTest {
    @Rule
    public AppHost host = new AppHost();

    /** A voice meeting with 李四: mute-all and the end reach 李四. */
    @Test
    public void voiceMeetingRingMuteAllAndEnd() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        String confId = meetingWith(lisi);

        // mute all: the platform forbids 李四 to speak
        host.tapText("全员静音");
        JSONObject forbid = Calls.event(host, lisi, "meeting", "FORBID");
        assertEquals("_lisi", forbid.getString("who"));
        assertEquals(false, forbid.getBoolean("canSpeak"));

        // the creator ends the meeting: 李四 hears it is over, the screen closes
        host.tapText("结束会议");
        ((MaterialDialog) host.dialog()).getActionButton(DialogAction.POSITIVE).performClick(); // the dialog's title reads 确定 too
        host.pump();
        assertEquals(confId, Calls.event(host, lisi, "meeting", "DELETE").getString("confId"));
        host.waitUntil("the meeting screen closed", () -> !(host.top() instanceof ACT_MeetingVoice));
    }

    /** The creator removes 李四 from the running meeting (long press, "remove"): 李四 is put out of it. */
    @Test
    public void memberRemovedFromMeeting() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        String confId = meetingWith(lisi);
        memberTile(host.top().getWindow().getDecorView(), "lisi").performLongClick();
        host.pump();
        host.tapText(host.string(R.string.meeting_delete_member));
        if (host.dialog() instanceof MaterialDialog) {
            ((MaterialDialog) host.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
            host.pump();
        }
        JSONObject removed = Calls.event(host, lisi, "meeting", "REMOVE_MEMBER");
        assertEquals(confId, removed.getString("confId"));
        assertEquals("_lisi", removed.getString("who"));
    }

    /** The creator adds 王五 to the running meeting (the "添加" tile, the picker): the server and 王五 get the invitation. */
    @Test
    public void memberInvitedDuringMeeting() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        ImClient wangwu = Calls.colleague("wangwu");
        String confId = meetingWith(lisi);
        memberTile(host.top().getWindow().getDecorView(), "addMember").performClick();
        host.pump();
        Calls.pick(host, "王五");
        host.waitFor(ACT_MeetingVoice.class);
        host.waitForText(host.string(R.string.meeting_invite_success));
        // the platform holds 王五 as a member of the meeting and rings him into it
        assertTrue(members(confId).contains("wangwu"));
        assertEquals(confId, Calls.event(host, wangwu, "call", "invite").getString("confId"));
    }

    /** E8: "start now" on the conference screen: a voice meeting with 李四 picked is created at once and 李四 is rung. */
    @Test
    public void voiceMeetingStartedNow() throws Exception {
        ImClient lisi = Calls.colleague("lisi");
        ACT_Main main = Calls.login(host);
        Calls.deviceServices(host, MeetingService.class);
        host.allow(android.Manifest.permission.RECORD_AUDIO);
        main.startActivity(new Intent(main, ACT_ConferenceTypeSelect.class));
        host.waitFor(ACT_ConferenceTypeSelect.class);
        host.tap(R.id.layout_conference_create_voice);
        Calls.pick(host, "李四");
        host.waitFor(ACT_MeetingVoice.class);
        JSONObject ring = Calls.event(host, lisi, "call", "invite");
        assertEquals("VOICE", ring.getString("callType"));
        // created on the platform as an immediate voice meeting with 李四
        java.util.Map<String, Object> m = host.server().getStore().find("meetings", "ConfId", ring.getString("confId"));
        assertEquals("1", Store.s(m, "IsImmediate"));
        assertEquals("1", Store.s(m, "MtType"));
        assertTrue(members(ring.getString("confId")).contains("lisi"));
    }

    private java.util.List<String> members(String confId) {
        java.util.List<String> out = new ArrayList<>();
        for (java.util.Map<String, Object> x : Store.maps(host.server().getStore().find("meetings", "ConfId", confId), "Members")) {
            out.add(Store.s(x, "MemberAccount"));
        }
        return out;
    }

    /** zhangsan opens a voice meeting with 李四 from the Doudou phone screen; 李四 is rung and joins. Returns the confId. */
    private String meetingWith(ImClient lisi) throws Exception {
        ACT_Main main = Calls.login(host);
        Calls.deviceServices(host, MeetingService.class);
        host.allow(android.Manifest.permission.RECORD_AUDIO);
        ArrayList<EKMeetMember> people = new ArrayList<>();
        people.add(new EKMeetMember("lisi"));
        ACT_DoudouPhone.startWithP2P(main, people, false);
        host.waitFor(ACT_DoudouPhone.class);
        host.tap(R.id.layout_meet_phone);
        host.tapDialogButton(host.string(R.string.common_sure));
        host.waitFor(ACT_MeetingVoice.class);
        JSONObject ring = Calls.event(host, lisi, "call", "invite");
        assertEquals("VOICE", ring.getString("callType"));
        String confId = ring.getString("confId");
        lisi.call("/meeting/join", new JSONObject().put("confId", confId).put("type", "MEETING_MULTI_VOICE"));
        host.waitForText("李四");
        return confId;
    }

    private static View memberTile(View v, String account) {
        if (v.getTag() instanceof EKMeetMember && account.equals(((EKMeetMember) v.getTag()).getAccount())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = memberTile(((ViewGroup) v).getChildAt(i), account);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
