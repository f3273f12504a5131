/*
 * Stores one meeting call record as a row of DbEkMeeting, keyed by MtID, built either empty for
 * the database layer or from a JSON string. Members are kept in two in-memory lists: database
 * beans, filled from the JSON or lazily from MeetMemberDao, and EKMeetMember objects converted
 * from them. initDbMembers has to run before member conversion and the creator lookups, so
 * initMembers, toCallHistory and isComplete call it first, and getPartnerId calls it when both
 * members and creator are empty. The record then feeds a CallHistoryBean whose partner id lists
 * every member account.
 */
package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.dao.MeetMemberDao;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;
import com.evdalix.ekinglink.util.UserSession;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 会议记录表
 */
@Table(name = "DbEkMeeting"
        , onCreated = "CREATE INDEX IF NOT EXISTS index_meeting_mtId ON DbEkMeeting(MtID);")
public class MeetingRecord extends DefaultBaseBean{

    /**
     * One formatter per record, used by the JSON constructor to parse MtStartTime strings in
     * yyyy-MM-dd HH:mm:ss form; any parse failure falls back to the current time.
     */
    private SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Primary key set by the caller or from JSON, since autoGen is false; it is also the value
     * used to look up members in MeetMemberDao.
     */
    @Column(name = "MtID", isId = true, autoGen = false)
    private String mMtID;// 会议组ID
    /**
     * @see com.yuntongxun.ecsdk.ECMeetingManager.ECMeetingType
     */
    @Column(name = "MtType")
    private int mMtType = com.yuntongxun.ecsdk.ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal();// 类型
    @Column(name = "MtTitle")
    private String mMtTitle;// 标题

    @Column(name = "MtCreator")
    private String mMtCreator;// 创建者

    @Column(name = "MtGroupId")
    private String mMtGroupId;// 会议所属讨论组

    /**
     * Defaults to BEGINING here, but the JSON constructor uses FINISH when MtStatus is absent.
     */
    @Column(name = "MtStatus")
    private int mMtStatus = MeetingStatus.BEGINING.getValue();// 会议状态

    /**
     * Read by isMissCall, where 1 means a missed call; 3 is both the database default and the
     * field default. The JSON constructor copies the creator member's status into this field.
     */
    @Column(name = "MtUserStatus", property = "DEFAULT 3")
    private int mMtUserStatus = 3;// 用户会议状态

    @Column(name = "MtStartTime")
    private long mMtStartTime = 0;// 会议开始时间

    @Column(name = "MtTimeLenght")
    private long mMtTimeLenght = 0;// 会议时长

    @Column(name = "MtIsImmediate")
    private boolean mMtIsImmediate = false;// 是否即时会议

    /**
     * The JSON constructor sets this to false only for missed calls, so only those start unread.
     */
    @Column(name = "isRead")
    private boolean isRead = false;

    @Column(name = "SessionId")
    private String mSessionId;// 会话ID

    private List<EKMeetMember> mMeetMemberList = new ArrayList<>();// 会议成员列表

    /**
     * Member beans for this meeting, filled by the JSON constructor or, while still empty, by
     * initDbMembers from MeetMemberDao.
     */
    private List<MeetingMemberBean> mDbMeetMemberList = new ArrayList<>();
    /**
     * Built by initCreator from mCreatorDbMember and marked as SPONSOR.
     */
    private EKMeetMember mCreatorMember;// 创建者及发起者
    /**
     * Found by initDbCreator as the first member whose account equals mMtCreator; the JSON
     * constructor does its own lookup and does not set this field.
     */
    private MeetingMemberBean mCreatorDbMember;

    /**
     * 是否未接来电
     * @return
     */
    public boolean isMissCall(){
        return getMtUserStatus() == 1;
    }

    public MeetingRecord(){

    }

