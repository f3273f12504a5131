/*
 * Holds one voice or video call record. The record is stored in a local database table keyed by
 * CallID, passed between Android components as a Parcelable, and turned into a CallHistoryBean for
 * history lists. A record is built in one of three ways: as a new outgoing call from the signed-in
 * user, from a PhoneHistory entry, or from a JSON string whose missing or bad fields fall back to
 * defaults. Both caller and called sides are kept, and the current account from UserSession
 * decides which side is the user when the partner id, missed-call and incoming checks are
 * computed. Meeting members for both sides are built on demand by initMembers, are not written to
 * the parcel and carry no column annotation.
 */
package com.evdalix.ekinglink.javabean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.UserSession;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.PhoneHistory;
import com.im.message.VoipCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 语音，视频通话记录
 * 
 */
@Table(name = "DbEkCall",
        onCreated = "CREATE INDEX IF NOT EXISTS index_call_callId ON DbEkCall(CallID);")
public class DbEkCall extends DefaultBaseBean implements Parcelable {
	/** 呼叫处理中 */
	public static final int CALL_PROCEEDING = 0;
	/** 主叫状态：振铃 */
	public static final int CALL_ALERTING = 1;
	/** 已接受 */
	public static final int CALL_ANSWERED = 2;
	/** 通话暂停 */
	public static final int CALL_PAUSED = 3;
	/** 通话被对方暂停 */
	public static final int CALL_PAUSED_BY_REMOTE = 4;
	/** 通话结束 */
	public static final int CALL_RELEASED = 5;
	/** 通话失败 */
	public static final int CALL_FAILED = 6;

	/** 回拨电话 */
	public static final int CALLTYPE_CALLBACK = 1;
	/** 直拨电话 */
	public static final int CALLTYPE_DIRECT = 0;
	/** VoIP 语音 */
	public static final int CALLTYPE_VOICE = 2;
	/** VoIP 视频 */
	public static final int CALLTYPE_VIDEO = 3;
	/** VoIP普通电话 **/
	public static final int CALLTYPE_NORMAL = 4;

	/** 主表主键，用于服务器记录关联 */
	@Column(name = "CallID", isId = true, autoGen = false)
	private String mCallID;
	/** 呼叫唯一标识 **/
	@Column(name = "SessionId")
	private String mSessionId;


	/** 呼叫类型 */
	@Column(name = "CallType")
	private int mCallType = ECVoIPCallManager.CallType.DIRECT.ordinal();

	/** 主叫号码（呼入号码或本地号码） */
	@Column(name = "CallerAccount")
	private String mCallerAccount;

	/** 主叫号码（电话号码） */
	@Column(name = "mCallerPhone")
	private String mCallerPhone;

	/**
	 * 主叫单位类型
	 * <ul>
	 * <li>0-个人
	 * <li>1-由组织
	 * </ul>
	 */
	@Column(name = "CallerType")
	private int mCallerType = 0;

	/** 主叫用户名或号码(一般主叫为当前登录用户) */
	@Column(name = "CallerName")
	private String mCallerName;

	/** 被叫号码（呼入号码或本地号码） */
	@Column(name = "CalledAccount")
	private String mCalledAccount;

	/** 被叫号码（电话号码） */
	@Column(name = "mCalledPhone")
	private String mCalledPhone;

	/**
	 * 被叫单位类型
	 * <ul>
	 * <li>0-个人
	 * <li>1-由组织
	 * </ul>
	 */
	@Column(name = "CalledType")
	private int mCalledType = 0;

	/** 被叫用户名或号码(一般主叫为当前登录用户) */
	@Column(name = "CalledName")
	private String mCalledName;

	/** 通话开始时间 */
	@Column(name = "CallStartTime")
	private long mCallStartTime = 0;

	/** 通话时长 */
	@Column(name = "CallTimeLenght")
	private long mCallTimeLenght = 0;

	/** 结束原因 */
	@Column(name = "ByeType")
	private int mByeType = 0;

