/*
 * Wraps the ECDevice VoIP SDK in a lazily created singleton. On init it sets every codec, enabling
 * only four, and installs a listener that forwards call events and video ratio changes to
 * CallMeetingManager. Each call action first runs init, so the listener is in place before
 * dialing, answering, rejecting or hanging up. release detaches the listener and drops the
 * singleton, so the next getInstance starts fresh. Static helpers strip a leading +86 or 86,
 * dashes and spaces from numbers, and createMeetingRecord posts a call record to the server and
 * reports the parsed outcome to a CallResultListener.
 */
package com.im.message;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evdalix.net.callback.MessageListener;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.AudioFocusManager;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.meeting.data.NamedItem;
import com.evdalix.ekinglink.meeting.parser.MeetingResultParser;
import com.evdalix.ekinglink.util.UserSession;
import com.im.cache.ImConfig;
import com.im.dao.CallMeetingManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;

/**
 * 音视频电话管理器
 */
public class VoipCallManager {

    /**
     * Created on the first getInstance call and set back to null by release.
     */
    private static VoipCallManager instance;


    /**
     * Set only after the listener is installed. If the SDK call manager is null, it stays false
     * and a later init tries again.
     */
    private boolean initialized = false;

    private VoipCallManager() {
    }

    public static VoipCallManager getInstance() {
        if (instance == null) {
            instance = new VoipCallManager();
        }
        return instance;
    }

    /**
     * Safe to call repeatedly, because once initialized is true every later call does nothing.
     */
    public void init() {
        if (!initialized) {
            ECVoIPCallManager mgr = ECDevice.getECVoIPCallManager();
            if (mgr != null) {
                ECVoIPSetupManager setupMgr = ECDevice.getECVoIPSetupManager();
                if (setupMgr != null) {
                    // Every codec in the enum is set explicitly: PCMU, G729, VP8 and H264 are
                    // enabled and all others are disabled. If the setup manager is null, codec
                    // setup is skipped but the listener is still installed.
                    for (ECVoIPSetupManager.Codec codec : ECVoIPSetupManager.Codec.values()) {
                        boolean enable = codec == ECVoIPSetupManager.Codec.Codec_PCMU
                                || codec == ECVoIPSetupManager.Codec.Codec_G729
                                || codec == ECVoIPSetupManager.Codec.Codec_VP8
                                || codec == ECVoIPSetupManager.Codec.Codec_H264;
                        setupMgr.setCodecEnabled(codec, enable);
                    }
                }

                // 设置呼叫状态回调
                VoipEventListener voipListener = new VoipEventListener();
                mgr.setOnVoIPCallListener(voipListener);
                initialized = true;

            }
        }
    }


    /**
     * Non-static inner class, so each listener keeps a reference to the manager instance that
     * created it.
     */
    private class VoipEventListener implements ECVoIPCallManager.OnVoIPListener {

        @Override
        public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
            // Each call event is logged at error level before CallMeetingManager handles the state
            // change.
            Logger2.error("---callId：" + voipCall.callId + "---callState：" + voipCall.callState + "---reason：" + voipCall.reason);
            CallMeetingManager.getInstance().onEventCallStatusChange(voipCall);
        }

        @Override
        public void onDtmfReceived(String s, char c) {

        }

        @Override
        public void onVideoRatioChanged(VideoRatio videoRatio) {

            CallMeetingManager.getInstance().onEventVideoRatioChanged(videoRatio);
        }

        @Override
        public void onSwitchCallMediaTypeRequest(String s, ECVoIPCallManager.CallType callType) {

        }

        @Override
        public void onSwitchCallMediaTypeResponse(String s, ECVoIPCallManager.CallType callType) {

        }

