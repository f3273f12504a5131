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

@Table(name = "CalendarScheduleBean")
public class CalendarSchedule extends TodoItemRenderer {


    public static final String CALENDARSCHEDULE_CHANGE_TAG = "onCalendarSchedule";

    /**
     * Written as the sender account of every ScheduleBean that toScheduleBean builds.
     */
    public static final String CALEANDAR_SENDER_ACCOUNT="ChatCalendarUserData&1";

    /**
     * Primary key of the table; toScheduleBean passes it on as the ScheduleBean's last item id.
     */
    @Column(isId = true,name = "ScheduleID")
    private String ScheduleID;

    @Column(name = "Title")
    private String Title;

    @Column(name = "StartTime")
    private long StartTime;

    @Column(name = "EndTime")
    private long EndTime;

    /**
     * Kept as a long rather than a boolean and starts at 0; this class only copies, compares and
     * hashes it.
     */
    @Column(name = "IsAllDay")
    private long IsAllDay=0;

    @Column(name = "CreateTime")
    private long CreateTime;

    @Column(name = "SortTime")
    private long SortTime;

    @Column(name = "ModuleID")
    private String ModuleID;

    @Column(name = "StartUrl")
    private String StartUrl;

    @Column(name = "Param")
    private String Param;


    public String getScheduleID() {
        return ScheduleID;
    }

    public void setScheduleID(String scheduleID) {
        ScheduleID = scheduleID;
    }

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

    public long getIsAllDay() {
        return IsAllDay;
    }

    public void setIsAllDay(long isAllDay) {
        IsAllDay = isAllDay;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public long getSortTime() {
        return SortTime;
    }

    public void setSortTime(long sortTime) {
        SortTime = sortTime;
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

    @Override
    public void showItem(Context mContext, int position, View view, String etype) {
        ImageView iv_head = (ImageView) ViewHolderUtils.findViewCached(view, R.id.image_head);
        TextView tv_name = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_name);
        TextView tv_des = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_des);
        TextView tv_time = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_time);
        ImageView iv_speed=(ImageView) ViewHolderUtils.findViewCached(view, R.id.iv_speed);
        View view_line=(View) ViewHolderUtils.findViewCached(view, R.id.view_line);
        tv_name.setText(getTitle());
        tv_time.setText(DateUtils.formatMillis(getStartTime(),dateFormat));
        iv_speed.setVisibility(View.GONE);
        iv_head.setImageResource(R.drawable.calendar_icon_schedule);
        tv_des.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
    }

    @Override
    public String getAppID() {
        return this.getModuleID();
    }

    @Override
    public String getStartPath() {
        return this.getStartUrl();
    }

    @Override
    public String getStartParams() {
        return this.Param;
    }


    public ScheduleBean toScheduleBean(){
        CalendarPushData cpd=new CalendarPushData();
        cpd.setModuleId(getModuleID());
        cpd.setOperateType("1");
        cpd.setOperateParam(getModuleID());
        cpd.setPara(getParam());
        cpd.setType("1");

        ScheduleBean sb=new ScheduleBean();
        String todoString=getTitle();
        sb.setModuleID(getModuleID());
        sb.setTodoContent(todoString);
        sb.setSenderAccount(CALEANDAR_SENDER_ACCOUNT);
        sb.setSendTime(getStartTime());
        sb.setLastItemID(getScheduleID());
        sb.setChatUserData(cpd);
        sb.getDbUserData();
        return sb;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarSchedule that = (CalendarSchedule) o;

        if (StartTime != that.StartTime) return false;
        if (EndTime != that.EndTime) return false;
        if (IsAllDay != that.IsAllDay) return false;
        if (CreateTime != that.CreateTime) return false;
        if (SortTime != that.SortTime) return false;
        if (ScheduleID != null ? !ScheduleID.equals(that.ScheduleID) : that.ScheduleID != null)
            return false;
        if (Title != null ? !Title.equals(that.Title) : that.Title != null) return false;
        if (ModuleID != null ? !ModuleID.equals(that.ModuleID) : that.ModuleID != null)
            return false;
        if (StartUrl != null ? !StartUrl.equals(that.StartUrl) : that.StartUrl != null)
            return false;
        return Param != null ? Param.equals(that.Param) : that.Param == null;

    }

    @Override
    public int hashCode() {
        int result = ScheduleID != null ? ScheduleID.hashCode() : 0;
        result = 31 * result + (Title != null ? Title.hashCode() : 0);
        result = 31 * result + (int) (StartTime ^ (StartTime >>> 32));
        result = 31 * result + (int) (EndTime ^ (EndTime >>> 32));
        result = 31 * result + (int) (IsAllDay ^ (IsAllDay >>> 32));
        result = 31 * result + (int) (CreateTime ^ (CreateTime >>> 32));
        result = 31 * result + (int) (SortTime ^ (SortTime >>> 32));
        result = 31 * result + (ModuleID != null ? ModuleID.hashCode() : 0);
        result = 31 * result + (StartUrl != null ? StartUrl.hashCode() : 0);
        result = 31 * result + (Param != null ? Param.hashCode() : 0);
        return result;
    }

}
