/*
 * Keeps an in-memory registry of active VoIP call sessions and meetings, and routes SDK events to
 * the matching one. startCall and addCall register calls, and startMeeting and createMeeting
 * register meetings. Each registered item gets a listener whose onEnd removes it from its list and
 * releases audio focus once VoipCallManager reports no call in progress. The event methods find
 * the target by id and forward the event to it. An event that matches nothing is dropped. One
 * shared instance comes from getInstance.
 */
package com.im.dao;

import com.evdalix.ekinglink.base.AudioFocusManager;
import com.im.cache.ImConfig;
import com.evtavia.javabean.EKMeeting;
import com.evtavia.javabean.VoipCallSession;
import com.im.listener.OnActionListener;
import com.im.message.VoipCallManager;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

import java.util.ArrayList;
import java.util.List;

public class CallMeetingManager {

    private static CallMeetingManager instance;
    /**
     * Calls in the order they were registered, so the last element is the newest. Entries leave
     * this list only through CallListener.onEnd.
     */
    private List<VoipCallSession> callSessions = new ArrayList<>();
    /**
     * Meetings in the order they were added. Before each add, addMeeting removes the first entry
     * that shares the new meeting's meeting id or conference id.
     */
    private List<EKMeeting> meetings = new ArrayList<>();

    /**
     * Attached to each registered call by addCall. Only onEnd does anything; the other callbacks
     * are empty.
     */
    public class CallListener implements OnActionListener {

        private VoipCallSession call;

