// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the video meeting was dismissed.
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingDeleteMsg extends ECVideoMeetingMsg {

    public ECVideoMeetingDeleteMsg() {
        super(ECVideoMeetingMsgType.DELETE);
    }
}
