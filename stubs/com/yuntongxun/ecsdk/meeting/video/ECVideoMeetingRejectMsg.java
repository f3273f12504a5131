// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member refused to join the video meeting.
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingRejectMsg extends ECVideoMeetingMsg {
    private String who;
    private boolean isMobile;

    public String getWho() { return who; }

    public boolean isMobile() { return isMobile; }

    /** Stand-in plumbing. */
    public void setWho(String who, boolean isMobile) {
        this.who = who;
        this.isMobile = isMobile;
    }

    public ECVideoMeetingRejectMsg() {
        super(ECVideoMeetingMsgType.REJECT);
    }
}
