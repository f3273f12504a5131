// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// VoIP calls. Signalling goes through the IM server (a call reaches the called account, whose
// answer, refusal or hang-up comes back); media is a stand-in. Events reach OnVoIPListener on the
// main thread; an incoming call is broadcast (action ECNotifyReceiver.ACTION_CALL_ARRIVED) to the
// app's ECNotifyReceiver with the com.ccp.phone.* extras.
package com.yuntongxun.ecsdk;

import android.content.Intent;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ECVoIPCallManager {

    /** Ordinals are stored by the app (call history: 0 voice, 1 video, 2 direct). */
    public enum CallType { VOICE, VIDEO, DIRECT }

    public enum ECCallDirect { EC_OUTGOING, EC_INCOMING }

    /** Ordinals are stored by the app (DbEkCall.CALL_*). */
    public enum ECCallState { ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_PAUSED, ECCALL_PAUSED_BY_REMOTE, ECCALL_RELEASED, ECCALL_FAILED }

    public static class CallBackEntity {
        public String caller, callerSerNum, called, calledSerNum;
    }

    public static class VoIPCall {
        public String callId;
        public ECCallState callState;
        public int reason;
    }

    public interface OnMakeCallBackListener {
        void onMakeCallback(ECError error, String callId, String type);
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall call);

        void onDtmfReceived(String callId, char dtmf);

        void onVideoRatioChanged(VideoRatio ratio);

        void onSwitchCallMediaTypeRequest(String callId, CallType type);

        void onSwitchCallMediaTypeResponse(String callId, CallType type);

        void onMediaDestinationChanged(VoipMediaChangedInfo info);
    }

    /** Reason of a call the other side refused. */
    static final int REASON_DECLINED = 175603;

    private OnVoIPListener listener;
    private String currentCall;
    /** callId -> the other party. */
    private final Map<String, String> peers = new HashMap<>();

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    /** Starts a call to an account (or a phone number for DIRECT) and returns its id. */
    public String makeCall(final CallType type, final String number) {
        final String callId = UUID.randomUUID().toString().replace("-", "");
        currentCall = callId;
        peers.put(callId, number);
        event(callId, ECCallState.ECCALL_PROCEEDING, 0);
        VoIPCallUserInfo info = ECDevice.getECVoIPSetupManager() == null ? null : ECDevice.getECVoIPSetupManager().userInfo();
        final String nick = info == null ? "" : info.nickName;
        final String tel = info == null ? "" : info.phoneNumber;
        signal(number, "invite", callId, new Extra() {
            @Override
            void put(JSONObject o) throws JSONException {
                o.put("callType", type.name()).put("nickname", nick).put("tel", tel);
            }
        }, new ECDevice.Reply() {
            @Override
            void done(ECError error, JSONObject reply) {
                if (!callId.equals(currentCall)) return;
                if (error.errorCode == 200) {
                    event(callId, ECCallState.ECCALL_ALERTING, 0);
                } else {
                    currentCall = null;
                    event(callId, ECCallState.ECCALL_FAILED, error.errorCode);
                }
            }
        });
        return callId;
    }

    /** A call-back: the platform rings both numbers; the request is accepted here. */
    public void makeCallBack(final CallBackEntity entity, final OnMakeCallBackListener l) {
        final String callId = UUID.randomUUID().toString().replace("-", "");
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (TextUtils.isEmpty(entity.caller) || TextUtils.isEmpty(entity.called)) {
                    l.onMakeCallback(new ECError(170004, "caller and called are required"), callId, "callback");
                } else {
                    l.onMakeCallback(new ECError(200, ""), callId, "callback");
                }
            }
        });
    }

    public void acceptCall(String callId) {
        currentCall = callId;
        signal(peers.get(callId), "answer", callId, null, null);
        event(callId, ECCallState.ECCALL_ANSWERED, 0);
    }

    public void rejectCall(String callId, final int reason) {
        signal(peers.remove(callId), "reject", callId, new Extra() {
            @Override
            void put(JSONObject o) throws JSONException {
                o.put("reason", reason);
            }
        }, null);
        if (callId.equals(currentCall)) currentCall = null;
        event(callId, ECCallState.ECCALL_RELEASED, reason);
    }

    public void releaseCall(String callId) {
        signal(peers.remove(callId), "release", callId, null, null);
        if (callId != null && callId.equals(currentCall)) currentCall = null;
        event(callId, ECCallState.ECCALL_RELEASED, 0);
    }

    // ---- stand-in plumbing

    String currentCall() {
        return currentCall;
    }

    abstract static class Extra {
        abstract void put(JSONObject o) throws JSONException;
    }

    private void signal(final String to, final String action, final String callId, final Extra extra, ECDevice.Reply reply) {
        if (to == null) return;
        ECDevice.request("/call", new ECDevice.Req() {
            @Override
            JSONObject build() throws JSONException {
                JSONObject o = new JSONObject().put("to", to).put("action", action).put("callId", callId);
                if (extra != null) extra.put(o);
                return o;
            }
        }, reply);
    }

    private void event(final String callId, final ECCallState state, final int reason) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                VoIPCall c = new VoIPCall();
                c.callId = callId;
                c.callState = state;
                c.reason = reason;
                listener.onCallEvents(c);
            }
        });
    }

    /** A call signal from the IM server (on the main thread). */
    void onSignal(JSONObject ev) {
        String callId = ev.optString("callId");
        String from = ev.optString("from");
        switch (ev.optString("action")) {
            case "invite": {
                peers.put(callId, from);
                CallType type;
                try {
                    type = CallType.valueOf(ev.optString("callType", "VOICE"));
                } catch (IllegalArgumentException e) {
                    type = CallType.VOICE;
                }
                Intent i = new Intent(ECNotifyReceiver.ACTION_CALL_ARRIVED);
                i.setPackage(ECDevice.context().getPackageName());
                i.putExtra("com.ccp.phone.callId", callId);
                i.putExtra("com.ccp.phone.caller", from);
                i.putExtra("com.ccp.phone.call_type", type);
                String confId = ev.optString("confId");
                i.putExtra("com.ccp.phone.remote", TextUtils.isEmpty(confId)
                        ? new String[]{"tel=" + ev.optString("tel"), "nickname=" + ev.optString("nickname")}
                        : new String[]{"confid=" + confId, "tel=" + ev.optString("tel"), "nickname=" + ev.optString("nickname")});
                ECDevice.context().sendBroadcast(i);
                break;
            }
            case "answer":
                if (callId.equals(currentCall)) event(callId, ECCallState.ECCALL_ANSWERED, 0);
                break;
            case "reject":
                peers.remove(callId);
                if (callId.equals(currentCall)) currentCall = null;
                event(callId, ECCallState.ECCALL_FAILED, ev.optInt("reason", REASON_DECLINED));
                break;
            case "release":
                peers.remove(callId);
                if (callId.equals(currentCall)) currentCall = null;
                event(callId, ECCallState.ECCALL_RELEASED, 0);
                break;
            default:
                break;
        }
    }
}
