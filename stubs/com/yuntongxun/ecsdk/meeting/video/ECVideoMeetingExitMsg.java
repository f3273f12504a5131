// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// members left the video meeting.
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingExitMsg extends ECVideoMeetingMsg {
    private String[] whos;
    private boolean isMobile;

    public String[] getWhos() { return whos; }

    public boolean isMobile() { return isMobile; }

    /** Stand-in plumbing. */
    public void setWhos(String[] whos, boolean isMobile) {
        this.whos = whos;
        this.isMobile = isMobile;
    }

    public ECVideoMeetingExitMsg() {
        super(ECVideoMeetingMsgType.EXIT);
    }
}
