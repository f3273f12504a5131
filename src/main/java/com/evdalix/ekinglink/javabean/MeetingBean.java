/*
 * Meeting entry stored in the MeetingScheduleBean table and drawn as a calendar row in the to-do
 * list. showItem shows the title, the start time formatted with the inherited dateFormat, a fixed
 * meeting icon and the organizer name. The launch hooks hand back ModuleID, StartUrl and Param.
 * toScheduleBean converts the meeting into a ScheduleBean that carries a CalendarPushData built
 * from the same values. equals and hashCode cover all nine columns.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.javabean.message.CalendarPushData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "MeetingScheduleBean")
public class MeetingBean extends TodoItemRenderer {
    public MeetingBean() {
    }

    @Column(isId = true, name = "UniqueID")
    private String UniqueID;
    @Column(name = "Title")
    private String Title;
    /**
     * Stored as longs; showItem formats StartTime through DateUtils.formatMillis, and
     * toScheduleBean uses it as the send time.
     */
    @Column(name = "StartTime")
    private long StartTime;
    @Column(name = "EndTime")
    private long EndTime;
    @Column(name = "Organizer")
    private String Organizer;
    @Column(name = "OrganizerName")
    private String OrganizerName;
    @Column(name = "ModuleID")
    private String ModuleID;
    @Column(name = "StartUrl")
    private String StartUrl;
    @Column(name = "Param")
    private String Param;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    public String getUniqueID() {
        return UniqueID;
    }

    public void setUniqueID(String uniqueID) {
        UniqueID = uniqueID;
    }

    public String getOrganizer() {
        return Organizer;
    }

    public void setOrganizer(String organizer) {
        Organizer = organizer;
    }

    public String getOrganizerName() {
        return OrganizerName;
    }

    public void setOrganizerName(String organizerName) {
        OrganizerName = organizerName;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String moduleID) {
        ModuleID = moduleID;
    }

    public String getStartUrl() {
        return StartUrl;
    }

    public void setStartUrl(String startUrl) {
        StartUrl = startUrl;
    }

    public String getParam() {
        return Param;
    }

    public void setParam(String param) {
        Param = param;
    }

    /**
     * The row must contain the five views looked up here. The speed icon is hidden for every
     * meeting, and a null OrganizerName is appended by string concatenation as the text "null".
     */
    @Override
    public void showItem(Context context, int position, View convertView, String userAccount) {
        ImageView iv_logo = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.image_head);
        TextView tv_name = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_name);
        TextView tv_des = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_des);
        TextView tv_time = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_time);
        ImageView iv_speed = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_speed);

        tv_name.setText(getTitle());
        tv_time.setText(DateUtils.formatMillis(getStartTime(), dateFormat));
        iv_speed.setVisibility(View.GONE);
        iv_logo.setImageResource(R.drawable.calendar_icon_meeting);
        tv_des.setText(context.getString(R.string.str_meeting_send_user) + getOrganizerName());
    }

    @Override
    public String getAppID() {
        return ModuleID;
    }

    @Override
    public String getStartPath() {
        return StartUrl;
    }

    @Override
    public String getStartParams() {
        return Param;
    }

    /**
     * The change tag string and the sender account that toScheduleBean stamps on every converted
     * meeting.
     */
    public static final String MEETINGSCHEDULE_CHANGE_TAG = "onMeetingSchedule";
    public static final String MEETING_SENDER_ACCOUNT = "ChatCalendarUserData&4";

    /**
     * The push data repeats ModuleID as both module id and operate parameter, and fixes operate
     * type "1" and type "4". The schedule gets the title as to-do content, the start time as send
     * time, UniqueID as last item id, and the MEETING_SENDER_ACCOUNT sender.
     */
    public ScheduleBean toScheduleBean() {
        CalendarPushData pushData = new CalendarPushData();
        pushData.setModuleId(this.getModuleID());
        pushData.setOperateType("1");
        pushData.setOperateParam(this.getModuleID());
        pushData.setPara(this.getParam());
        pushData.setType("4");

        ScheduleBean scheduleBean = new ScheduleBean();
        String todoContent = getTitle();
        scheduleBean.setModuleID(getModuleID());
        scheduleBean.setTodoContent(todoContent);
        scheduleBean.setSenderAccount(MEETING_SENDER_ACCOUNT);
        scheduleBean.setSendTime(getStartTime());
        scheduleBean.setLastItemID(getUniqueID());
        scheduleBean.setChatUserData(pushData);
        // Called after setChatUserData so that it runs with the push data attached; whatever it
        // returns is not kept.
        scheduleBean.getDbUserData();
        return scheduleBean;
    }

    /**
     * Null-safe comparison of every column, with longs compared by value and strings with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MeetingBean that = (MeetingBean) o;

        if (StartTime != that.StartTime) return false;
        if (EndTime != that.EndTime) return false;
        if (UniqueID != null ? !UniqueID.equals(that.UniqueID) : that.UniqueID != null)
            return false;
        if (Title != null ? !Title.equals(that.Title) : that.Title != null) return false;
        if (Organizer != null ? !Organizer.equals(that.Organizer) : that.Organizer != null)
            return false;
        if (OrganizerName != null ? !OrganizerName.equals(that.OrganizerName) : that.OrganizerName != null)
            return false;
        if (ModuleID != null ? !ModuleID.equals(that.ModuleID) : that.ModuleID != null)
            return false;
        if (StartUrl != null ? !StartUrl.equals(that.StartUrl) : that.StartUrl != null)
            return false;
        return Param != null ? Param.equals(that.Param) : that.Param == null;

    }

    /**
     * Each long is folded to an int by XOR of its high and low 32 bits; for example, StartTime
     * 0x100000002 gives 1 ^ 2 = 3. It is then mixed in with the 31 multiplier like the string
     * fields, with a null adding 0.
     */
    @Override
    public int hashCode() {
        int result = UniqueID != null ? UniqueID.hashCode() : 0;
        result = 31 * result + (Title != null ? Title.hashCode() : 0);
        result = 31 * result + (int) (StartTime ^ (StartTime >>> 32));
        result = 31 * result + (int) (EndTime ^ (EndTime >>> 32));
        result = 31 * result + (Organizer != null ? Organizer.hashCode() : 0);
        result = 31 * result + (OrganizerName != null ? OrganizerName.hashCode() : 0);
        result = 31 * result + (ModuleID != null ? ModuleID.hashCode() : 0);
        result = 31 * result + (StartUrl != null ? StartUrl.hashCode() : 0);
        result = 31 * result + (Param != null ? Param.hashCode() : 0);
        return result;
    }
}
