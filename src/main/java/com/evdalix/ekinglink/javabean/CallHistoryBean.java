/*
 * Stores one call or meeting history session as a row keyed by SessionId and turns it into
 * message-list text. RecordType decides whether initCallInfo loads the last record through
 * EkCallDao or EkMeetDao, using LastRecordId. initMembers then loads that record's members.
 * toMsgListContent and isMissCall run this load lazily when neither record is cached, and
 * toScheduleBean wraps the resulting text for the list.
 */
package com.evdalix.ekinglink.javabean;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.BaseSerializable;
import com.evdalix.ekinglink.dao.EkCallDao;
import com.evdalix.ekinglink.dao.EkMeetDao;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.ECMeetingManager;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DbEkCallHistory")
public class CallHistoryBean extends BaseSerializable {

    /*通话记录和会议记录在msglist界面中显示的account*/
    public static final String CALLHISTORYACCOUNT="CALLHISTORYACCOUNT";
    /**
     * Only RECORDTYPE_CALL makes initCallInfo use the call DAO; any other value, not just
     * RECORDTYPE_MEET, is looked up as a meeting.
     */
    public static final int RECORDTYPE_CALL=0;
    public static final int RECORDTYPE_MEET=1;

    /*会话Id*/
    @Column(name = "SessionId", isId = true)
    private String mSessionId;
    /*通讯记录的类型。会议或通话。*/
    @Column(name = "RecordType")
    private int mRecordType = 0;
    /*未读标记*/
    @Column(name = "UnReadCount")
    private int mUnReadCount = 0;
    /*通话或会议开始的时间*/
    @Column(name = "CallStartTime")
    private long mCallStartTime = 0;
    /*通话来电人，呼叫去电号码*/
    @Column(name = "PartnerId")
    private String mPartnerId;
    /*未接来电记录*/
    @Column(name = "MissCallCount")
    private int mMissCallCount = 0;
    /*最后一次通话或者会议的ID。方便查询callrecord或者meetrecord*/
    @Column(name = "LastRecordId")
    private String mLastRecordId = "";

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public int getRecordType() {
        return mRecordType;
    }

    public void setRecordType(int mRecordType) {
        this.mRecordType = mRecordType;
    }

    public int getUnReadCount() {
        return mUnReadCount;
    }

    public void setUnReadCount(int mUnReadCount) {
        this.mUnReadCount = mUnReadCount;
    }

    public String getPartnerId() {
        return mPartnerId;
    }

    public void setPartnerId(String mPartnerId) {
        this.mPartnerId = mPartnerId;
    }

    public String getLastRecordId() {
        return mLastRecordId;
    }

    public void setLastRecordId(String mLastRecordId) {
        this.mLastRecordId = mLastRecordId;
    }

    public int getMissCallCount() {
        return mMissCallCount;
    }

    public void setMissCallCount(int mMissCallCount) {
        this.mMissCallCount = mMissCallCount;
    }

    public void setCallStartTime(long mCallStartTime) {
        this.mCallStartTime = mCallStartTime;
    }

    public long getCallStartTime() {
        return mCallStartTime;
    }

    private DbEkCall mDbEkCall;
    private MeetingRecord mDbEkMeeting;

    public DbEkCall getDbEkCall() {
        return mDbEkCall;
    }

    public void setDbEkCall(DbEkCall mDbEkCall) {
        this.mDbEkCall = mDbEkCall;
    }

    public MeetingRecord getDbEkMeeting() {
        return mDbEkMeeting;
    }

    public void setDbEkMeeting(MeetingRecord mDbEkMeeting) {
        this.mDbEkMeeting = mDbEkMeeting;
    }

    /**
     * Both caches are cleared first, so a changed type or record id leaves no stale record. Any
     * exception from a lookup is printed and swallowed, leaving both caches null.
     */
    public void initCallInfo() {
        try {
            mDbEkCall = null;
            mDbEkMeeting = null;
            if (this.mRecordType == RECORDTYPE_CALL) {
                mDbEkCall = EkCallDao.findById(getLastRecordId());
            } else {
                mDbEkMeeting = EkMeetDao.findById(getLastRecordId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the record on every call, then loads the members of whichever record was found.
     */
    public void initMembers() {
        initCallInfo();
        if (mDbEkCall != null) {
            mDbEkCall.initMembers();
        }
        if (mDbEkMeeting != null) {
            mDbEkMeeting.initMembers();
        }
    }

    /*生成消息列表显示信息*/
    public String toMsgListContent() {
        // Stays empty when no call or meeting record can be loaded.
        String result = "";
        if (mDbEkCall == null && mDbEkMeeting == null) {
            initMembers();
        }
        // The meeting is checked first, so it wins if both caches were set through the setters.
        if (mDbEkMeeting != null) {
            StringBuilder mtParam = new StringBuilder();
            for (EKMeetMember member : mDbEkMeeting.getMeetMemberList()) {
                mtParam.append(member.getDisplayName());
                mtParam.append("、");
            }
            // Drops the trailing separator, so members A and B give "A、A、B" trimmed to "A、B". An
            // empty member list leaves the builder empty.
            if (mtParam.length() > 1) {
                mtParam.setLength(mtParam.length() - 1);
            }
            // Only MEETING_MULTI_VIDEO, matched by its ordinal, picks the video wording; every
            // other meeting type uses the voice wording.
            if (mDbEkMeeting.getMtType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO.ordinal()) {
                result = MainApplication.getInstance().getString(R.string.doudouphone_msg_videomeet, mtParam.toString());
            } else {
                result = MainApplication.getInstance().getString(R.string.doudouphone_msg_voicemeet, mtParam.toString());
            }
        } else if (mDbEkCall != null) {
            // Incoming calls name the caller, while outgoing calls name the called party and
            // always use the last-phone wording.
            if (mDbEkCall.isCallIn()) {
                // 状态6表示未接来电
                if (mDbEkCall.getCallStatus() == 6) {
                    result = MainApplication.getInstance().getString(R.string.doudouphone_msg_miss_phone, mDbEkCall.getCaller().getDisplayName());
                } else {
                    result = MainApplication.getInstance().getString(R.string.doudouphone_msg_last_phone, mDbEkCall.getCaller().getDisplayName());
                }
            } else {
                result = MainApplication.getInstance().getString(R.string.doudouphone_msg_last_phone, mDbEkCall.getCalled().getDisplayName());
            }
        }

        return result;
    }

    /**
     * Uses the same lazy load as toMsgListContent and returns false when no record is found.
     */
    public boolean isMissCall() {
        boolean missCall = false;
        if (mDbEkCall == null && mDbEkMeeting == null) {
            initMembers();
        }
        if (mDbEkMeeting != null) {
            missCall = this.mDbEkMeeting.isMissCall();
        } else if (mDbEkCall != null) {
            missCall = this.mDbEkCall.isMissCall();
        }
        return missCall;
    }

   /**
    * CALLHISTORYACCOUNT serves as both sender and module id, so all history sessions share one
    * account. Building the content may trigger the database load in toMsgListContent.
    */
   public ScheduleBean toScheduleBean(){
       ScheduleBean sb=new ScheduleBean();
       sb.setSenderAccount(CALLHISTORYACCOUNT);
       sb.setLastItemID(getSessionId());
       sb.setModuleID(CALLHISTORYACCOUNT);
       sb.setTodoContent(toMsgListContent());
       sb.setSendTime(getCallStartTime());
       return sb;
   }


}