        @Override
        public void onMediaDestinationChanged(VoipMediaChangedInfo voipMediaChangedInfo) {

        }
    }


    /**
     * 设置VoIP呼叫方用戶数据
     *
     * @param voIPCallUserInfo VoIP呼叫方用戶数据
     */
    public void setCallUserInfo(VoIPCallUserInfo voIPCallUserInfo) {
        // Failures are caught and only printed, and with no setup manager the user info is simply
        // not set.
        try {
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                manager.setVoIPCallUserInfo(voIPCallUserInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns all three call tones on. Nothing in this class turns them off again.
     */
    public void enableCallSounds() {
        try {
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                // 设置在收到呼叫时播放铃声
                manager.setIncomingSoundEnabled(true);
                // 设置在呼叫外拨出去后播放回铃音
                manager.setOutgoingSoundEnabled(true);
                // 设置在呼叫被挂断后播放忙音
                manager.setDisconnectSoundEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前静音状态
     *
     * @return true：静音，false：非静音
     */
    public boolean isMuted() {
        // Returns false when the SDK setup manager is unavailable, so "not muted" and "SDK not
        // ready" look the same to callers.
        ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
        return manager != null && manager.getMuteStatus();
    }

    /**
     * 静音或取消静音
     *
     * @param muted true：静音，false：取消静音
     */
    public void setMute(boolean muted) {
        // Does nothing when the setup manager is null.
        ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
        if (manager != null) {
            manager.setMute(muted);
        }
    }

    /**
     * 获取当前外放状态
     *
     * @return true：外放，false：非外放
     */
    public boolean isLoudSpeakerOn() {
        ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
        // Returns false when no setup manager exists.
        return manager != null && manager.getLoudSpeakerStatus();
    }

    /**
     * 设置外放
     *
     * @param loudSpeaker true：外放，false：非外放
     */
    public void setLoudSpeaker(boolean loudSpeaker) {
        ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
        // With no setup manager the speaker state is left unchanged and no error is raised.
        if (manager != null) {
            manager.enableLoudSpeaker(loudSpeaker);
        }
    }

    /**
     * 拨打电话
     *
     * @param type      呼叫类型，DIRECT 时会格式化被叫号码
     * @param calledNum 被叫号码
     * @return makeCall 的返回值，出错时返回空字符串
     */
    public String makeCall(final ECVoIPCallManager.CallType type, String calledNum) {
        // init runs first so the listener sees the new call's events. Only DIRECT numbers are
        // normalized: "+86 138-0000-0000" becomes " 138-0000-0000", then "13800000000". Audio
        // focus is requested before dialing. Any exception, including a null call manager, makes
        // the method return "".
        try {
            init();
            // 格式化被叫号码
            final String call;
            if (type == ECVoIPCallManager.CallType.DIRECT) {
                call = normalizeDialNumber(calledNum);
            } else {
                call = calledNum;
            }
            AudioFocusManager.getInstance().requestFocus(ImConfig.getAppContext());
            return ECDevice.getECVoIPCallManager().makeCall(type, call);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 发起回呼请求
     *
     * @param callerNum 主叫号码
     * @param calledNum 被叫号码
     * @param listener  回呼结果回调
     */
    public String makeCallBack(String callerNum, String calledNum, ECVoIPCallManager.OnMakeCallBackListener listener) {
        // Builds a CallBackEntity and hands it to the SDK, with the outcome arriving through
        // listener. The return value is callerSerNum, returned even when the call manager is null
        // and no request was sent.
        init();
        ECVoIPCallManager.CallBackEntity entity = new ECVoIPCallManager.CallBackEntity();

        entity.caller = normalizePhone(callerNum);// 去除号码中特殊符号

        entity.callerSerNum = getServiceNumber();
        if (TextUtils.isEmpty(entity.callerSerNum)) { // 没有服务号码时用被呼的号码代替
            entity.callerSerNum = normalizePhone(calledNum);
        }

        entity.called = normalizePhone(calledNum);// 去除号码中特殊符号

        // The number for calledSerNum is taken from the first non-empty source: the mobile number,
        // the service number, the session phone number, and finally the raw callerNum. It is
        // normalized afterwards.
        String phones = UserSession.getMobileNumber();// 使用自己的号码作为被呼叫号码
        if (TextUtils.isEmpty(phones)) {
            phones = getInstance().getServiceNumber();
            if (TextUtils.isEmpty(phones)) {
                phones = UserSession.getPhoneNumber();
                if (TextUtils.isEmpty(phones)) {
                    phones = callerNum;
                }
            }
        }
        entity.calledSerNum = normalizePhone(phones);

        ECVoIPCallManager mgr = ECDevice.getECVoIPCallManager();
        if (mgr != null) {
            mgr.makeCallBack(entity, listener);
        }
        return entity.callerSerNum;
    }

    /**
     * 拒绝接听
     *
     * @param callId 电话标识
     */
    public void rejectCall(String callId) {
        init();
        try {
            // Any exception, such as one from a null call manager, is caught and printed instead
            // of reaching the caller.
            ECDevice.getECVoIPCallManager().rejectCall(callId, 175603);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接听电话
     *
     * @param callId 有效的电话标识
     */
    public void acceptCall(String callId) {
        init();
        try {
            ECDevice.getECVoIPCallManager().acceptCall(callId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放语音通话
     *
     * @param callId 语音通话唯一标识
     */
    public void releaseCall(String callId) {
        init();
        try {
            ECVoIPCallManager mgr = ECDevice.getECVoIPCallManager();
            if (mgr != null) {
                // Unlike rejectCall and acceptCall, this checks for a null manager explicitly
                // before releasing.
                mgr.releaseCall(callId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {

        try {
            ECVoIPCallManager mgr = ECDevice.getECVoIPCallManager();

            if (mgr != null) {
                // initialized is reset only when a manager exists, but instance is cleared either
                // way. Callers still holding the old object keep its state, while getInstance
                // builds a new one whose init re-installs the listener.
                mgr.setOnVoIPCallListener(null);
                initialized = false;
            }

            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除号码中特殊符号
     */
    public static String normalizePhone(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) return "";
        // The order matters: "+8686123" loses "+86" and then "86", giving "123". "8613800000000"
        // becomes "13800000000". Empty or null input gives "".
        return phoneNum.replaceAll("^(\\+86)", "").replaceAll("^(86)", "").replaceAll("-", "").replaceAll(" ", "");
    }

    /**
     * 对用户输入的拨打电话号码进行格式化
     */
    public static String normalizeDialNumber(String dialNum) {
        if (TextUtils.isEmpty(dialNum)) {
            return "";
        }

        // 对特殊本地直拨号码不做任何替换操作
        if (dialNum.equals("000000000001")
                || dialNum.equals("00000000002")
                || dialNum.equals("00000000003")
                || dialNum.equals("00000000004")
                || dialNum.equals("000000000005")) {
            // The listed numbers return exactly as given. Any other number is stripped the same
            // way as in normalizePhone.
            return dialNum;
        }

        // 去除国家区号及特殊符号
        return dialNum.replaceAll("^(\\+86)", "").replaceAll("^(86)", "").replaceAll("-", "").replaceAll(" ", "");
    }

    /**
     * 号码比对
     */
    public static int comparePhone(String phoneNumber1, String phoneNumber2) {

        // A null number sorts before any non-null one, and two nulls are equal.
        if (phoneNumber1 == null && phoneNumber2 == null) {
            return 0;
        } else if (phoneNumber2 == null) {
            return 1;
        } else if (phoneNumber1 == null) {
            return -1;
        }

        phoneNumber1 = normalizeDialNumber(phoneNumber1);
        phoneNumber2 = normalizeDialNumber(phoneNumber2);

        // The comparison is lexicographic on the normalized forms, so "+86 13800000000" and
        // "13800000000" compare as 0.
        return phoneNumber1.compareTo(phoneNumber2);
    }

    /**
     * 是否正在通话
     */
    public boolean isInCall() {
        ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
        // A non-empty current call id from the SDK is enough. Otherwise the result falls back to
        // CallMeetingManager's records.
        if (manager != null && !TextUtils.isEmpty(manager.getCurrentCall())) {
            return true;
        }
        return hasActiveCall();
    }

    /**
     * 判断是否还有未结束的呼叫或会议
     */
    public boolean hasActiveCall() {
        // True while CallMeetingManager still holds a latest call or a latest meeting.
        if (CallMeetingManager.getInstance().getLatestCall() != null) {
            return true;
        }

        if (CallMeetingManager.getInstance().getLatestMeeting() != null) {
            return true;
        }
        return false;
    }

    /**
     * 系统通话是否活动状态
     */
    public boolean isSystemCallActive() {
        try {
            TelephonyManager tm = (TelephonyManager) ImConfig.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Both ringing and off-hook count as active. Any exception, such as a
            // SecurityException from getCallState, yields false.
            return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Each server response from createMeetingRecord ends in exactly one of these two methods.
     */
    public interface CallResultListener {
        void onSuccess();

        void onFailure(String code, String msg);
    }

    /**
     * 创建接打电话记录
     */
    public static void createMeetingRecord(DbEkCall call, final CallResultListener listener) {
        // Unpacks a non-null DbEkCall into the field-by-field overload.
        VoipCallManager.createMeetingRecord(call.getCallType(), call.getCallerAccount(), call.getCallerPhone(), call.getCallerType(),
                call.getCallerName(), call.getCalledAccount(), call.getCalledPhone(), call.getCalledType(), call.getCalledName(), listener);
    }

    public static void createMeetingRecord(int callType, String callerAccount, String callerPhone, int callerType, String callerName,
                                           String calledAccount, String calledPhone, int calledType, String calledName, final CallResultListener listener) {

        // keys and values are parallel arrays paired by index, in an order different from the
        // parameters. The two type fields are sent plus one, because the int addition happens
        // before the string join: a callerType of 0 is sent as "1".
        String[] keys = new String[]{"CallType", "CallerAccount", "CalledAccount", "CallerPhone", "CalledPhone", "CallerName", "CalledName", "CallerType", "CalledType"};
        String[] values = new String[]{callType + "", callerAccount, calledAccount, callerPhone, calledPhone, callerName, calledName, callerType + 1 + "", calledType + 1 + ""};

        NetRequest.create("CreateCallMeetingRecord")
                .addEncodedParams(keys, values, true)
                .execute(MainApplication.getInstance(), false,
                        new MessageListener() {

                            @Override
                            public void onMessage(String result) {

                                // Success requires a parsed item whose id is "0". A different id
                                // reports that id and its title. No item, or an empty result,
                                // reports a null code with the mt_invite_fail string.
                                if (!TextUtils.isEmpty(result)) {
                                    MeetingResultParser parser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                                    parser.parse(result);
                                    NamedItem item = parser.current;
                                    if (item != null && item.getId().equals("0")) { // 发起邀请成功
                                        if (listener != null)
                                            listener.onSuccess();
                                    } else {
                                        if (listener != null) {
                                            if (item != null)
                                                listener.onFailure(item.getId(), item.getTitle());
                                            else
                                                listener.onFailure(null, MainApplication.getInstance().getString(R.string.mt_invite_fail));
                                        }
                                    }
                                } else {
                                    if (listener != null)
                                        listener.onFailure(null, MainApplication.getInstance().getString(R.string.mt_invite_fail));
                                }
                            }

                            @Override
                            public void onEvent(String type, String tag, String errMsg) {

                                // Request-level events are reported as a failure, with type as the
                                // code and errMsg as the message.
                                if (listener != null)
                                    listener.onFailure(type, errMsg);
                            }
                        });
    }

    /**
     * 获得服务号码
     */
    public String getServiceNumber() {
        // Returns a fixed value. makeCallBack uses it as callerSerNum and as one of its fallbacks
        // for calledSerNum.
        return "000000000005";
    }

}