    /**
     * A null or empty string leaves every field at its initializer. Each key missing from the JSON
     * gets a fallback: empty strings for id, title, creator and group, FINISH status, the current
     * time as start, 0 length and immediate true. Any exception stops the rest of the parse, and
     * the fields already set keep their values.
     */
    public MeetingRecord(String jsonStr){
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject root = new JSONObject(jsonStr);
                if(root.has("MtID")){
                    setMtID(root.getString("MtID"));
                }else{
                    setMtID("");
                }
                if(root.has("MtType")){
                    // The JSON type is shifted down by one before the ordinal check, so 1 becomes
                    // 0; setMtType ignores results that are not the voice or video ordinal and
                    // keeps the previous value.
                    setMtType(root.getInt("MtType") -1);
                }else{
                    setMtType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal());
                }
                if(root.has("MtTitle")){
                    setMtTitle(root.getString("MtTitle"));
                }else{
                    setMtTitle("");
                }
                if(root.has("MtCreator")){
                    setMtCreator(root.getString("MtCreator"));
                }else{
                    setMtCreator("");
                }
                if(root.has("MtGroupID")){
                    setMtGroupId(root.getString("MtGroupID"));
                }else{
                    setMtGroupId("");
                }
                if(root.has("MtStatus")){
                    setMtStatus(root.getInt("MtStatus"));
                }else{
                    setMtStatus(MeetingStatus.FINISH.getValue());
                }
                if(root.has("MtStartTime")){
                    try{
                        setMtStartTime(fullFormatter.parse(root.getString("MtStartTime")).getTime());
                    }catch(Exception e){
                        setMtStartTime(System.currentTimeMillis());
                    }
                }else{
                    setMtStartTime(System.currentTimeMillis());
                }
                if(root.has("MtTimeLenght")){
                    try{
                        setMtTimeLenght(Long.parseLong(root.getString("MtTimeLenght")));
                    }catch(Exception e){
                        setMtTimeLenght(0);
                    }
                }else{
                    setMtTimeLenght(0);
                }
                if(root.has("MtImmediate")){
                    // Only the exact string "0" means not immediate; any other value, including
                    // "1" or "", means immediate, as does a missing key.
                    setMtIsImmediate(!"0".equals(root.getString("MtImmediate")));
                }else{
                    setMtIsImmediate(true);
                }
                // 会议与会成员
                if(root.has("MtMemberList")){
                    JSONArray mtMemberList = root.getJSONArray("MtMemberList");
                    if(mtMemberList != null){
                        for(int j=0; j < mtMemberList.length(); j++){
                            JSONObject memberObj = mtMemberList.getJSONObject(j);
                            // Each member is stamped with this meeting's id, the same key
                            // MeetMemberDao.findByMeetId uses in initDbMembers.
                            MeetingMemberBean memberBean = new MeetingMemberBean(memberObj);
                            memberBean.setMtID(getMtID());
                            getDbMeetMemberList().add(memberBean);
                        }
                    }
                }

                // Finds the creator among the parsed members only to copy their user status;
                // mCreatorDbMember is left for initDbCreator.
                MeetingMemberBean creatorDbMember = null;
                for(MeetingMemberBean member:mDbMeetMemberList){
                     if(member.getUserAccount().equals(getMtCreator())){
                         creatorDbMember = member;
                         break;
                     }
                }

                if(creatorDbMember != null){
                    setMtUserStatus(creatorDbMember.getMtUserStatus());
                }

                // Must follow setMtUserStatus, because isMissCall reads the status that was just
                // copied.
                setRead(!isMissCall());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public String getMtID() {
        return mMtID;
    }

    public void setMtID(String mtID) {
        this.mMtID = mtID;
    }

    public int getMtType() {
        return mMtType;
    }

    public void setMtType(int mtType) {
        // Values other than the voice and video ordinals are ignored, so the field keeps its
        // previous value.
        if(mtType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal()
                || mtType == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO.ordinal()){
            this.mMtType = mtType;
        }
    }

    public String getMtTitle() {
        return mMtTitle;
    }

    public void setMtTitle(String mtTitle) {
        this.mMtTitle = mtTitle;
    }

    public String getMtCreator() {
        return mMtCreator;
    }

    public void setMtCreator(String mtCreator) {
        this.mMtCreator = mtCreator;
    }

    public String getMtGroupId() {
        return mMtGroupId;
    }

    public void setMtGroupId(String mtGroupId) {
        this.mMtGroupId = mtGroupId;
    }

    public int getMtStatus() {
        return mMtStatus;
    }

    public void setMtStatus(int mtStatus) {
        this.mMtStatus = mtStatus;
    }

    public long getMtStartTime() {
        return mMtStartTime;
    }

    public void setMtStartTime(long mtStartTime) {
        this.mMtStartTime = mtStartTime;
    }

    public long getMtTimeLenght() {
        return mMtTimeLenght;
    }

    public void setMtTimeLenght(long mtTimeLenght) {
        this.mMtTimeLenght = mtTimeLenght;
    }

    public boolean isMtIsImmediate() {
        return mMtIsImmediate;
    }

