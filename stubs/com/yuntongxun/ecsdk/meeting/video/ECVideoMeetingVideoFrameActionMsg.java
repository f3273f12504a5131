// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// a member started or stopped publishing video in the video meeting.
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingVideoFrameActionMsg extends ECVideoMeetingMsg {
    private String member, ip;
    private int port;
    private boolean isMobile, isPublish;

    public ECVideoMeetingVideoFrameActionMsg() {
        super(ECVideoMeetingMsgType.VIDEO_FRAME_ACTION);
    }

    public String getMember() { return member; }

    public boolean isMobile() { return isMobile; }

    public boolean isPublish() { return isPublish; }

    public String getIp() { return ip; }

    public int getPort() { return port; }

    /** Stand-in plumbing. */
    public void setFrame(String member, boolean isMobile, boolean isPublish, String ip, int port) {
        this.member = member;
        this.isMobile = isMobile;
        this.isPublish = isPublish;
        this.ip = ip;
        this.port = port;
    }
}
