/*
 * Tracks one voice, video or direct call made or received through VoipCallManager and keeps its
 * PhoneHistory record in step. Outgoing sessions store the record in startCall once makeCall
 * returns an id, while incoming ones store it in the constructor. SDK events arrive at
 * onEventCallStatusChange, which records the new state, tells listeners, then starts the timer on
 * answer, stops it on pause or failure and ends the session on release. Each tick and end write
 * state and duration back through PhoneHistoryDao, and hangUp either rejects an unanswered
 * incoming call or releases the call.
 */
package com.evtavia.javabean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.UserSession;
import com.im.cache.AccountHolder;
import com.im.cache.CallErrorMessages;
import com.im.cache.ImConfig;
import com.im.dao.PhoneHistoryDao;
import com.im.listener.OnActionListener;
import com.im.listener.OnChangeListener;
import com.im.message.MessageUtils;
import com.im.message.VoipCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallDirect;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;
import com.yuntongxun.ecsdk.ECVoIPCallManager.VoIPCall;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 语音或视频通话会话
 *
 */
public class VoipCallSession extends CallSessionBase {

    /**
     * 会话ID
     */
    private String sessionId = "";

    /**
     * 通话记录
     */
    private com.evtavia.javabean.PhoneHistory phoneHistory = new com.evtavia.javabean.PhoneHistory();

    /**
     * 视频分辨率
     */
    private VideoRatio videoRatio = null;

    /**
     * 当前状态
     */
    private ECVoIPCallManager.ECCallState callState = ECCallState.ECCALL_PROCEEDING;

    /**
     * 状态更新历史
     */
    private List<ECCallState> stateHistory = new ArrayList<>();

    /**
     * 当前是否处于前台
     */
    private boolean foreground = false;

    /**
     * Bound to the main looper in both constructors, so timeoutTask runs on the main thread.
     */
    private Handler handler;

    /**
     * Posted 6000 ms after a failure while the call screen is in the background; end removes it,
     * so it cannot fire after the session has ended.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {

            // 延时挂断当前通话
            hangUp();
        }
    };

    /**
     * Set by onCallFailed, a RELEASED event and hangUp; isFinished also treats any state at or
     * past RELEASED as finished.
     */
    private boolean finished = false;

    /**
     * The session has no id until startCall succeeds, so getId returns an empty string before
     * then.
     */
    public static VoipCallSession createOutgoing(CallType callType, String userAccount, String userName, int contactType, String calleNumber) {
        return new VoipCallSession(callType, userAccount, userName, contactType, calleNumber);
    }

    public static VoipCallSession createIncoming(CallType callType, String sessionId, String userAccount, String userName, int contactType, String calleNumber) {
        return new VoipCallSession(callType, sessionId, userAccount, userName, contactType, calleNumber);
    }