        public CallListener(VoipCallSession call) {
            super();
            this.call = call;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onTimerStopped() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onTick() {

        }

        @Override
        public void onEnd() {
            // Removes the first session whose id equals this listener's call id, then returns at
            // once, so the loop never steps on indexes shifted by the removal. Focus is released
            // only when no call is still running, so ending one call while another continues keeps
            // audio focus.
            if (callSessions != null && callSessions.size() > 0) {
                for (int i = 0;i < callSessions.size(); i++) {
                    if (callSessions.get(i).getId().equals(this.call.getId())) {
                        callSessions.remove(i);
                        if (!VoipCallManager.getInstance().isInCall()) {
                            AudioFocusManager.getInstance().abandonFocus(ImConfig.getAppContext());
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onCallFailed() {
        }
    }

    /**
     * Attached by addMeeting to each registered meeting. Like CallListener, only onEnd acts.
     */
    public class MeetingListener implements OnActionListener {

        private EKMeeting meeting;

        public MeetingListener(EKMeeting meeting) {
            super();
            this.meeting = meeting;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onTimerStopped() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onTick() {

        }

        @Override
        public void onEnd() {
            // Matches on the conference id only, not on the meeting id, and removes just the first
            // match before returning.
            if (meetings != null && meetings.size() > 0) {
                for (int i = 0; i < meetings.size(); i++) {
                    if (meetings.get(i).getConfId().equals(this.meeting.getConfId())) {
                        meetings.remove(i);
                        if (!VoipCallManager.getInstance().isInCall()) {
                            AudioFocusManager.getInstance().abandonFocus(ImConfig.getAppContext());
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onCallFailed() {
        }
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static CallMeetingManager getInstance() {
        if (instance == null) {
            instance = new CallMeetingManager();
        }
        return instance;
    }

    /**
     * Builds an outgoing session from the arguments and registers it. The caller receives the same
     * object that is held in the list, so getLatestCall returns it until another call is added.
     */
    public VoipCallSession startCall(ECVoIPCallManager.CallType callType, String callee, String callerNum, int callerType, String callTitle) {
        VoipCallSession call = VoipCallSession.createOutgoing(callType, callee, callerNum, callerType, callTitle);
        addCall(call);
        return call;
    }

    /**
     * The removal listener is attached before the call enters the list. Sessions created elsewhere
     * can be registered through this method as well.
     */
    public void addCall(VoipCallSession call) {
        CallListener listener = new CallListener(call);
        call.addListener(listener);
        callSessions.add(call);
    }

    /**
     * Returns the most recently added call, or null when none is registered.
     */
    public VoipCallSession getLatestCall() {
        if (callSessions != null && callSessions.size() > 0) {
            return callSessions.get(callSessions.size() - 1);
        }
        return null;
    }

    /**
     * Returns the most recently added meeting, or null when the list is empty.
     */
    public EKMeeting getLatestMeeting() {
        if (meetings != null && meetings.size() > 0) {
            return meetings.get(meetings.size() - 1);
        }
        return null;
    }

    /**
     * 如果会议添加已经存在, 则先删除后再添加
     */
    private void addMeeting(EKMeeting meeting) {
        // The break directly after remove keeps the for-each iterator from advancing over the
        // modified list. Only the first entry with a matching meeting id or conference id is
        // replaced.
        for (EKMeeting _meeting : meetings) {
            if (_meeting.getMeetingId().equals(meeting.getMeetingId()) || _meeting.getConfId().equals(meeting.getConfId())) {
                meetings.remove(_meeting);
                break;
            }
        }
        MeetingListener listener = new MeetingListener(meeting);
        meeting.addListener(listener);
        meetings.add(meeting);
    }

    /**
     * A null meeting is ignored. The meeting is fetched and started before it is registered.
     */
    public void startMeeting(EKMeeting meeting) {
        if (meeting != null) {
            meeting.fetchMeetingInfo();
            meeting.start();
            addMeeting(meeting);
        }
    }

    /**
     * Unlike startMeeting, the new meeting is only fetched and registered, never started here.
     */
    public void createMeeting(ECMeetingManager.ECMeetingType type, String title, String extra, String businessType, String password) {
        EKMeeting meeting = EKMeeting.createIncomingMeeting(type, title, extra, businessType, password);
        meeting.fetchMeetingInfo();
        addMeeting(meeting);
    }

    /**
     * Forwards the message to the meeting whose conference id equals the message's meeting number.
     * If no meeting matches, the message is dropped.
     */
    public void onEventReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg) {
        EKMeeting meeting = null;
        if (meetings != null && meetings.size() > 0) {
            for (EKMeeting _meeting : meetings) {
                if (_meeting.getConfId().equals(msg.getMeetingNo())) {
                    meeting = _meeting;
                    break;
                }
            }
        }
        if (meeting != null) {
            meeting.onEventReceiveVoiceMeetingMsg(msg);
        }
    }

    public void onEventReceiveVideoMeetingMsg(ECVideoMeetingMsg msg) {
        EKMeeting meeting = null;
        if (meetings != null && meetings.size() > 0) {
            for (EKMeeting _meeting : meetings) {
                if (_meeting.getConfId().equals(msg.getMeetingNo())) {
                    meeting = _meeting;
                    break;
                }
            }
        }
        if (meeting != null) {
            meeting.onEventReceiveVideoMeetingMsg(msg);
        }
    }

    /**
     * Calls are tried first, by an id that ends with the ratio's call id. For example, a call id
     * abc123 matches a ratio call id 123. Meetings are searched only if no call matches, by the
     * suffix of either their call id or their conference id.
     */
    public void onEventVideoRatioChanged(VideoRatio ratio) {
        VoipCallSession callSession = null;
        if (callSessions != null && callSessions.size() > 0) {
            for (VoipCallSession _callSession : callSessions) {
                if (_callSession.getId().endsWith(ratio.getCallId())) {
                    callSession = _callSession;
                    break;
                }
            }
        }
        if (callSession != null) {
            callSession.onEventVideoRatioChanged(ratio);
        } else {
            EKMeeting meeting = null;
            if (meetings != null && meetings.size() > 0) {
                for (EKMeeting _meeting : meetings) {
                    if (_meeting.getCallId().endsWith(ratio.getCallId()) || _meeting.getConfId().endsWith(ratio.getCallId())) {
                        meeting = _meeting;
                        break;
                    }
                }
            }
            if (meeting != null) {
                meeting.onEventVideoRatioChanged(ratio);
            }
        }
    }

    /**
     * Matching here needs exact equality, unlike the suffix test for video ratio. A call with this
     * id takes priority, and meetings are searched only by call id when no call matches.
     */
    public void onEventCallStatusChange(ECVoIPCallManager.VoIPCall call) {
        VoipCallSession callSession = null;
        if (callSessions != null && callSessions.size() > 0) {
            for (VoipCallSession _callSession : callSessions) {
                if (_callSession.getId().equals(call.callId)) {
                    callSession = _callSession;
                    break;
                }
            }
        }
        if (callSession != null) {
            callSession.onEventCallStatusChange(call);
        } else {
            EKMeeting meeting = null;
            if (meetings != null && meetings.size() > 0) {
                for (EKMeeting _meeting : meetings) {
                    if (_meeting.getCallId().equals(call.callId)) {
                        meeting = _meeting;
                        break;
                    }
                }
            }
            if (meeting != null) {
                meeting.onEventCallStatusChange(call);
            }
        }
    }

}
