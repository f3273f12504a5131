// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// members joined the video meeting.
package com.yuntongxun.ecsdk.meeting.video;

public class ECVideoMeetingJoinMsg extends ECVideoMeetingMsg {
    private String[] whos;
    private boolean isMobile;

    public String[] getWhos() { return whos; }

    public boolean isMobile() { return isMobile; }

    /** Stand-in plumbing. */
    public void setWhos(String[] whos, boolean isMobile) {
        this.whos = whos;
        this.isMobile = isMobile;
    }

    private String ip;
    private int port;
    private boolean isPublish;

    public String getIp() { return ip; }

    public int getPort() { return port; }

    public boolean isPublish() { return isPublish; }

    /** Stand-in plumbing. */
    public void setVideo(String ip, int port, boolean isPublish) {
        this.ip = ip;
        this.port = port;
        this.isPublish = isPublish;
    }

    public ECVideoMeetingJoinMsg() {
        super(ECVideoMeetingMsgType.JOIN);
    }
}