    /**
     * The record starts at PROCEEDING with zero duration. It is not saved here, because the id
     * only comes from makeCall in startCall.
     */
    private VoipCallSession(CallType callType, String userAccount, String userName, int contactType, String calleNumber) {
        phoneHistory.setUserAccount(userAccount);
        phoneHistory.setContactType(contactType);
        phoneHistory.setCallNumber(calleNumber);
        phoneHistory.setUserName(userName);
        phoneHistory.setCallStatus(callState.ordinal());
        phoneHistory.setBeginTime(System.currentTimeMillis());
        phoneHistory.setTotalTime(0L);
        phoneHistory.setCallDirect(ECCallDirect.EC_OUTGOING.ordinal());
        phoneHistory.setCallType(callType.ordinal());
        stateHistory.add(callState);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The incoming id is known from the start, so the record is stored at once with that id.
     */
    private VoipCallSession(CallType callType, String sessionId, String userAccount, String userName, int contactType, String calleNumber) {
        this.sessionId = sessionId;
        phoneHistory.setId(this.sessionId);
        phoneHistory.setUserAccount(userAccount);
        phoneHistory.setContactType(contactType);
        phoneHistory.setCallNumber(calleNumber);
        phoneHistory.setUserName(userName);
        phoneHistory.setCallStatus(callState.ordinal());
        phoneHistory.setBeginTime(System.currentTimeMillis());
        phoneHistory.setTotalTime(0L);
        phoneHistory.setCallDirect(ECCallDirect.EC_INCOMING.ordinal());
        phoneHistory.setCallType(callType.ordinal());
        PhoneHistoryDao.addPhoneHistory(phoneHistory);
        stateHistory.add(callState);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取电话ID
     */
    public String getId() {
        return sessionId;
    }

    public int getContactType() {
        return phoneHistory.getContactType();
    }

    public String getUserAccount() {
        return phoneHistory.getUserAccount();
    }

    public String getUserName() {
        return phoneHistory.getUserName();
    }

    public String getCallNumber() {
        return phoneHistory.getCallNumber();
    }

    /**
     * 设置当前用户名称，前台通话界面会主动传入
     */
    public void setUserName(String userName) {
        phoneHistory.setUserName(userName);
    }

    /**
     * 设置当前用户账号，前台通话界面会主动传入
     */
    public void setUserAccount(String phoneNumber) {
        phoneHistory.setUserAccount(phoneNumber);
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isOutgoing() {
        return phoneHistory.getCallDirect() == ECCallDirect.EC_OUTGOING.ordinal();
    }

    public ECCallState getCallState() {
        return callState;
    }

    public VideoRatio getVideoRatio() {
        return videoRatio;
    }

    /**
     * 获取当前通话类型
     */
    public CallType getCallType() {

        // Maps the stored ordinal back to the enum; any other value falls back to VOICE.
        if (phoneHistory.getCallType() == CallType.DIRECT.ordinal()) {
            return CallType.DIRECT;
        } else if (phoneHistory.getCallType() == CallType.VOICE.ordinal()) {
            return CallType.VOICE;
        } else if (phoneHistory.getCallType() == CallType.VIDEO.ordinal()) {
            return CallType.VIDEO;
        }
        return CallType.VOICE;
    }

    /**
     * 启动一次通话
     */
    public boolean startCall() {

        // Incoming sessions do nothing here and return true; only outgoing calls dial.
        if (isOutgoing()) {
            VoIPCallUserInfo voIPCallUserInfo = new VoIPCallUserInfo();
            if (getCallType() == CallType.DIRECT) {
                voIPCallUserInfo.setNickName(UserSession.getCurrentUserAccount());
                // The caller number for a direct call is the first non-empty of the user's mobile
                // number, the service number, the phone number and finally the encoded user id.
                String mobileNumber = UserSession.getMobileNumber();
                if (TextUtils.isEmpty(mobileNumber)) {
                    mobileNumber = VoipCallManager.getInstance().getServiceNumber();
                    if (TextUtils.isEmpty(mobileNumber)) {
                        mobileNumber = UserSession.getPhoneNumber();
                        if (TextUtils.isEmpty(mobileNumber)) {
                            mobileNumber = MessageUtils.encodeKey(AccountHolder.getInstance().getUserId());
                        }
                    }
                }
                voIPCallUserInfo.setPhoneNumber(mobileNumber);
            } else {
                voIPCallUserInfo.setNickName(UserSession.getUserName());
                voIPCallUserInfo.setPhoneNumber(UserSession.getCurrentUserAccount());
            }

            VoipCallManager.getInstance().setCallUserInfo(voIPCallUserInfo);

            // 发起呼叫
            sessionId = VoipCallManager.getInstance().makeCall(getCallType(), phoneHistory.getCallNumber());
            // An empty id means the call was not placed: the record gets a random UUID as id, is
            // stored as FAILED with the current duration, and false tells the caller.
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = UUID.randomUUID() + "";
                phoneHistory.setId(sessionId);
                phoneHistory.setCallStatus(ECCallState.ECCALL_FAILED.ordinal());
                phoneHistory.setTotalTime(duration);
                PhoneHistoryDao.addPhoneHistory(phoneHistory);
                return false;
            }
            // Stored only now, so the row carries the id returned by makeCall.
            phoneHistory.setId(sessionId);
            PhoneHistoryDao.addPhoneHistory(phoneHistory);
        }
        return true;
    }

    /**
     * 开始通话
     */
    public void acceptCall() {
        // Accepts the pending call through VoipCallManager.acceptCall; does nothing while the id is empty.
        if (!TextUtils.isEmpty(sessionId)) {
            VoipCallManager.getInstance().acceptCall(sessionId);
        }
    }

    /**
     * 通话呼叫失败，提前挂断
     */
    public void onCallFailed() {
        // Rejection is sent only when an id exists, but the record is marked FAILED and saved
        // either way.
        if (!TextUtils.isEmpty(sessionId)) {
            VoipCallManager.getInstance().rejectCall(sessionId);
        }
        phoneHistory.setCallStatus(ECCallState.ECCALL_FAILED.ordinal());
        // onEventCallStatusChange skips this reason, so a later FAILED event carrying it neither
        // shows a toast nor hangs up again.
        phoneHistory.setErrorreason(175603);
        PhoneHistoryDao.updatePhoneHistory(phoneHistory);

        // Listeners get onCallFailed here, before end() sends onEnd.
        for (OnActionListener listener : listeners) {
            listener.onCallFailed();
        }
        setFinished(true);
        end();
    }

    @Override
    protected void onTick() {
        // Writes state and duration on each tick, except when the call is RELEASED while the
        // record already says FAILED, so that failure is kept. Timer ticks run on the Timer
        // thread, so these writes happen there too.
        if (callState != ECCallState.ECCALL_RELEASED || phoneHistory.getCallStatus() != ECCallState.ECCALL_FAILED.ordinal()) {
            phoneHistory.setCallStatus(callState.ordinal());
            phoneHistory.setTotalTime(duration);
            PhoneHistoryDao.updatePhoneHistory(phoneHistory);
        }
        super.onTick();
    }

    /*
    * 获取当前通话状态相关的文本描述
    * */
    public String getStatusText(Context context) {
        if (callState == ECCallState.ECCALL_PROCEEDING) {
            return isOutgoing() ? context.getString(R.string.voipcall_connecting) : context.getString(R.string.voipcall_waitconnect);
        } else if (callState == ECCallState.ECCALL_ALERTING) {
            return context.getString(R.string.voipcall_waitotherconnect);
        } else if (callState == ECCallState.ECCALL_PAUSED) {
            // Paused states show the label with the elapsed time on a second line; answered and
            // unlisted states show the elapsed time alone.
            return context.getString(R.string.voipcall_pause) + "\n" + DateUtils.formatDuration(getDuration());
        } else if (callState == ECCallState.ECCALL_PAUSED_BY_REMOTE) {
            return context.getString(R.string.voipcall_pausebyremote) + "\n" + DateUtils.formatDuration(getDuration());
        } else if (callState == ECCallState.ECCALL_RELEASED) {
            return context.getString(R.string.voipcall_callrelease);
        } else if (callState == ECCallState.ECCALL_FAILED) {
            // In the foreground the generic failure text is used; in the background the stored
            // error reason is mapped to a message, falling back to the generic text.
            return foreground ? context.getString(R.string.voipcall_callfail) : ImConfig.getAppContext().getString(CallErrorMessages.getResIdForCode(phoneHistory.getErrorreason(), R.string.voipcall_callfail));
        }
        return DateUtils.formatDuration(getDuration());
    }

    /*
    * 获取当前通话字符串描述
    * */
    public String getDeskStatusText(Context context) {
        if (callState == ECCallState.ECCALL_PROCEEDING) {
            return isOutgoing() ? context.getString(R.string.voipcall_connecting_desk) : context.getString(R.string.voipcall_waitconnect_desk);
        } else if (callState == ECCallState.ECCALL_ALERTING) {
            return context.getString(R.string.voipcall_waitotherconnect_desk);
        } else if (callState == ECCallState.ECCALL_PAUSED) {
            // While paused, and in unlisted states, the desk text is only minutes and seconds with
            // no label.
            return DateUtils.formatMinutesSeconds(getDuration());
        } else if (callState == ECCallState.ECCALL_PAUSED_BY_REMOTE) {
            return DateUtils.formatMinutesSeconds(getDuration());
        } else if (callState == ECCallState.ECCALL_RELEASED) {
            return context.getString(R.string.voipcall_callrelease_desk);
        } else if (callState == ECCallState.ECCALL_FAILED) {
            return context.getString(R.string.voipcall_callfail_desk);
        }
        return DateUtils.formatMinutesSeconds(getDuration());
    }

    /**
     * 会话状态变更
     */
    public void onEventCallStatusChange(VoIPCall call) {
        // The error reason is stored even if the state is unchanged, and a toast appears only in
        // the foreground and only for reasons outside the three skipped codes.
        if (call.callState == ECCallState.ECCALL_FAILED) {
            phoneHistory.setErrorreason(call.reason);
            if (call.reason != 175486 && call.reason != 5 && call.reason != 175603) {
                if (foreground) {
                    String text = ImConfig.getAppContext().getString(CallErrorMessages.getResIdForCode(call.reason, R.string.voipcall_callfail));
                    ToastHelper.getInstance().show(text);
                }
            }
        }
        // An event repeating the current state is ignored, so stateHistory never holds the same
        // state twice in a row and listeners hear of each change once.
        if (callState != call.callState) {
            callState = call.callState;
            stateHistory.add(callState);

            // Listeners are told before the state's own handling runs, so during
            // onCallStateChanged the timer has not yet started or stopped for the new state.
            for (OnActionListener listener : listeners) {
                if (listener instanceof OnChangeListener) {
                    ((OnChangeListener) listener).onCallStateChanged();
                }
            }

            // 呼叫中及振铃状态无需处理
            if (callState == ECCallState.ECCALL_PROCEEDING) {
            } else if (callState == ECCallState.ECCALL_ALERTING) {
            } else if (callState == ECCallState.ECCALL_ANSWERED) {
                // 开始监听通话状态变更，并启动计时
                onCallAnswered();
            } else if (callState == ECCallState.ECCALL_PAUSED) {
                // Pausing only stops the ticks; the session stays open and duration keeps its
                // value.
                stopTimer();
            } else if (callState == ECCallState.ECCALL_PAUSED_BY_REMOTE) {
                stopTimer();
            } else if (callState == ECCallState.ECCALL_RELEASED) {
                // 通话已释放，关闭当前通话
                setFinished(true);
                end();
            } else if (callState == ECCallState.ECCALL_FAILED) {
                // The timer stops for every failure reason; only reasons other than the two listed
                // below lead to a hang-up.
                stopTimer();

                // 如果发生了呼叫失败，则主动关闭当前通话
                if (call.reason != 175486 &&
                        call.reason != 175603) {
                    // In the foreground the call is hung up at once, otherwise 6000 ms later
                    // through timeoutTask.
                    if (foreground) {
                        hangUp();
                    } else {
                        handler.postDelayed(timeoutTask, 6000);
                    }
                }
            }
        }
    }

    @Override
    public void end() {
        // super.end stops the timer, sending onTimerStopped, then sends onEnd before the record is
        // closed.
        super.end();
        handler.removeCallbacks(timeoutTask);

        // 如果通话不是正常结束的，则将通话记录标记为已释放
        if (phoneHistory.getCallStatus() != ECCallState.ECCALL_FAILED.ordinal() && phoneHistory.getCallStatus() != ECCallState.ECCALL_RELEASED.ordinal()) {
            // A record still open is closed as RELEASED with the final duration, e.g. answered and
            // ended at 42 seconds gives totalTime 42; FAILED and RELEASED records keep their
            // status and time.
            phoneHistory.setCallStatus(ECCallState.ECCALL_RELEASED.ordinal());
            phoneHistory.setTotalTime(duration);
        }
        // Saved in every case, so the latest error reason and duration are written.
        PhoneHistoryDao.updatePhoneHistory(phoneHistory);
    }

    /**
     * 视频分辩率变更
     */
    public void onEventVideoRatioChanged(VideoRatio ratio) {
        // Listeners that implement OnChangeListener get onVideoRatioChanged here, not onCallStateChanged.
        this.videoRatio = ratio;
        for (OnActionListener listener : listeners) {
            if (listener instanceof OnChangeListener) {
                ((OnChangeListener) listener).onVideoRatioChanged();
            }
        }
    }

    /**
     * 通知后台关闭当前通话
     */
    public void hangUp() {
        // Relies on the SDK enum order: an incoming call still before ANSWERED is rejected and
        // marked failed rather than released.
        if (!isOutgoing() && callState.ordinal() < ECCallState.ECCALL_ANSWERED.ordinal()){
            onCallFailed();
        }
        else {
            // Every other case, outgoing calls in any state included, is released through the
            // manager and closed locally.
            VoipCallManager.getInstance().releaseCall(sessionId);
            setFinished(true);
            end();
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        // Counts RELEASED and any state declared after it as finished even when the flag was never
        // set.
        return finished || (callState.ordinal() >= ECCallState.ECCALL_RELEASED.ordinal());
    }

    /**
     * Returns the live list, not a copy; it starts with PROCEEDING from the constructor.
     */
    public List<ECCallState> getStateHistory() {
        return stateHistory;
    }
}