	/** 通话状态 */
	@Column(name = "CallStatus")
	private int mCallStatus = 0;
	/** 消息是否已读 */
	@Column(name = "isRead")
	private boolean isRead = false;

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor must read back with the
		// same order and types. mCallStatus goes before mByeType, the reverse of their declaration
		// order, so a new field must go in at the same position in both methods.
		dest.writeString(mCallID);
		dest.writeString(mSessionId);
		dest.writeInt(mCallType);
		dest.writeString(mCallerAccount);
		dest.writeString(mCallerPhone);
		dest.writeInt(mCallerType);
		dest.writeString(mCallerName);
		dest.writeString(mCalledAccount);
		dest.writeString(mCalledPhone);
		dest.writeInt(mCalledType);
		dest.writeString(mCalledName);
		dest.writeLong(mCallStartTime);
		dest.writeLong(mCallTimeLenght);
		dest.writeInt(mCallStatus);
		dest.writeInt(mByeType);
		// The boolean is packed as one byte, 1 for true and 0 for false, because the constructor
		// reads it back with readByte() != 0.
		dest.writeByte(isRead ? (byte) 1 : (byte) 0);
	}

	public static final Creator<DbEkCall> CREATOR = new Creator<DbEkCall>() {
		@Override
		public DbEkCall createFromParcel(Parcel source) {
			return new DbEkCall(source);
		}

		@Override
		public DbEkCall[] newArray(int size) {
			return new DbEkCall[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. The caller and called members
	 * are not restored and stay null until initMembers is called.
	 */
	protected DbEkCall(Parcel in) {
		mCallID = in.readString();
		mSessionId = in.readString();
		mCallType = in.readInt();
		mCallerAccount = in.readString();
		mCallerPhone = in.readString();
		mCallerType = in.readInt();
		mCallerName = in.readString();
		mCalledAccount = in.readString();
		mCalledPhone = in.readString();
		mCalledType = in.readInt();
		mCalledName = in.readString();
		mCallStartTime = in.readLong();
		mCallTimeLenght = in.readLong();
		mCallStatus = in.readInt();
		mByeType = in.readInt();
		isRead = in.readByte() != 0;
	}

	/**
	 * Parses the CallStartTime text of the JSON constructor in the device's default time zone and
	 * locale. As a field initializer it is set before any constructor body runs, even though it is
	 * declared below the Parcel constructor.
	 */
	private SimpleDateFormat fullFormatter =new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public DbEkCall() {
	}

	/**
	 * 构造通话对象，主叫为当前登录用户
	 *
	 * @param callerPhone
	 *            主叫号码(为空时使用当前账号)
	 * @param callType
	 *            通话类型
	 * @param calledAccount
	 *            被叫电话号码、内部号码
	 * @param calledPhone
	 *            被叫电话号码
	 * @param calledType
	 *            被叫单位类型
	 * @param calledName
	 *            被叫用户名
	 */
	public DbEkCall(String callerPhone, int callType, String calledAccount,
					String calledPhone, int calledType, String calledName) {
		this.mCallType = callType;

		// The caller side is always the signed-in user with caller type 0. mCallID and mSessionId
		// stay null here, so isComplete() is false until an id is set.
		this.mCallerAccount = UserSession.getCurrentUserAccount();
		this.mCallerType = 0;
		this.mCallerName = UserSession.getUserName();
		this.mCallerPhone = callerPhone;
		if (TextUtils.isEmpty(this.mCallerPhone)) {
			// 如果未主叫号码为空，则使用账号作为电话号码
			this.mCallerPhone = mCallerAccount;
		}

		this.mCalledAccount = calledAccount;
		this.mCalledPhone = calledPhone;
		this.mCalledType = calledType;
		this.mCalledName = calledName;
	}

	public DbEkCall(PhoneHistory history) {
		setCallID(history.getId());
		int callType = history.getCallType();
		// Maps PhoneHistory call type codes onto this class's constants: 0 to voice, 1 to video, 2
		// to direct, 4 to callback and 5 to normal. Any other code, including 3, becomes voice.
		// Example: history type 4 gives CALLTYPE_CALLBACK (1).
		switch (callType) {
			case 0:
				setCallType(CALLTYPE_VOICE);
				break;
			case 1:
				setCallType(CALLTYPE_VIDEO);
				break;
			case 2:
				setCallType(CALLTYPE_DIRECT);
				break;
			case 4:
				setCallType(CALLTYPE_CALLBACK);
				break;
			case 5:
				setCallType(CALLTYPE_NORMAL);
				break;
			default:
				setCallType(CALLTYPE_VOICE);
				break;
		}
		// For outgoing calls the signed-in user is the caller, and the history's user and number
		// describe the called side; for other calls the two sides swap. The call type must already
		// be set, because it decides whether the user's mobile number replaces the account as the
		// phone.
		if (history.getCallDirect() == ECVoIPCallManager.ECCallDirect.EC_OUTGOING.ordinal()) {// 主动呼出
			setCallerAccount(UserSession.getCurrentUserAccount());
			setCallerPhone(UserSession.getCurrentUserAccount());
			setCallerType(0);
			setCallerName(UserSession.getUserName());

			if (mCallType == CALLTYPE_CALLBACK
					|| mCallType == CALLTYPE_NORMAL) {
				//回拨，普通电话，手机号为主叫号码
				setCallerPhone(VoipCallManager.normalizeDialNumber(UserSession.getUserDetail().getMobile()));
			}

			setCalledAccount(history.getUserAccount());
			setCalledPhone(history.getCallNumber());
			// setCalledType accepts only 0 or 1; any other contact type leaves the current value,
			// which is 0 on a fresh object.
			setCalledType(history.getContactType());
			setCalledName(history.getUserName());
		} else {
			setCalledAccount(UserSession.getCurrentUserAccount());
			setCalledPhone(UserSession.getCurrentUserAccount());
			setCalledType(0);
			setCalledName(UserSession.getUserName());

			if (mCallType == CALLTYPE_CALLBACK
					|| mCallType == CALLTYPE_NORMAL) {
				setCalledPhone(VoipCallManager.normalizeDialNumber(UserSession.getUserDetail().getMobile()));
			}

			setCallerAccount(history.getUserAccount());
			setCallerPhone(history.getCallNumber());
			setCallerType(history.getContactType());
			setCallerName(history.getUserName());
		}
		// Time, length, status and end reason are copied without conversion. Records from history
		// are always marked read, even when missed.
		setCallStartTime(history.getBeginTime());
		setCallTimeLenght(history.getTotalTime());
		setCallStatus(history.getCallStatus());
		setByeType(history.getErrorreason());
		setRead(true);
	}

	/**
	 * Parses a JSON call record. A null or empty string, or text that is not valid JSON, leaves
	 * every field at its default with mCallID null, so isComplete() reports false. An error part
	 * way through keeps the fields already set and skips the rest.
	 */
	public DbEkCall(String callRecord) {
		super();
		if (!TextUtils.isEmpty(callRecord)) {
			try {
				JSONObject obj = new JSONObject(callRecord);
				if (obj.has("CallID")) {
					setCallID(obj.getString("CallID"));
				} else {
					setCallID("");
				}
				if (obj.has("CallType")) {
					setCallType(obj.getInt("CallType"));
				} else {
					setCallType(CALLTYPE_VOICE);
				}
				if (obj.has("CallerAccount")) {
					setCallerAccount(obj.getString("CallerAccount"));
				} else {
					setCallerAccount("");
				}
				if (obj.has("CallerPhone")) {
					setCallerPhone(obj.getString("CallerPhone"));
				} else {
					setCallerPhone("");
				}
				if (obj.has("CallerType")) {
					// Incoming type codes are one higher than local ones: CallerType 1 becomes 0
					// (person) and 2 becomes 1 (organization). Any other value falls outside 0..1,
					// is ignored by the setter and leaves 0.
					setCallerType(obj.getInt("CallerType") - 1);
				} else {
					setCallerType(0);
				}
				if (obj.has("CallerName")) {
					setCallerName(obj.getString("CallerName"));
				} else {
					setCallerName("");
				}
				if (obj.has("CalledAccount")) {
					setCalledAccount(obj.getString("CalledAccount"));
				} else {
					setCalledAccount("");
				}
				if (obj.has("CalledPhone")) {
					setCalledPhone(obj.getString("CalledPhone"));
				} else {
					setCalledPhone("");
				}
				if (obj.has("CalledType")) {
					setCalledType(obj.getInt("CalledType") - 1);
				} else {
					setCalledType(0);
				}
				if (obj.has("CalledName")) {
					setCalledName(obj.getString("CalledName"));
				} else {
					setCalledName("");
				}
				// A missing or unparsable start time falls back to the current clock time instead
				// of zero, so the record still passes the mCallStartTime > 0 check in
				// isComplete().
				if (obj.has("CallStartTime")) {
					try {
						Date date = fullFormatter.parse(obj
								.getString("CallStartTime"));
						setCallStartTime(date.getTime());
					} catch (Exception e1) {
						setCallStartTime(System.currentTimeMillis());
					}
				} else {
					setCallStartTime(System.currentTimeMillis());
				}
				if (obj.has("CallTimeLenght")) {
					try {
						// The value is read as a string and then parsed, so both "42" and 42 in
						// the JSON give 42; a non-numeric value gives 0.
						setCallTimeLenght(Long.parseLong(obj
								.getString("CallTimeLenght")));
					} catch (Exception e) {
						setCallTimeLenght(0);
					}
				} else {
					setCallTimeLenght(0);
				}
				if (obj.has("CallStatus")) {
					try {
						setCallStatus(obj.getInt("CallStatus"));
					} catch (Exception e) {
						setCallStatus(CALL_RELEASED);
					}
				} else {
					setCallStatus(CALL_RELEASED);
				}
				if (obj.has("ByeType")) {
					try {
						setByeType(obj.getInt("ByeType"));
					} catch (Exception e) {
						setByeType(0);
					}
				} else {
					setByeType(0);
				}
				// This must come last, because isMissCall reads the caller account and call status
				// set above. A record is left unread only when it is a missed call.
				setRead(!isMissCall());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * 是否是未接来电
	 */
	public boolean isMissCall() {
		// A call is missed when someone else was the caller and the status is CALL_FAILED (6).
		// Failed outgoing calls do not count as missed.
		return !UserSession.getCurrentUserAccount().equals(this.getCallerAccount()) && this.getCallStatus() == CALL_FAILED;
	}

	public String getCallID() {
		return mCallID;
	}

	public void setCallID(String mCallID) {
		this.mCallID = mCallID;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String mSessionId) {
		this.mSessionId = mSessionId;
	}

	public int getCallType() {
		return mCallType;
	}

	public void setCallType(int mCallType) {
		this.mCallType = mCallType;
	}

	public String getCallerAccount() {
		return mCallerAccount;
	}

	public void setCallerAccount(String mCallerAccount) {
		this.mCallerAccount = mCallerAccount;
	}

	public String getCallerPhone() {
		return mCallerPhone;
	}

	public void setCallerPhone(String mCallerPhone) {
		this.mCallerPhone = mCallerPhone;
	}

	public int getCallerType() {
		return mCallerType;
	}

	public void setCallerType(int mCallerType) {
		// Only 0 and 1 are stored; any other value is silently ignored and the previous type is
		// kept.
		switch (mCallerType) {
			case 0:
			case 1:
				this.mCallerType = mCallerType;
				break;
		}
	}

	public String getCallerName() {
		return mCallerName;
	}

	public void setCallerName(String mCallerName) {
		this.mCallerName = mCallerName;
	}

	public String getCalledAccount() {
		return mCalledAccount;
	}

	public void setCalledAccount(String mCalledAccount) {
		this.mCalledAccount = mCalledAccount;
	}

	public String getCalledPhone() {
		return mCalledPhone;
	}

	public void setCalledPhone(String mCalledPhone) {
		this.mCalledPhone = mCalledPhone;
	}

	public int getCalledType() {
		return mCalledType;
	}

	public void setCalledType(int mCalledType) {
		// Same rule as setCallerType: only 0 or 1 replace the current value.
		switch (mCalledType) {
			case 0:
			case 1:
				this.mCalledType = mCalledType;
				break;
		}
	}

	public String getCalledName() {
		return mCalledName;
	}

	public void setCalledName(String mCalledName) {
		this.mCalledName = mCalledName;
	}

	public long getCallStartTime() {
		return mCallStartTime;
	}

	public void setCallStartTime(long mCallStartTime) {
		this.mCallStartTime = mCallStartTime;
	}

	public long getCallTimeLenght() {
		return mCallTimeLenght;
	}

	public void setCallTimeLenght(long mCallTimeLenght) {
		this.mCallTimeLenght = mCallTimeLenght;
	}

	public int getByeType() {
		return mByeType;
	}

	public void setByeType(int mByeType) {
		this.mByeType = mByeType;
	}

	public int getCallStatus() {
		return mCallStatus;
	}

	public void setCallStatus(int mCallStatus) {
		this.mCallStatus = mCallStatus;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * 获得会话id - "Call:" + 对方帐号ID
	 */
	public String getPartnerId() {
		// The partner is whichever side is not the signed-in user. Example: current account "a",
		// caller "a", called "b" gives "Call:b". If neither side matches, the caller's account is
		// used.
		if (UserSession.getCurrentUserAccount().equals(mCallerAccount)) {
			/* 如果主叫是自己，则返回被叫的账号 */
			return "Call:" + mCalledAccount;
		} else {
			/* 如果被叫是自己，则返回主叫的账号 */
			return "Call:" + mCallerAccount;
		}
	}

	/**
	 * 初始化对方会议成员
	 */
	public void initMembers() {
		try {
			// Both members are built only while either one is still null, so repeat calls reuse
			// the first objects even if fields have changed since. The caller gets the sponsor
			// role and the called side gets the participant role.
			if (caller == null || called == null) {
				caller = new EKMeetMember(getCallerAccount(), getCallerName(),
						getCallerPhone(), getCallerType());
				caller.setUserType(ECMeetingMember.Type.SPONSOR);

				called = new EKMeetMember(getCalledAccount(), getCalledName(),
						getCalledPhone(), getCalledType());
				called.setUserType(ECMeetingMember.Type.PARTICIPANT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对方会议主持人/呼叫者
	 */
	private EKMeetMember caller;
	/**
	 * 对方会议参与者/被呼叫的人
	 */
	private EKMeetMember called;

	/**
	 * 和 {@link DbEkCall#initMembers()} 配套使用
	 *
	 * @return 对方会议主持人/呼叫者
	 */
	public EKMeetMember getCaller() {
		return caller;
	}

	/**
	 * 和 {@link DbEkCall#initMembers()} 配套使用
	 *
	 * @return 对方会议参与者/被呼叫的人
	 */
	public EKMeetMember getCalled() {
		return called;
	}

	/**
	 * 是否呼入
	 */
	public boolean isCallIn() {
		// Incoming means the caller account differs from the signed-in account, the same test
		// getPartnerId uses to pick the other side.
		return !UserSession.getCurrentUserAccount().equals(mCallerAccount);
	}

	public CallHistoryBean toCallHistory() {
		// Uses record type 0 and the call id as the last record id, and the history keeps a
		// reference to this same object through setDbEkCall.
		CallHistoryBean history = new CallHistoryBean();
		history.setSessionId(getSessionId());
		history.setRecordType(0);
		history.setLastRecordId(getCallID());
		history.setPartnerId(getPartnerId());
		history.setDbEkCall(this);
		history.setCallStartTime(getCallStartTime());
		return history;
	}
	public boolean isComplete() {
		// Complete requires a call id, non-empty caller and called accounts and a positive start
		// time. Records from the no-argument constructor, or from an empty JSON string, fail the
		// id check.
		return !TextUtils.isEmpty(mCallID) && !TextUtils.isEmpty(mCallerAccount)
				&& !TextUtils.isEmpty(mCalledAccount)
				&& mCallStartTime > 0;
	}
}