    public void setMtIsImmediate(boolean mtIsImmediate) {
        this.mMtIsImmediate = mtIsImmediate;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getMtUserStatus() {
        return mMtUserStatus;
    }

    public void setMtUserStatus(int mtUserStatus) {
        this.mMtUserStatus = mtUserStatus;
    }

    public EKMeetMember getCreatorMember() {
        return mCreatorMember;
    }

    public MeetingMemberBean getCreatorDbMember() {
        return mCreatorDbMember;
    }

    public List<EKMeetMember> getMeetMemberList() {
        return mMeetMemberList;
    }

    public List<MeetingMemberBean> getDbMeetMemberList() {
        return mDbMeetMemberList;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public String getPartnerId(){
        // The database is queried only when neither members nor creator are known; a record that
        // has a creator but no members returns the creator without a lookup.
        if(mDbMeetMemberList.isEmpty() && TextUtils.isEmpty(mMtCreator)){
            initDbMembers();
        }
        if(mDbMeetMemberList.isEmpty()){
            return mMtCreator;
        }

        // Sorts a copy with the comparator built from false, so mDbMeetMemberList keeps the order
        // that initDbMembers gave it.
        List<MeetingMemberBean> meetingMemberBeanList = new ArrayList<>();
        meetingMemberBeanList.addAll(mDbMeetMemberList);
        Collections.sort(meetingMemberBeanList,new MeetingMemberBean.MeetMemberComparator(false));
        // Example: members with accounts a and b, sorted in that order, give "Mt:a|b|", and the
        // trailing bar is then cut to leave "Mt:a|b".
        StringBuilder stringBuilder = new StringBuilder("Mt:");
        for(MeetingMemberBean meetingMemberBean:meetingMemberBeanList){
            stringBuilder.append(meetingMemberBean.getUserAccount()).append("|");
        }
        // The list is non-empty here, so at least one bar has been appended and dropping the last
        // character removes it.
        return stringBuilder.substring(0,stringBuilder.length()-1);
    }

    private void initDbCreator(){
        try{
            // Searches only once; after a creator is found, later calls keep that bean even if the
            // list changes.
            if(mCreatorDbMember==null){
                for(MeetingMemberBean member:mDbMeetMemberList){
                    if(member.getUserAccount().equals(getMtCreator())){
                        mCreatorDbMember = member;
                        break;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void initDbMembers(){
        // Reads from MeetMemberDao only while the list is empty, so members parsed from JSON are
        // never replaced; a null result leaves the list empty, and later calls query again.
        if(mDbMeetMemberList.isEmpty()){
            List<MeetingMemberBean> meetingMemberBeanList = MeetMemberDao.findByMeetId(getMtID());
            if(meetingMemberBeanList!=null) {
                // Uses the default comparator, unlike the false variant used in getPartnerId.
                Collections.sort(meetingMemberBeanList,new MeetingMemberBean.MeetMemberComparator());
                mDbMeetMemberList.addAll(meetingMemberBeanList);
            }
        }
        initDbCreator();
    }

    private void initCreator(){
        try{
            // Rebuilds the sponsor member when none exists or its account no longer matches the
            // database creator; any exception, such as when no creator bean was found, is caught
            // and printed, leaving mCreatorMember unchanged.
            if(mCreatorMember==null || !mCreatorDbMember.getUserAccount().equals(mCreatorMember.getAccount())){
                mCreatorMember = mCreatorDbMember.toEkMeetMember();
                mCreatorMember.setUserType(ECMeetingMember.Type.SPONSOR);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void initMembers(){
        initDbMembers();
        try{
            // Converts only while the list is empty, so repeated calls do not add members twice.
            if(mMeetMemberList.isEmpty()){
                for(MeetingMemberBean member:mDbMeetMemberList){
                    EKMeetMember ekMember = member.toEkMeetMember();
                    mMeetMemberList.add(ekMember);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs after initDbMembers so that the lookup for mCreatorDbMember has already been made.
        initCreator();
    }

    /**
     * 呼入为true
     * @return
     */
    public boolean isCallIn(){
        // True whenever the current account differs from the creator, including when the creator
        // is empty.
        return !UserSession.getCurrentUserAccount().equals(mMtCreator);
    }

    public CallHistoryBean toCallHistory(){
        // Loads members first so getPartnerId builds the Mt: list instead of falling back to the
        // creator when members exist only in the database.
        initDbMembers();
        CallHistoryBean callHistoryBean = new CallHistoryBean();
        callHistoryBean.setSessionId(getSessionId());
        callHistoryBean.setRecordType(1);
        callHistoryBean.setLastRecordId(getMtID());
        callHistoryBean.setPartnerId(getPartnerId());
        callHistoryBean.setDbEkMeeting(this);
        callHistoryBean.setCallStartTime(getMtStartTime());
        return callHistoryBean;
    }

    public boolean isComplete(){
        initDbMembers();
        // Complete only with a non-empty id, a positive start time and at least one member, after
        // trying the database for members.
        return !TextUtils.isEmpty(mMtID) && mMtStartTime > 0 && !mDbMeetMemberList.isEmpty();
    }
}
