/*
 * Holds one meeting member as a row of table DbEkMeetMember with a database-generated id. The
 * member can be built from a JSON object with short keys, converted to an EKMeetMember, and sorted
 * by MeetMemberComparator. Parsing fills defaults for missing keys, and the contact type setter
 * accepts only 0 or 1. Sorting puts null members first, then creators unless disabled, then orders
 * by account.
 */
package com.evdalix.ekinglink.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DbEkMeetMember")
public class MeetingMemberBean extends BaseSerializable {

    /**
     * Status codes for MtUserStatus; the column default of 3 matches MT_USER_STATUS_OUT, and the
     * JSON value MS is stored without checking it against these.
     */
    public static final int MT_USER_STATUS_NOIN=1;
    public static final int MT_USER_STATUS_IN=2;
    public static final int MT_USER_STATUS_OUT=3;

    /**
     * Assigned by the database on insert, so new objects keep 0 until saved.
     */
    @Column(name = "id", autoGen = true, isId = true)
    private int id;
    /**
     * The JSON constructor never sets this, so it stays "" until setMtID is called.
     */
    @Column(name = "MtID")
    private String mMtID = "";
    /*成员的帐号*/
    @Column(name = "userAccount")
    private String userAccount;
    /*成员手机号*/
    @Column(name = "userPhone")
    private String userPhone;
    /*成员名称*/
    @Column(name = "userName")
    private String userName;
    /*成员类型*/
    @Column(name = "contactType")
    private int contactType = 0;
    /*是否创建者*/
    @Column(name = "isCreate")
    private boolean isCreate = false;
    /*成员在会议中的状态：未加入，已加入，离开*/
    @Column(name = "MtUserStatus", property = "DEFAULT 3")
    private int mMtUserStatus = MT_USER_STATUS_OUT;

    public MeetingMemberBean() {
    }

    /**
     * A null object leaves every field at its declared default, including null account, phone and
     * name. A missing key yields "", 0, MT_USER_STATUS_OUT or false. A JSONException from a
     * wrongly typed value stops parsing there, keeping the fields read before it.
     */
    public MeetingMemberBean(JSONObject mObject) {
        if (mObject != null) {
            try {
                if (mObject.has("MA")) {
                    this.setUserAccount(mObject.getString("MA"));
                } else {
                    this.setUserAccount("");
                }
                if (mObject.has("MP")) {
                    this.setUserPhone(mObject.getString("MP"));
                } else {
                    this.setUserPhone("");
                }
                if (mObject.has("MT")) {
                    // MT counts from 1 and is shifted down, so MT 1 gives 0 and MT 2 gives 1. MT 3
                    // gives 2, which setContactType rejects, leaving the type at 0.
                    this.setContactType(mObject.getInt("MT") - 1);
                } else {
                    this.setContactType(0);
                }
                if (mObject.has("MN")) {
                    this.setUserName(mObject.getString("MN"));
                } else {
                    this.setUserName("");
                }
                if (mObject.has("MS")) {
                    this.setMtUserStatus(mObject.getInt("MS"));
                }else{
                    this.setMtUserStatus(MT_USER_STATUS_OUT);
                }
                // iC字段读取失败时视为非创建者
                if(mObject.has("iC")){
                    try{
                        // Any iC string other than "0" marks the member as creator, for example
                        // "1".
                        this.setCreate(!"0".equals(mObject.getString("iC")));
                    }catch(Exception e){
                        this.setCreate(false);
                    }
                }else{
                    this.setCreate(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMtID() {
        return mMtID;
    }

    public void setMtID(String mMtID) {
        this.mMtID = mMtID;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        // Out-of-range values are ignored silently, keeping the previous type.
        if (contactType == 0 || contactType == 1) {
            this.contactType = contactType;
        }
    }

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean create) {
        isCreate = create;
    }

    public int getMtUserStatus() {
        return mMtUserStatus;
    }

    public void setMtUserStatus(int mtUserStatus) {
        mMtUserStatus = mtUserStatus;
    }

    /**
     * Creators become SPONSOR and everyone else PARTICIPANT.
     */
    public EKMeetMember toEkMeetMember() {
        EKMeetMember mMeetMember = new EKMeetMember(this.getUserAccount() , this.getUserName() , this.getUserPhone() , this.getContactType());
        mMeetMember.setUserType(this.isCreate ? ECMeetingMember.Type.SPONSOR : ECMeetingMember.Type.PARTICIPANT);
        return mMeetMember;
    }

    /**
     * Raw Comparator: compare casts both arguments, so any element that is not a MeetingMemberBean
     * throws ClassCastException.
     */
    public static class MeetMemberComparator implements Comparator {
        private boolean creatorFrist = true;

        public MeetMemberComparator() {
            this(true);
        }

        public MeetMemberComparator(boolean creatorFrist) {
            this.creatorFrist = creatorFrist;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareMembers((MeetingMemberBean) o1, (MeetingMemberBean) o2);
        }

        /**
         * For example, with creatorFrist true, a creator with account "b" sorts before a
         * non-creator "a". With creatorFrist false, "a" comes first by String.compareTo.
         */
        public int compareMembers(MeetingMemberBean member1, MeetingMemberBean member2) {
            if (null == member1 && null == member2) {
                return 0;
            }
            if (null == member1) {
                return -1;
            }
            if (null == member2) {
                return 1;
            }
            if (creatorFrist && member1.isCreate() != member2.isCreate()) { // Creator member to front
                return member1.isCreate() ? -1 : 1;
            }
            String account1 = member1.getUserAccount();
            String account2 = member2.getUserAccount();

            if (null == account1 && null == account2) {
                return 0;
            }
            if (null == account1) {
                return -1;
            }
            if (null == account2) {
                return 1;
            }
            return account1.compareTo(account2);
        }
    }
}
