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
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_MemberList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Store;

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

    /**
     * The meeting app lists zhangsan's booked meeting; opened, its 参会人 lists the members (李四 cached, 赵六 not
     * among zhangsan's contacts) by name and organisation; its creator cancels it on the server.
     */
    @Test
    public void bookedMeetingListedOpenedAndCancelled() throws Exception {
        // 赵六, not among zhangsan's contacts (not cached), joins the meeting of 李四 (cached)
        List<Map<String, Object>> members = Store.maps(host.server().getStore().find("meetings", "MtTitle", "项目启动会"), "Members");
        Map<String, Object> zhaoliu = new HashMap<>(members.get(1));
        zhaoliu.put("MemberAccount", "zhaoliu");
        zhaoliu.put("MemberName", "赵六");
        zhaoliu.put("MemberPhone", "13700000004");
        zhaoliu.put("FactPhone", "13700000004");
        members.add(zhaoliu);
        ACT_Main main = Calls.login(host);
        MeetingLightApp.getInstance().launch(main); // the work tab's meeting app
        host.waitFor(ACT_Mt_List.class);
        host.waitForText("项目启动会");
        host.tapText("项目启动会");
        host.waitFor(ACT_Mt_Detail.class);
        host.waitForText("移动办公项目启动");
        host.waitUntil("the 参会人 row open", () -> host.top().findViewById(R.id.layout_mt_members).hasOnClickListeners());
        host.tap(R.id.layout_mt_members);
        host.waitFor(ACT_Mt_MemberList.class);
        // by name's letter, each with organisation and position
        host.waitUntil("the members with their organisations", () -> host.texts().toString().contains(
                "L, 李四, 示例集团/信息技术部/移动开发组, [工程师], Z, 张三, 示例集团/信息技术部/移动开发组, [高级工程师], "
                + "赵六, 示例集团/人力资源部, [人事专员]"));
        host.back();
        host.waitFor(ACT_Mt_Detail.class);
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

    /** Booking from "预定" with a subject, tomorrow 09:30 and 李四 picked: the server stores it, the user's meeting list shows it. */
    @Test
    public void meetingBookedWithColleague() throws Exception {
        ACT_Main main = Calls.login(host);
        main.startActivity(new Intent(main, ACT_ConferenceTypeSelect.class));
        host.waitFor(ACT_ConferenceTypeSelect.class);
        host.tapText(host.string(R.string.mt_schedule_title));
        host.waitFor(ACT_Mt_Create.class);
        host.type(R.id.edit_mt_title, "季度评审会");
        // the start: tomorrow 09:30 in the date-time dialog
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 30);
        host.tap(R.id.layout_mt_create_begintime);
        View dialog = host.dialog().getWindow().getDecorView();
        find(dialog, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        find(dialog, TimePicker.class).setHour(9);
        find(dialog, TimePicker.class).setMinute(30);
        host.tapDialogButton(host.string(android.R.string.ok));
        // a colleague from the picker
        host.tap(R.id.image_mt_member_add);
        Calls.pick(host, "李四");
        host.waitFor(ACT_Mt_Create.class);
        host.tapText(host.string(R.string.common_sure));
        host.waitForText(host.string(R.string.mt_schedule_success));

        // stored on the server as booked: not immediate, tomorrow 09:30-09:40, with 李四
        Map<String, Object> stored = host.server().getStore().find("meetings", "MtTitle", "季度评审会");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        assertEquals(day + " 09:30:00", Store.s(stored, "StartTime"));
        assertEquals(day + " 09:40:00", Store.s(stored, "EndTime"));
        assertEquals("0", Store.s(stored, "IsImmediate"));
        StringBuilder members = new StringBuilder();
        for (Map<String, Object> x : Store.maps(stored, "Members")) {
            members.append(Store.s(x, "MemberAccount")).append(' ');
        }
        assertEquals("zhangsan lisi ", members.toString());
        // the user's meeting list shows it
        MeetingLightApp.getInstance().launch(host.top());
        host.waitFor(ACT_Mt_List.class);
        host.waitForText("季度评审会");
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), cls);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
