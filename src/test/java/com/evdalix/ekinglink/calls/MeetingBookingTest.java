package com.evdalix.ekinglink.calls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ConferenceTypeSelect;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.lightapp.javabean.MeetingLightApp;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_Create;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_Detail;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** E7: meeting booking (list, open, cancel; a booking without members) and E8's way into booking. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeetingBookingTest {
    @Rule
    public AppHost host = new AppHost();

    /** The meeting app lists zhangsan's booked meeting; opened, its creator cancels it on the server. */
    @Test
    public void bookedMeetingListedOpenedAndCancelled() throws Exception {
        ACT_Main main = Calls.login(host);
        MeetingLightApp.getInstance().launch(main); // the work tab's meeting app
        host.waitFor(ACT_Mt_List.class);
        host.waitForText("项目启动会");
        host.tapText("项目启动会");
        host.waitFor(ACT_Mt_Detail.class);
        host.waitForText("移动办公项目启动");
        host.tapText(host.string(R.string.mt_cancle));
        host.waitForText(host.string(R.string.mt_cancle_success));
        host.waitFor(ACT_Mt_List.class);
        // the list, read again from the server, no longer has it
        host.waitUntil("the cancelled meeting gone from the list", () -> !host.texts().contains("项目启动会"));
        assertEquals(ACT_Mt_List.class, host.top().getClass());
    }

    /** Booking from the conference screen's "预定" with nobody but oneself invited: the booking screen says members are needed. */
    @Test
    public void bookingWithoutMembersIsRefused() throws Exception {
        ACT_Main main = Calls.login(host);
        main.startActivity(new Intent(main, ACT_ConferenceTypeSelect.class));
        host.waitFor(ACT_ConferenceTypeSelect.class);
        host.tapText(host.string(R.string.mt_schedule_title));
        host.waitFor(ACT_Mt_Create.class);
        host.tapText(host.string(R.string.common_sure));
        host.waitForText(host.string(R.string.mt_member_nonull));
    }
}
