package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;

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

import standin.im.ImClient;

/** E6: a live voice meeting. */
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
