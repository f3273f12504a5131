// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a video meeting event; the subclasses say what happened.
package com.yuntongxun.ecsdk.meeting.video;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

public abstract class ECVideoMeetingMsg extends ECMeetingMsg {
    public enum ECVideoMeetingMsgType { JOIN, EXIT, REJECT, REMOVE_MEMBER, FORBID_OPT, DELETE, CUT, SWITCH, TRANSFORM_STATE, VIDEO_FRAME_ACTION }

    private final ECVideoMeetingMsgType msgType;

    protected ECVideoMeetingMsg(ECVideoMeetingMsgType msgType) {
        this.msgType = msgType;
    }

    public ECVideoMeetingMsgType getMsgType() { return msgType; }
}
