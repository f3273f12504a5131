// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the video meeting was cut off by the server.
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingCutMsg extends ECVideoMeetingMsg {

    public ECVideoMeetingCutMsg() {
        super(ECVideoMeetingMsgType.CUT);
    }
}
