/*
 * A call-log entry stored by xUtils in table DbPhoneHistory and built on BaseContact. It records
 * the dialed number, account, display name and timing, plus call direction, state and type kept as
 * integers. getDisplayStatus and getTotalTimeStr turn those integers and totalTime into
 * user-facing status text with a Chinese duration. Equality and hashing use id alone.
 * getOrCreatePhoneUser lazily resolves and caches a matching ContactItem.
 */
package com.evtavia.javabean;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.BaseContact;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ContactManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DbPhoneHistory")
public class PhoneHistory extends BaseContact {
    /**
     * Primary key and the only field used by equals and hashCode.
     */
    @Column(isId = true, name = "id")
    private String id;

    @Column(name = "callNumber")
    private String callNumber;

    @Column(name = "UserAccount")
    private String UserAccount;

    @Column(name = "UserName")
    private String UserName;

    /**
     * getOrCreatePhoneUser resolves a contact only when this is 1.
     */
    @Column(name = "contactType", property = "DEFAULT 0")
    private int contactType = 0;

    public static final int CALL_NUM_TYPE_MOBILE = 0;
    public static final int CALL_NUM_TYPE_PHONE = 1;
    @Column(name = "callNumType", property = "DEFAULT 0")
    private int callNumType = 0;// 本次拨打的是 0：手机；1：固话

    @Column(name = "backNumber")
    private String backNumber;


    @Column(name = "beginTime")
    private long beginTime;

    /**
     * Treated as whole seconds by getTotalTimeStr. Zero also drives the RELEASED branch of
     * getDisplayStatus.
     */
    @Column(name = "totalTime")
    private long totalTime;

    /**
     * Stored as enum ordinals, so the meaning of saved rows depends on the declaration order of
     * the VoIP SDK enums.
     */
    @Column(name = "callDirect")
    private int callDirect = ECVoIPCallManager.ECCallDirect.EC_OUTGOING.ordinal();

    @Column(name = "callStatus")
    private int callStatus = ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING.ordinal();

    /**
     * Defaults to an enum ordinal, yet getDisplayStatus also compares this field with
     * CALLTYPE_CALLBACK and CALLTYPE_NORMAL. The field can therefore hold values from either
     * scheme.
     */
    @Column(name = "callType")
    private int callType = ECVoIPCallManager.CallType.DIRECT.ordinal();

    @Column(name = "errorreason")
    private int errorreason = 0;

    /**
     * Not a column, so it is empty after loading until set or resolved by getOrCreatePhoneUser.
     */
    private ContactItem phoneUser;  // 对应展示的联系人

    public static final int CALLTYPE_CALLBACK = 4;
    public static final int CALLTYPE_NORMAL = 5;
    public static final int CALLTYPE_NETWORK = 6; // 网络电话

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getUserAccount() {
        return UserAccount;
    }

    public void setUserAccount(String userAccount) {
        this.UserAccount = userAccount;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String user) {
        // On a real change, clears the pinyin and name-number values inherited from BaseContact so
        // they cannot describe the old name. Setting an equal name keeps them. Passing null while
        // the name is already null still clears them.
        if ((UserName == null) || (!UserName.equals(user))) {
            UserName = user;
            setPinyin(null);
            setNameNum(null);
        }
    }

