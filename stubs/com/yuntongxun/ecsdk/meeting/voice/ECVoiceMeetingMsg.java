// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a voice meeting event; the subclasses say what happened.
package com.yuntongxun.ecsdk.meeting.voice;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

public abstract class ECVoiceMeetingMsg extends ECMeetingMsg {
    public enum ECVoiceMeetingMsgType { JOIN, EXIT, REJECT, REMOVE_MEMBER, FORBID_OPT, DELETE, CUT, TRANSFORM_STATE }

    private final ECVoiceMeetingMsgType msgType;

    protected ECVoiceMeetingMsg(ECVoiceMeetingMsgType msgType) {
        this.msgType = msgType;
    }

    public ECVoiceMeetingMsgType getMsgType() { return msgType; }
}