    /**
     * Sorting uses the raw stored name, which may be null.
     */
    @Override
    public String getSortName() {
        return UserName;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getCallDirect() {
        return callDirect;
    }

    public void setCallDirect(int direct) {
        this.callDirect = direct;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int status) {
        this.callStatus = status;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getErrorreason() {
        return errorreason;
    }

    public void setErrorreason(int errorreason) {
        this.errorreason = errorreason;
    }

    public void setCallNumType(int callNumType) {
        this.callNumType = callNumType;
    }

    public void setBackNumber(String backNumber) {
        this.backNumber = backNumber;
    }

    /**
     * Maps callStatus, then callDirect or callType, to a string resource. For example, PROCEEDING
     * with an incoming direction shows the wait-to-connect text. PAUSED and PAUSED_BY_REMOTE both
     * show the in-call text plus duration.
     */
    public String getDisplayStatus(Context context) {
        if (callStatus == ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING.ordinal()) {
            if (callDirect == ECVoIPCallManager.ECCallDirect.EC_INCOMING.ordinal())//呼入
            {
                return context.getString(R.string.voipcall_waitconnect);
            } else {
                return context.getString(R.string.voipcall_connecting);
            }
        } else if (callStatus == ECVoIPCallManager.ECCallState.ECCALL_ALERTING.ordinal()) {
            return context.getString(R.string.voipcall_waitotherconnect);
        } else if (callStatus == ECVoIPCallManager.ECCallState.ECCALL_PAUSED.ordinal()) {
            return context.getString(R.string.voipcall_calling) + "  " + getTotalTimeStr();
        } else if (callStatus == ECVoIPCallManager.ECCallState.ECCALL_PAUSED_BY_REMOTE.ordinal()) {
            return context.getString(R.string.voipcall_calling) + "  " + getTotalTimeStr();
        } else if (callStatus == ECVoIPCallManager.ECCallState.ECCALL_RELEASED.ordinal()) {
            // A released call with no duration reads as success for callback and normal calls, and
            // as cancelled otherwise. Any nonzero duration shows the in-call text with that
            // duration.
            if (totalTime == 0) {
                if (callType == CALLTYPE_CALLBACK || callType == CALLTYPE_NORMAL) {
                    return context.getString(R.string.voipcall_callsuccess);
                }
                return context.getString(R.string.voipcall_callcancle);
            } else {
                return context.getString(R.string.voipcall_calling) + "  " + getTotalTimeStr();
            }
        } else if (callStatus == ECVoIPCallManager.ECCallState.ECCALL_FAILED.ordinal()) {
            return context.getString(R.string.voipcall_callconnectfail);
        }

        // Every state not matched above, including any unknown ordinal, falls back to the in-call
        // text plus duration.
        return context.getString(R.string.voipcall_calling) + "  " + getTotalTimeStr();
    }

    public String getTotalTimeStr() {
        if (totalTime == 0) {
            return "";
        } else {
            //小时：60 * 60
            //分钟：60
            //秒：1
            int hour = (int) (totalTime / (60 * 60));
            // 3725 seconds gives hour 1, minute 2 and second 5, producing "1小时2分5秒". 3600 gives
            // "1小时". A negative totalTime yields only zero or negative parts and returns "".
            int minute = (int) (totalTime % (60 * 60) / 60);
            int second = (int) (totalTime % 60);
            String totalTimeStr = "";
            if (hour > 0) {
                totalTimeStr += hour + "小时";
            }
            if (minute > 0) {
                // A minute count uses 分 when seconds follow and 分钟 when it is the last unit. So
                // 120 gives "2分钟" and 125 gives "2分5秒".
                if (second > 0) {
                    totalTimeStr += minute + "分";
                } else {
                    totalTimeStr += minute + "分钟";
                }
            }
            if (second > 0) {
                totalTimeStr += second + "秒";
            }

            return totalTimeStr;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance is never equal to a
        // PhoneHistory.
        if (o == null || getClass() != o.getClass()) return false;

        PhoneHistory that = (PhoneHistory) o;

        // Two entries with null ids count as equal.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        // Hashes only id, consistent with equals. A null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public ContactItem getPhoneUser() {
        return phoneUser;
    }

    public void setPhoneUser(ContactItem phoneUser) {
        this.phoneUser = phoneUser;
    }

    public ContactItem getOrCreatePhoneUser(Context context) {
        // A resolved contact is cached in phoneUser. A failed lookup or a null context leaves it
        // null, so the lookup is tried again on the next call.
        if (phoneUser == null && getContactType() == 1) {
            if (context != null) {
                phoneUser = ContactManager.getInstance().findContact(context, getUserAccount(), getUserName());
                // A found contact with an empty name takes the account as its name, which changes
                // the shared ContactItem instance.
                if (phoneUser != null && TextUtils.isEmpty(phoneUser.getUserName())) {
                    phoneUser.setUserName(getUserAccount());
                }
            }
        }
        return phoneUser;
    }
}
